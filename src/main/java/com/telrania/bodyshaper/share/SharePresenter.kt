/*
 * Fetches the more-apps list for the share screen through GetMoreApps and passes a non-null result
 * to its View. The activity calls loadMoreApps once in onCreate and onDestroy on teardown.
 */
package com.telrania.bodyshaper.share

import com.telrania.bodyshaper.networking.getdata.GetMoreApps
import com.telrania.bodyshaper.networking.model.MoreAppsModel

class SharePresenter (private val view: View){
    private var mGetMoreApps: GetMoreApps? = null

    fun loadMoreApps(){
        mGetMoreApps = GetMoreApps(REFERENCE_CODE_MORE_APPS_SECOND_PART, object :GetMoreApps.Callback {
            override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                // A null result is ignored, so the grid simply stays empty.
                if(moreAppsModel != null) {
                    view.setMoreAppsAdapter(moreAppsModel)
                }
            }
        })
    }

    fun onDestroy(){
        mGetMoreApps?.destroy()
    }

    companion object{
        private const val REFERENCE_CODE_MORE_APPS_SECOND_PART = 1541
    }

    interface View{
        fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel)
    }
}
