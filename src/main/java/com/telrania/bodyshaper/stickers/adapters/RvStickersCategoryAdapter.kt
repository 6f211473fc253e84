/*
 * Shows one square ImageView per entry of stickersModel.list and keeps one entry marked as
 * selected. Each image is loaded with Picasso from imageUrl joined to the entry's image path. A
 * tap sends the entry's refCode, as an Int, to the optional listener, stores the tapped position
 * and rebinds every row. Rebinding gives only the selected row the category background shape.
 */
package com.telrania.bodyshaper.stickers.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.SizeUtils
import com.telrania.bodyshaper.networking.model.StickersModel
import com.squareup.picasso.Picasso

class RvStickersCategoryAdapter(private val context: Context,
                                private val stickersModel: StickersModel,
                                private val mWidth: Int,
                                private val mOnClickListener: OnClickListener?) : RecyclerView.Adapter<RvStickersCategoryAdapter.ViewHolder>() {
    /**
     * Index of the selected row. It starts at 0, so the first category is highlighted before any
     * tap.
     */
    private var mClickedPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ImageView(context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(stickersModel.imageUrl + stickersModel.list.get(position).image).into(holder.mImage)
        holder.mImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // adapterPosition is negative when the holder no longer has a bound position, so
                // such taps are ignored.
                if (holder.adapterPosition >= 0) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(stickersModel.list.get(holder.adapterPosition).refCode.toInt())
                    }
                    mClickedPosition = holder.adapterPosition
                    // A full refresh is needed because the previously selected row must also
                    // rebind to drop its background.
                    notifyDataSetChanged()
                }
            }
        })
        // Resource id 0 clears the background, so rows that are not selected show no shape.
        holder.mImage.setBackgroundResource(if (mClickedPosition == position) R.drawable.shape_sticker_category_background else 0)
    }

    override fun getItemCount(): Int {
        return stickersModel.list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mImage: ImageView = itemView as ImageView

        init {
            // mWidth is used for both sides, so every cell is a square; padding of 5dp insets the
            // image on all sides.
            val params = ViewGroup.MarginLayoutParams(mWidth, mWidth)
            val padding: Int = SizeUtils.convertDpToPx(5, context)
            mImage.layoutParams = params
            mImage.setPadding(padding, padding, padding, padding)
        }
    }

    interface OnClickListener {
        fun onClick(refCode: Int)
    }
}
