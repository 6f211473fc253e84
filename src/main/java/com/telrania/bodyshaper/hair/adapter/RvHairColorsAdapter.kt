/*
 * Lists a fixed set of hair-colour thumbnails, each a circular icon tinted with one colour
 * resource. Tapping one sends its colour resource id to the listener and remembers its position.
 * It then rebinds every item, so only the chosen thumbnail is drawn enlarged.
 */
package com.telrania.bodyshaper.hair.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.CircleImageView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.SizeUtils

class RvHairColorsAdapter(private val mContext: Context, private val mOnClickListener: OnClickListener?) :
    RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder>() {

    /**
     * Twenty colour resource ids whose order is the adapter position; getItemCount is their count.
     */
    private val mArrHairThumbnailColors: IntArray = intArrayOf(
        R.color.colorBrownThumbnail, R.color.colorCoffeeThumbnail,
        R.color.colorMochaThumbnail, R.color.colorPeanutThumbnail,
        R.color.colorCarobThumbnail, R.color.colorHickoryThumbnail,
        R.color.colorWoodThumbnail, R.color.colorPecanThumbnail, R.color.colorWalnutThumbnail,
        R.color.colorCaramelThumbnail, R.color.colorGingerBreadThumbnail,
        R.color.colorSyrupThumbnail, R.color.colorChocolateThumbnail,
        R.color.colorTortillaThumbnail, R.color.colorUmberThumbnail,
        R.color.colorTawnyThumbnail, R.color.colorBrunetteThumbnail, R.color.colorCinnamonThumbnail,
        R.color.colorPennyThumbnail, R.color.colorCedarThumbnail
    )

    /**
     * -1 means nothing is selected, so every item is drawn at 0.65 scale.
     */
    private var mClickedPosition: Int = -1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val mCiv: CircleImageView

        init {
            mCiv = itemView as CircleImageView

            // Each item is a square as tall as the action bar.
            val actionBarHeight = SizeUtils.getActionBarHeight(mContext)
            mCiv.layoutParams = ViewGroup.LayoutParams(actionBarHeight, actionBarHeight)
            mCiv.setImageResource(R.drawable.icon_thumbnail_hair)

            mCiv.scaleX = 0.65f
            mCiv.scaleY = 0.65f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(CircleImageView(mContext))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // SCREEN blending lightens the icon toward the item's colour instead of replacing its
        // pixels.
        holder.mCiv.setColorFilter(ContextCompat.getColor(mContext, mArrHairThumbnailColors[position]),
            PorterDuff.Mode.SCREEN)

        holder.mCiv.setOnClickListener {
            // The position is read at click time because the holder may have moved since binding.
            // It is -1 while the holder has no position, and then the tap is ignored.
            if (holder.adapterPosition >= 0) {
                mOnClickListener?.onClick(mArrHairThumbnailColors[holder.adapterPosition])
                mClickedPosition = holder.adapterPosition
                // A full rebind is needed so the previously selected item shrinks back.
                notifyDataSetChanged()
            }
        }

        // Both scales are set on every bind, because a recycled holder keeps the scale of its
        // previous item.
        holder.mCiv.scaleX = if (mClickedPosition == position) 0.95f else 0.65f
        holder.mCiv.scaleY = if (mClickedPosition == position) 0.95f else 0.65f
    }

    override fun getItemCount(): Int {
        return mArrHairThumbnailColors.size
    }

    interface OnClickListener {
        fun onClick(colorRes: Int)
    }
}
