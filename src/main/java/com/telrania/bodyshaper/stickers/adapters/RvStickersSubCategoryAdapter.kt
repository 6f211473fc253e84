/*
 * Lists the stickers of one category as inflated square cells and turns a tap into a Bitmap for
 * the caller. Each cell's image is loaded with Picasso into its ImageView from imageUrl joined to
 * the entry's image path. On a tap, the same URL is loaded again into a Target, and the decoded
 * Bitmap is handed to the optional listener. The listener therefore gets a standalone bitmap
 * rather than whatever the view shows. This adapter keeps no selection state.
 */
package com.telrania.bodyshaper.stickers.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.networking.model.StickersModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class RvStickersSubCategoryAdapter(private val mLayoutInflater: LayoutInflater,
                                   val mStickersModel: StickersModel,
                                   private val mWidth: Int,
                                   private val mType: String,
                                   val mOnClickListener: OnClickListener?) : RecyclerView.Adapter<RvStickersSubCategoryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mLayoutInflater.inflate(R.layout.item_rv_stickers_sub_categories, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(mStickersModel.imageUrl + mStickersModel.list.get(position).image).into(holder.mIvRvSubCategories)
        holder.mIvRvSubCategories.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A negative adapterPosition means the holder is unbound, so the tap is dropped
                // and nothing loads.
                if (holder.adapterPosition >= 0) {
                    // Load the clicked sticker as a bitmap and hand it to the listener
                    Picasso.get().load(mStickersModel.imageUrl + mStickersModel.list.get(holder.adapterPosition).image).into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            // The listener is called only when a bitmap arrived and a listener
                            // exists; otherwise the result is discarded silently.
                            if (bitmap != null&&mOnClickListener!=null) {
                                mOnClickListener.onClick(bitmap)
                            }
                        }

                        // On a failed load nothing is reported, so the tap has no visible effect.
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    })
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return mStickersModel.list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIvRvSubCategories: ImageView = itemView.findViewById(R.id.iv_rv_sticker_sub_categories)
        private val mFlRvSubCategories: FrameLayout = itemView.findViewById(R.id.fl_rv_sticker_sub_categories)
        private val mCvRvSubCategories: CardView = itemView.findViewById(R.id.cv_rv_sticker_sub_categories)

        init {
            // Only the FrameLayout is sized here, to mWidth by mWidth; the image and card inside
            // follow the inflated layout.
            val params = ViewGroup.LayoutParams(mWidth, mWidth)
            mFlRvSubCategories.layoutParams = params
        }
    }

    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
    }
}
