/*
 * Binds a list of entries from MoreAppsModel to RecyclerView rows, each showing an icon loaded
 * with Picasso and the entry's name. The icon size is fixed once at construction from 150dp. A tap
 * on an icon passes that entry's appId to the nested listener interface.
 */
package com.telrania.bodyshaper.baseadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.SizeUtils
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.squareup.picasso.Picasso

class RvMoreAppsAdapter(
    context: Context,
    private val layoutInflater: LayoutInflater,
    private val moreAppsModel: MoreAppsModel,
    private val resId: Int,
    private val onFirst: Boolean,
    private val onClickListener: OnClickListener
) :
    RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder>() {
    /**
     * Height-to-width ratio of the icon box; the width is the pixel height divided by this.
     */
    private val ar = 1.2057143f
    private val h: Int
    private val w: Float

    /**
     * At density 2.0, h is 300px and w is 300 / 1.2057143 ≈ 248.8, which is truncated to 248
     * wherever it is used.
     */
    init {
        h = SizeUtils.convertDpToPx(150, context)
        w = h / ar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(resId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return moreAppsModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (onFirst) {
            // The icon URL is the model's iconUrl with the entry's icon path appended.
            Picasso.get()
                .load(moreAppsModel.iconUrl + moreAppsModel.list[position].icon)
                .resize(w.toInt(), h)
                .into(holder.mIvRvMoreApps)
        } else {
            Picasso.get()
                .load(moreAppsModel.iconUrl + moreAppsModel.list[position].icon)
                .resize(w.toInt(), h)
                .into(holder.mIvRvMoreApps)
        }
        holder.mTvRvCategories.text = moreAppsModel.list[position].name
        // The position is read at click time, not at bind time, so a row that has moved still
        // reports its current entry; a negative value means the holder has no adapter position,
        // and the tap is then ignored.
        holder.mIvRvMoreApps.setOnClickListener {
            if (holder.adapterPosition >= 0)
                onClickListener.onClick(moreAppsModel.list[holder.adapterPosition].appId)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mIvRvMoreApps = itemView.findViewById<ImageView>(R.id.iv_rv_more_apps)
        val mTvRvCategories = itemView.findViewById<TextView>(R.id.tv_rv_categories)

        init {
            // Only with onFirst does the image view get a fixed w-by-h size, replacing the layout
            // params from the inflated layout.
            if (onFirst)
                mIvRvMoreApps.layoutParams = FrameLayout.LayoutParams(w.toInt(), h)
        }
    }

    interface OnClickListener {
        fun onClick(packageName: String)
    }
}
