/*
 * Loads sticker and overlay lists through GetStickers by reference code and saves the edited
 * bitmap before passing its path to the view. Every network load and save reports back through a
 * callback object. Sub-category loads and saves surround their work with a progress dialog and
 * turn a failure into a pop-up, while the two top-level loads drop failures without notice. Only
 * the latest save task is kept, and onDestroy cancels it; GetStickers requests are never stored,
 * so nothing here cancels them.
 */
package com.telrania.bodyshaper.stickers

import android.content.Context
import android.graphics.Bitmap

import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask
import com.telrania.bodyshaper.networking.getdata.GetStickers
import com.telrania.bodyshaper.networking.model.StickersModel

class StickersPresenter constructor(private val mView: View) {

    /**
     * Reassigned by every save method, so onDestroy reaches only the most recently started save.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Fixed reference codes for the two top-level lists. getSubCategory takes its code from the
     * caller instead.
     */
    companion object {
        private const val REFERENCE_CODE_STICKERS_CATEGORY = 201
        private const val REFERENCE_CODE_OVERLAYS_CATEGORY = 270
    }

    /**
     * Contract the sticker screen implements. The load methods receive non-null models only,
     * because the presenter filters out nulls first.
     */
    interface View {
        fun onStickersCategoryLoaded(stickersModel: StickersModel)
        fun onOverlaysCategoryLoaded(stickersModel: StickersModel)
        fun onSubCategoryLoaded(stickersModel: StickersModel)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
        fun openPaintActivity(path: String)
        fun openEraseCropActivity(path: String)
        fun closeActivity(path: String)
    }

    /**
     * Only the GetStickers constructor is called and the object is not kept. There is no progress
     * dialog, and a null model or onError produces no view call at all.
     */
    fun getStickersCategory() {
        GetStickers(REFERENCE_CODE_STICKERS_CATEGORY, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                if (null != stickersModel)
                    mView.onStickersCategoryLoaded(stickersModel)
            }

            override fun onError(message: String) {
            }
        })
    }

    /**
     * Same flow as getStickersCategory, but with the overlay code, and the result goes to
     * onOverlaysCategoryLoaded.
     */
    fun getOverlaysCategory() {
        GetStickers(REFERENCE_CODE_OVERLAYS_CATEGORY, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                if (null != stickersModel)
                    mView.onOverlaysCategoryLoaded(stickersModel)
            }

            override fun onError(message: String) {
            }
        })
    }

    /**
     * Unlike the top-level loads, this path shows a dialog and reports failure. A null model and
     * onError both end with the dialog dismissed and the same pop-up.
     */
    fun getSubCategory(refCode: Int) {
        mView.showProgressDialog("loading...")
        GetStickers(refCode, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                if (null != stickersModel)
                    mView.onSubCategoryLoaded(stickersModel)
                else
                    mView.showPopUp("failed to retrieve images, Try again")
                // Runs on both branches, after the view has received either the model or the
                // pop-up.
                mView.dismissProgressDialog()
            }

            override fun onError(message: String) {
                mView.dismissProgressDialog()
                mView.showPopUp("failed to retrieve images, Try again")
            }
        })
    }

    /**
     * Generic save: callback receives the path only on success. A null path shows the pop-up and
     * skips callback.
     */
    private fun saveImage(context: Context, bitmap: Bitmap, dir: String, callback: (String?) -> Unit) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, dir, object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (null != path)
                    callback.invoke(path)
                else
                    mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * Only the save task is cancelled, and only if it exists and is not already cancelled. Pending
     * GetStickers loads may still call the view afterwards.
     */
    fun onDestroy() {
        mView.dismissProgressDialog()
        if (null != mSaveBitmapTask && false == mSaveBitmapTask?.isCancelled) {
            mSaveBitmapTask?.cancel(true)
        }
    }

    /**
     * On success the saved file's path opens the paint screen. A null path shows the pop-up and no
     * screen opens.
     */
    fun onPaintClick(bitmap: Bitmap, context: Context) {
        mView.showProgressDialog("processing..")
        // Paint and erase both save into "other" and differ only in where the resulting path is
        // sent; done returns the photo through "main", as every other editor does.
        mSaveBitmapTask = SaveBitmapTask(context, "other", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (null != path)
                    mView.openPaintActivity(path)
                else
                    mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * On success the saved file's path opens the erase-crop screen. On failure only the pop-up
     * appears.
     */
    fun onEraseClick(bitmap: Bitmap, context: Context) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "other", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (null != path)
                    mView.openEraseCropActivity(path)
                else
                    mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * Saves into "main" and on success passes the path to closeActivity so the screen can close
     * with it. If the save fails, the screen stays open with a pop-up.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (null != path)
                    mView.closeActivity(path)
                else
                    mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }
}
