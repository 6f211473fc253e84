/*
 * Lets the user lay sticker or overlay images over a picture read from a file path, then returns
 * the combined image to the caller. onCreate sizes a FrameLayout to the decoded picture and asks
 * StickersPresenter for both category lists. The presenter answers through the View callbacks,
 * which fill the category column and request the first category's items. Picking an item adds an
 * ImageView to the frame. mImageStickerView holds the selected sticker, and delete, flip, paint,
 * erase and the alpha slider all act on it. Switching tabs may show an interstitial ad first, and
 * mAdClickPosition tells the ad's close callback which list to reload.
 */
package com.telrania.bodyshaper.stickers

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.MultiTouchListener
import com.telrania.bodyshaper.baseutils.NetworkUtils
import com.telrania.bodyshaper.baseutils.SizeUtils
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.telrania.bodyshaper.erase.EraseCropActivity
import com.telrania.bodyshaper.networking.model.StickersModel
import com.telrania.bodyshaper.stickers.adapters.RvStickersCategoryAdapter
import com.telrania.bodyshaper.stickers.adapters.RvStickersSubCategoryAdapter
import com.telrania.bodyshaper.stickers.paint.StickerPaintActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_stickers.*

class StickersActivity : AppCompatActivity(), StickersPresenter.View {

    private lateinit var mRvStickerCategories: RecyclerView
    private lateinit var mRvStickerSubCategories: RecyclerView
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mClStickerAction: LinearLayout
    private lateinit var mSbAlpha: SeekBar

    private lateinit var mIvStickers: ImageView
    private lateinit var mTvStickers: TextView

    private lateinit var mIvOverlays: ImageView
    private lateinit var mTvOverlays: TextView

    // Last highlighted tab icon and label, kept so the next highlight can dim them; both are null
    // until the first call.
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null

    // Pixel width given to each category cell: two tenths of the screen width, computed with
    // integer division, e.g. 1080 px gives (1080 / 10) * 2 = 216; the sub-category grid takes what
    // is left.
    private var mRvStickersCategoriesWidth: Int = 0

    private var mFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0

    // The sticker that the action buttons, the alpha slider and activity results apply to; it is
    // null when nothing is selected or after the last sticker is deleted.
    private var mImageStickerView: ImageView? = null

    private val mStickersPresenter: StickersPresenter = StickersPresenter(this)

    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mNetworkUtils: NetworkUtils

    // Both models stay null until the presenter delivers them, and are then reused on every tab
    // switch without another request.
    private var mStickersModelStickers: StickersModel? = null
    private var mStickersModelOverlays: StickersModel? = null

    //Use for Ref the list, After loading Ad
    private var mType = TYPE_STICKERS
    // 0 before any tab click, 1 after a stickers click, 2 after an overlays click; onAdClosed
    // reads it, and with 0 neither list is reloaded.
    private var mAdClickPosition: Int = 0

    private lateinit var mInterstitialAd: InterstitialAd

    companion object {
        const val TYPE_STICKERS = "stickers"
        const val TYPE_OVERLAYS = "overlays"

        /**
         * Its value is compared against TYPE_STICKERS and TYPE_OVERLAYS to pick the starting tab.
         */
        const val EXTRA_MODE = "android.intent.extra.AUTO_MODE"

        private const val RC_STICKER_PAINT_ACTIVITY = 1
        private const val RC_ERASE_CROP_ACTIVITY = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stickers)

        mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)

        // A missing extra keeps the default TYPE_STICKERS.
        intent.getStringExtra(EXTRA_MODE)?.let { mType = it }

        tv_toolbar_title.text = if (mType == TYPE_STICKERS) "Stickers" else "Overlays"

        mRvStickersCategoriesWidth = (resources.displayMetrics.widthPixels / 10) * 2

        mIvStickers = iv_stickers
        mIvOverlays = iv_overlays

        mTvStickers = tv_stickers
        mTvOverlays = tv_overlays

        mNetworkUtils = NetworkUtils()

        ll_stickers.setOnClickListener {
            onStickersClick()
        }

        ll_overlays.setOnClickListener {
            onOverlaysClick()
        }

        mRvStickerCategories = rv_sticker_categories
        mRvStickerCategories.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mRvStickerSubCategories = rv_sticker_sub_categories
        mRvStickerSubCategories.layoutManager = GridLayoutManager(this, 3)

        // Measured height is only known at the first pre-draw, so the panel is pushed below the
        // screen then by its height plus the action-bar height. The listener removes itself, so
        // this runs once. Elsewhere a translationY of 0 means the panel is showing.
        ll_sticker.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                ll_sticker.viewTreeObserver.removeOnPreDrawListener(this)
                ll_sticker.translationY = (ll_sticker.measuredHeight + SizeUtils.getActionBarHeight(
                    this@StickersActivity
                )).toFloat()
                return true
            }
        })

        iv_sticker_back.setOnClickListener {
            animateStickerLayout()
        }

        mFlStickers = fl_stickers

        iv_sticker_delete.setOnClickListener {
            onStickerDeleteClick()
        }

        iv_sticker_flip.setOnClickListener {
            animateStickerFlip()
        }

        iv_sticker_paint.setOnClickListener {
            onStickerPaintClick()
        }

        iv_sticker_erase.setOnClickListener {
            onStickerEraseClick()
        }

        val imagePath: String? = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val bitmap: Bitmap? = if (imagePath != null) BitmapFactory.decodeFile(imagePath) else null
        // A missing path or an undecodable file closes the screen. finish() only schedules the
        // close, so the rest of onCreate still runs.
        if (bitmap != null) {
            // The frame takes the image's pixel size, so the exported bitmap matches the source
            // dimensions and the image acts as the frame's background.

            val width: Int = bitmap.width
            val height: Int = bitmap.height

            val layoutParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(width, height)
            layoutParams.gravity = Gravity.CENTER

            mFlStickers.layoutParams = layoutParams
            mFlStickers.background = BitmapDrawable(this.resources, bitmap)

        } else {
            finish()
        }

        mClStickerAction = cl_sticker_action

        mSbAlpha = sb_alpha

        // Slider progress is written straight into the selected sticker's imageAlpha; with no
        // selection the change is ignored.
        mSbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mImageStickerView?.imageAlpha = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        implementAds()

        if (mType == TYPE_STICKERS)
            changeClickedImageColor(iv_stickers, tv_stickers)
        else
            changeClickedImageColor(iv_overlays, tv_overlays)

        iv_close.setOnClickListener {
            onBackPressed()
        }

        // getBitmap renders the frame, and the presenter decides what follows, ending in
        // closeActivity or another View callback.
        iv_done.setOnClickListener {
            mStickersPresenter.onDoneClick(this, getBitmap())
        }

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)

        // One dialog covers both requests; whichever category callback arrives first dismisses it.
        showProgressDialog("loading...")

        mStickersPresenter.getStickersCategory()

        mStickersPresenter.getOverlaysCategory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapters drops their references to this activity's click listeners before
        // the presenter is torn down.
        mRvStickerCategories.adapter = null
        mRvStickerSubCategories.adapter = null

        mStickersPresenter.onDestroy()
    }

    override fun onBackPressed() {
        // Back first hides the sticker panel if it is fully shown; only when it is already hidden
        // does it ask to leave.
        if (ll_sticker.translationY == 0f) {
            animateStickerLayout()
        } else {
            AlertDialog.Builder(this@StickersActivity)
                .setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit") { _, _ ->
                    finish()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.cancel()
                }
                .create()
                .show()
        }
    }

    // Paint and erase both return a file path whose image replaces the selected sticker's bitmap.
    // With no selection the result is dropped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_STICKER_PAINT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.let {
                mImageStickerView?.setImageBitmap(BitmapFactory.decodeFile(it.getStringExtra("android.intent.extra.IMAGE_PATH")))
            }
        }

        if (requestCode == RC_ERASE_CROP_ACTIVITY && resultCode == Activity.RESULT_OK) {
            data?.let {
                mImageStickerView?.setImageBitmap(BitmapFactory.decodeFile(it.getStringExtra("android.intent.extra.IMAGE_PATH")))
            }
        }
    }

    // Dismissing first lets a repeated call just swap the message on the same dialog.
    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // The model is stored whatever tab is active, but it is shown only if the stickers tab is
    // current. Otherwise it waits until that tab is clicked.
    override fun onStickersCategoryLoaded(stickersModel: StickersModel) {
        dismissProgressDialog()
        mStickersModelStickers = stickersModel

        if (mType == TYPE_STICKERS)
            onStickerAdDismissed()
    }

    override fun onOverlaysCategoryLoaded(stickersModel: StickersModel) {
        dismissProgressDialog()
        mStickersModelOverlays = stickersModel

        if (mType == TYPE_OVERLAYS)
            onOverlayAdDismissed()
    }

    override fun onSubCategoryLoaded(stickersModel: StickersModel) {
        setAdapterToRvStickersSubCategory(stickersModel)
    }

    override fun openPaintActivity(path: String) {
        startActivityForResult(
            Intent(this, StickerPaintActivity::class.java)
                .putExtra("android.intent.extra.IMAGE_PATH", path), RC_STICKER_PAINT_ACTIVITY
        )
    }

    override fun openEraseCropActivity(path: String) {
        startActivityForResult(
            Intent(this, EraseCropActivity::class.java)
                .putExtra("android.intent.extra.IMAGE_PATH", path)
                .putExtra("android.intent.extra.REQUEST_MODE", true), RC_ERASE_CROP_ACTIVITY
        )
    }

    override fun closeActivity(path: String) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("android.intent.extra.IMAGE_PATH", path)
        )

        finish()
    }

    // Dims the previous icon and label, highlights the new pair, and remembers it as the previous
    // pair.
    private fun changeClickedImageColor(ivNew: ImageView, tvNew: TextView) {
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)

        ivNew.setColorFilter(mFocusedColor)
        tvNew.setTextColor(mFocusedColor)

        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    private fun setAdapterToRvStickersCategory(stickersModel: StickersModel) {
        mRvStickerCategories.adapter = RvStickersCategoryAdapter(
            this,
            stickersModel,
            mRvStickersCategoriesWidth,
            object : RvStickersCategoryAdapter.OnClickListener {
                // The tapped category's refCode goes to the presenter; its items come back through
                // onSubCategoryLoaded.
                override fun onClick(refCode: Int) {
                    mStickersPresenter.getSubCategory(refCode)
                }
            }
        )
    }

    private fun setAdapterToRvStickersSubCategory(stickersModel: StickersModel) {
        mRvStickerSubCategories.adapter =
            RvStickersSubCategoryAdapter(
                layoutInflater,
                stickersModel,
                (resources.displayMetrics.widthPixels - mRvStickersCategoriesWidth) / 3,
                mType,
                object : RvStickersSubCategoryAdapter.OnClickListener {
                    // The panel is showing while an item is picked, so the toggle here slides it
                    // away after the sticker is added.
                    override fun onClick(bitmap: Bitmap) {
                        addSticker(bitmap)
                        animateStickerLayout()
                    }
                }
            )
    }

    // mAdClickPosition is set before the ad shows so onAdClosed knows to reload stickers. With no
    // loaded ad the list is reloaded at once. Offline, the tab and title still change but the list
    // stays as it was.
    private fun onStickersClick() {
        mAdClickPosition = 1
        changeClickedImageColor(iv_stickers, tv_stickers)

        mType = TYPE_STICKERS
        tv_toolbar_title.text = resources.getString(R.string.stickers)

        if (mNetworkUtils.isNetworkAvailable(this)) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                onStickerAdDismissed()
            }
        } else {
            showPopUp("please enable internet for stickers")
        }
    }

    private fun onOverlaysClick() {
        mAdClickPosition = 2
        changeClickedImageColor(iv_overlays, tv_overlays)

        mType = TYPE_OVERLAYS
        tv_toolbar_title.text = resources.getString(R.string.overlays)

        if (mNetworkUtils.isNetworkAvailable(this)) {
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                onOverlayAdDismissed()
            }
        } else {
            showPopUp("please enable internet for overlays")
        }
    }

    // Does nothing until the stickers model has arrived. The hidden panel sits at its height plus
    // the action bar, so a translationY above its height means it is hidden and is slid back in.
    // The category list needs at least one entry, because its first refCode is requested straight
    // away.
    private fun onStickerAdDismissed() {
        if (mStickersModelStickers != null) {

            if (ll_sticker.translationY > ll_sticker.height)
                animateStickerLayout()

            mClStickerAction.visibility = View.GONE
            if (mSbAlpha.visibility == View.VISIBLE) {
                mSbAlpha.visibility = View.GONE
            }

            setAdapterToRvStickersCategory(mStickersModelStickers!!)

            mStickersPresenter.getSubCategory(mStickersModelStickers!!.list[0].refCode.toInt())
        }
    }

    // Same flow as onStickerAdDismissed, using the overlays model.
    private fun onOverlayAdDismissed() {
        if (mStickersModelOverlays != null) {

            if (ll_sticker.translationY > ll_sticker.height)
                animateStickerLayout()

            mClStickerAction.visibility = View.GONE
            if (mSbAlpha.visibility == View.VISIBLE) {
                mSbAlpha.visibility = View.GONE
            }

            setAdapterToRvStickersCategory(mStickersModelOverlays!!)

            mStickersPresenter.getSubCategory(mStickersModelOverlays!!.list[0].refCode.toInt())
        }
    }

    // Every child's background is cleared so selection borders do not appear in the export, and
    // they stay cleared afterwards. Because the frame was sized to the source image's pixels, the
    // output has the source's dimensions.
    private fun getBitmap(): Bitmap {
        mFlStickers.isDrawingCacheEnabled = true

        for (i in 0 until mFlStickers.childCount) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }

        // Read while the cache is still enabled; disabling it afterwards leaves only this bitmap
        // to return.
        val drawingBitmap: Bitmap = Bitmap.createBitmap(mFlStickers.drawingCache)

        mFlStickers.isDrawingCacheEnabled = false

        return drawingBitmap
    }

    // Toggles the panel: shown (0) slides down by its height plus the action bar, and any other
    // offset slides back to 0.
    private fun animateStickerLayout() {
        val translationYAxis =
            if (ll_sticker.translationY == 0f) {
                ll_sticker.height.toFloat() + SizeUtils.getActionBarHeight(this)
            } else {
                0f
            }
        animateTranslationOfYAxis(translationYAxis, ll_sticker)
    }

    private fun animateTranslationOfYAxis(y: Float, layout: LinearLayout) {
        layout.animate()
            .translationY(y)
            .setDuration(250)
            .start()
    }

    // Mirrors only the selected sticker, switching its Y rotation between 0 and 180 degrees.
    private fun animateStickerFlip() {
        mImageStickerView?.let {
            it.animate()
                .rotationY(if (it.rotationY == 180f) 0f else 180f)
                .setDuration(250)
                .start()
        }
    }

    // A new sticker gets the selection border and a layout size equal to its bitmap's pixel size,
    // centred in the frame. The 5 px padding leaves room for the border. It becomes the selection,
    // and the slider is set from its imageAlpha.
    private fun addSticker(stickerImage: Bitmap) {
        val view = ImageView(this)
        view.setImageBitmap(stickerImage)
        view.setBackgroundResource(R.drawable.shape_sticker_background)
        view.setOnTouchListener(
            MultiTouchListener(object : MultiTouchListener.OnMultiTouchListener {
                override fun onTouch(stickerView: View?) {
                    // MultiTouchListener hands back the touched view, which is always one of the
                    // ImageViews created here.
                    onStickerTouch(stickerView as ImageView)
                }
            })
        )
        view.setPadding(5, 5, 5, 5)

        val imageLayoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            stickerImage.width,
            stickerImage.height
        )
        imageLayoutParams.gravity = Gravity.CENTER

        mFlStickers.addView(view, imageLayoutParams)

        if (mClStickerAction.visibility == View.GONE) {
            mClStickerAction.visibility = View.VISIBLE
        }

        mImageStickerView = view

        if (mSbAlpha.visibility == View.GONE) {
            mSbAlpha.visibility = View.VISIBLE
        }
        mSbAlpha.progress = mImageStickerView!!.imageAlpha
    }

    // Clears every border and then marks only the touched sticker, so one outline shows at a time.
    // The action row and slider are revealed and synced to its alpha.
    private fun onStickerTouch(stickerView: ImageView) {
        for (i in 0 until mFlStickers.childCount) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }

        mImageStickerView = stickerView
        stickerView.setBackgroundResource(R.drawable.shape_sticker_background)

        if (mClStickerAction.visibility == View.GONE) {
            mClStickerAction.visibility = View.VISIBLE
        }

        if (mSbAlpha.visibility == View.GONE) {
            mSbAlpha.visibility = View.VISIBLE
        }

        mSbAlpha.progress = mImageStickerView!!.imageAlpha
    }

    // Removes the selected sticker, then selects the last child, which is drawn on top.
    // onStickerTouch shows the action row again. When no stickers remain, the slider is hidden as
    // well.
    private fun onStickerDeleteClick() {
        if (mImageStickerView != null) {
            mFlStickers.removeView(mImageStickerView)
            mImageStickerView = null

            mClStickerAction.visibility = View.GONE
        }

        if (mFlStickers.childCount > 0) {
            val ivStickerView = mFlStickers.getChildAt(mFlStickers.childCount - 1)
            onStickerTouch(ivStickerView as ImageView)
        } else {
            mImageStickerView = null

            if (mSbAlpha.visibility == View.VISIBLE) {
                mSbAlpha.visibility = View.GONE
            }
        }
    }

    // The cast holds for stickers made by addSticker or updated from activity results, since both
    // use setImageBitmap. The presenter prepares the bitmap and calls openPaintActivity, whose
    // result returns in onActivityResult.
    private fun onStickerPaintClick() {
        mImageStickerView?.let { stickerView ->
            (stickerView.drawable as BitmapDrawable).bitmap?.let {
                mStickersPresenter.onPaintClick(it, this)
            }
        }
    }

    // Same as paint, but the presenter ends in openEraseCropActivity.
    private fun onStickerEraseClick() {
        mImageStickerView?.let { stickerView ->
            (stickerView.drawable as BitmapDrawable).bitmap?.let {
                mStickersPresenter.onEraseClick(it, this)
            }
        }
    }

    // The ad is built on the application context, loaded once here and reloaded after every close,
    // so a later tab switch can show it again.
    private fun implementAds() {
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_sticker_full)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                // A value of 0 reloads nothing.
                when (mAdClickPosition) {
                    1 -> {
                        //stickers
                        onStickerAdDismissed()
                    }
                    2 -> {
                        //overlays
                        onOverlayAdDismissed()
                    }
                }
            }
        }
    }

}
