/*
 * Shows one circular cell per colour resource id and tracks which one is selected. A tap reports
 * that id through OnClickListener, stores the tapped position in mClickPosition and rebinds every
 * cell, so the tick image moves to the new cell. arrIcons and isFoundationMode are public vars
 * with no setters that notify, so whoever changes them must call notifyDataSetChanged.
 */
package com.telrania.bodyshaper.beauty.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.CircleImageView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.SizeUtils

/**
 * arrIcons holds colour resource ids. With isFoundationMode each one is shown as a flat swatch;
 * otherwise it tints one shared thumbnail.
 */
class RvBeautyAdapter(
    private val context: Context,
    var arrIcons: IntArray,
    var isFoundationMode: Boolean,
    private val onClickListener: OnClickListener?
) :
    RecyclerView.Adapter<RvBeautyAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first cell shows the tick before any tap; after a shorter arrIcons
     * replaces the old one, a stale value matches no cell and no tick is drawn.
     */
    var mClickPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Cells are built in code, and ViewHolder's init sizes them.
        return ViewHolder(CircleImageView(context))
    }

    override fun getItemCount(): Int {
        return arrIcons.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (isFoundationMode) {
            holder.mImage.setImageResource(arrIcons[position])
            // A recycled view may still carry the colour palette's tint.
            holder.mImage.clearColorFilter()
        } else {
            // SCREEN mode lightens the shared thumbnail toward the palette colour.
            holder.mImage.setImageResource(R.drawable.icon_thumbnail_hair)
            holder.mImage.setColorFilter(
                ContextCompat.getColor(
                    context,
                    arrIcons[position]
                ), PorterDuff.Mode.SCREEN
            )
        }
        // Reset on every bind; it reads adapterPosition when tapped, not the bound position, and
        // skips the -1 (NO_POSITION) value that appears while a layout is pending.
        holder.mImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (holder.adapterPosition >= 0) {
                    // Sends the raw array entry, a colour resource id, not a resolved color.
                    onClickListener?.onClick(arrIcons[holder.adapterPosition])
                    mClickPosition = holder.adapterPosition
                    // A full rebind is needed so the old cell loses its tick and the new one gains
                    // it.
                    notifyDataSetChanged()
                }
            }
        })

        // The tick image replaces the swatch; in colour mode the filter is removed first so the
        // tick isn't tinted.
        if (mClickPosition == position) {
            if (isFoundationMode)
                holder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            else {
                holder.mImage.colorFilter = null
                holder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            }

        }
    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder only creates CircleImageView.
         */
        internal val mImage: CircleImageView = itemView as CircleImageView

        init {
            // Each cell is a square whose side equals the action bar height, with 4 dp of padding
            // on every side.
            val height = SizeUtils.getActionBarHeight(context)
            mImage.layoutParams = ViewGroup.LayoutParams(height, height)
            val padding = SizeUtils.convertDpToPx(4, context)
            mImage.setPadding(padding, padding, padding, padding)
        }

    }

    fun interface OnClickListener {
        fun onClick(colorRes: Int)
    }


}
