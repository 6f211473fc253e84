/*
 * Sits between MainActivity and the network loaders. Each load method creates a GetMoreApps or
 * GetAdApps with a reference code and a callback. Each result is passed to the View only when both
 * the model and its list are non-null. The loader references are kept so that onDestroy can
 * destroy each one that was created. Loaders whose load method was never called stay null and are
 * skipped.
 */
package com.telrania.bodyshaper.main

import com.telrania.bodyshaper.networking.getdata.GetAdApps
import com.telrania.bodyshaper.networking.getdata.GetMoreApps
import com.telrania.bodyshaper.networking.model.AdAppsModel
import com.telrania.bodyshaper.networking.model.MoreAppsModel

class MainPresenter(private val view: View) {
    private var mGetMoreAppsExit: GetMoreApps? = null
    private var mGetAdApps: GetAdApps? = null
    private var mGetMoreApps: GetMoreApps? = null

    /**
     * The activity implements these callbacks. Each one receives a model whose list is already
     * checked to be non-null.
     */
    interface View {
        fun onAdAppsLoaded(adAppsModel: AdAppsModel)
        fun onMoreAppsForExitLoaded(moreAppsModel: MoreAppsModel)
        fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel)
    }

    fun loadMoreApps() {
        mGetMoreApps = GetMoreApps(REF_CODE_MORE_APPS,
                object : GetMoreApps.Callback {
                    override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                        // A null model or a null list is dropped without any call, so the view
                        // never learns that the load failed.
                        if (moreAppsModel?.list != null) {
                            view.setMoreAppsAdapter(moreAppsModel)
                        }
                    }
                })
    }

    fun loadMoreAppsForExit() {
        mGetMoreAppsExit = GetMoreApps(REF_CODE_MORE_APPS_EXIT,
                object : GetMoreApps.Callback {
                    override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                        if (moreAppsModel?.list != null) {
                            view.onMoreAppsForExitLoaded(moreAppsModel)
                        }
                    }
                })
    }

    fun loadAdApps() {
        mGetAdApps = GetAdApps(REF_CODE_AD_APPS,
                object : GetAdApps.Callback {
                    override fun onAdAppsLoaded(adAppsModel: AdAppsModel?) {
                        if (adAppsModel?.list != null) {
                            view.onAdAppsLoaded(adAppsModel)
                        }
                    }
                })
    }

    /**
     * Works whether all, some or none of the loaders were created, because each null reference is
     * skipped.
     */
    fun onDestroy() {
        if (mGetMoreApps != null) {
            mGetMoreApps!!.destroy()
        }
        if (mGetMoreAppsExit != null) {
            mGetMoreAppsExit!!.destroy()
        }
        if (mGetAdApps != null) {
            mGetAdApps!!.destroy()
        }
    }

    companion object {
        /**
         * The exit request and the main more-apps request use the same code. They differ only in
         * which View method receives the result.
         */
        private val REF_CODE_MORE_APPS_EXIT = 1541
        private val REF_CODE_MORE_APPS = 1541
        private val REF_CODE_AD_APPS = 1540
    }
}
