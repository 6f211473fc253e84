/*
 * Runs a photo touch-up screen: it loads the image whose path arrives in the launching intent into
 * a BeautyView, and returns a new path when the edit is saved. Four tool rows (foundation, hair
 * colour, zoom, blemish) each highlight themselves, show or hide the palette list, whitening
 * slider and reset button, and set whether the view gets a multi-touch listener. Foundation and
 * hair share one RvBeautyAdapter whose palette and selection are swapped by setBeautyAdapter.
 * BeautyPresenter does the whitening and saving and calls back through the View methods at the
 * bottom of the class. Pressing done shows the interstitial if one is loaded and saves after it
 * closes; otherwise it saves at once.
 */
package com.telrania.bodyshaper.beauty

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.MultiTouchListener
import com.telrania.bodyshaper.beauty.adapters.RvBeautyAdapter
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Implements BeautyPresenter.View so the presenter can drive the progress dialog, toasts, bitmap
 * replacement and the final result.
 */
class BeautyActivity : AppCompatActivity(),BeautyPresenter.View {

    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mBeautyView: BeautyView
    /**
     * Built with the activity object itself, so it exists before onCreate runs; it is released in
     * onDestroy.
     */
    private val mBeautyPresenter = BeautyPresenter(this)

    private lateinit var mIvFoundation: ImageView
    private lateinit var mIvHairColor: ImageView
    private lateinit var mIvZoom: ImageView
    private lateinit var mIvBlemish: ImageView
    private lateinit var mTvFoundation: TextView
    private lateinit var mTvHairColor: TextView
    private lateinit var mTvZoom: TextView
    private lateinit var mTvBlemish: TextView


    /**
     * Resolved in onCreate; both stay 0 until then.
     */
    private var mFocusedColor = 0
    private var mDeFocusedColor = 0

    /**
     * The tool icon and label highlighted last, so the next highlight can restore their colour;
     * null before the first call to changeClickedImageColor.
     */
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null

    private lateinit var mRvBeauty: RecyclerView
    private lateinit var mRvBeautyAdapter: RvBeautyAdapter
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Saved palette selection for each mode. Hair starts at -1, a position outside its palette.
     * Foundation starts at 0, which matches the colour applied by default in onCreate.
     */
    private var mHairColorClickPosition = -1
    private var mFoundationClickPosition = 0

    /**
     * Index 0 holds 25 foundation colour resource ids and index 1 holds 25 hair colour ids. The
     * adapter and setColor receive these resource ids, not resolved colour values.
     */
    private val mArrBeauty = arrayOf(
        intArrayOf(
            R.color.colorFoundation01, R.color.colorFoundation02, R.color.colorFoundation03,
            R.color.colorFoundation04, R.color.colorFoundation05, R.color.colorFoundation06,
            R.color.colorFoundation07, R.color.colorFoundation08, R.color.colorFoundation09,
            R.color.colorFoundation010, R.color.colorFoundation011, R.color.colorFoundation012,
            R.color.colorFoundation013, R.color.colorFoundation014, R.color.colorFoundation015,
            R.color.colorFoundation016, R.color.colorFoundation017, R.color.colorFoundation018,
            R.color.colorFoundation019, R.color.colorFoundation020, R.color.colorFoundation021,
            R.color.colorFoundation022, R.color.colorFoundation023, R.color.colorFoundation024,
            R.color.colorFoundation025
        ),
        intArrayOf(
            R.color.colorHair01, R.color.colorHair02, R.color.colorHair03,
            R.color.colorHair04, R.color.colorHair05, R.color.colorHair06,
            R.color.colorHair07, R.color.colorHair08, R.color.colorHair09,
            R.color.colorHair010, R.color.colorHair011, R.color.colorHair012,
            R.color.colorHair013, R.color.colorHair014, R.color.colorHair015,
            R.color.colorHair016, R.color.colorHair017, R.color.colorHair018,
            R.color.colorHair019, R.color.colorHair020, R.color.colorHair021,
            R.color.colorHair022, R.color.colorHair023, R.color.colorHair024,
            R.color.colorHair025
        )
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beauty)

        mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)

        mIvFoundation = findViewById(R.id.iv_foundation)
        mIvHairColor = findViewById(R.id.iv_hair_color)
        mIvZoom = findViewById(R.id.iv_zoom)
        mIvBlemish = findViewById(R.id.iv_blemish)

        mTvFoundation = findViewById(R.id.tv_foundation)
        mTvHairColor = findViewById(R.id.tv_hair_color)
        mTvZoom = findViewById(R.id.tv_zoom)
        mTvBlemish = findViewById(R.id.tv_blemish)

        findViewById<LinearLayout>(R.id.ll_foundation).setOnClickListener {
            changeClickedImageColor(mIvFoundation, mTvFoundation)
            // Clearing the listener removes the pan and zoom gesture that the zoom tool installs.
            mBeautyView.setOnTouchListener(null)
            mRvBeauty.visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.sb_whitener).visibility = View.GONE
            // Saves the outgoing palette's selected position before foundation colours replace it.
            setBeautyAdapter(true, mArrBeauty[0])
            findViewById<ImageView>(R.id.iv_reset).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_hair_color).setOnClickListener {
            changeClickedImageColor(mIvHairColor, mTvHairColor)
            mBeautyView.setOnTouchListener(null)
            mRvBeauty.visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.sb_whitener).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_reset).visibility = View.GONE
            setBeautyAdapter(false, mArrBeauty[1])
        }

        findViewById<LinearLayout>(R.id.ll_zoom).setOnClickListener {
            changeClickedImageColor(mIvZoom, mTvZoom)
            mBeautyView.setOnTouchListener(MultiTouchListener(null))
            mRvBeauty.visibility = View.GONE
            findViewById<SeekBar>(R.id.sb_whitener).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_reset).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_blemish).setOnClickListener {
            changeClickedImageColor(mIvBlemish, mTvBlemish)
            findViewById<ImageView>(R.id.iv_reset).visibility = View.VISIBLE
            mBeautyView.setOnTouchListener(null)
            mRvBeauty.visibility = View.GONE
            findViewById<SeekBar>(R.id.sb_whitener).visibility = View.VISIBLE
        }

        // Setting progress in code does not fire onStopTrackingTouch, so the presenter is not
        // asked to whiten again; the view restores itself through reset().
        findViewById<ImageView>(R.id.iv_reset).setOnClickListener {
            findViewById<SeekBar>(R.id.sb_whitener).progress = 0
            mBeautyView.reset()
        }

        findViewById<ImageView>(R.id.iv_undo).setOnClickListener {
            mBeautyView.onUndoClick()
        }
        findViewById<ImageView>(R.id.iv_redo).setOnClickListener {
            mBeautyView.onRedoClick()
        }

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)

        // Assigned after the click lambdas above, which is fine because they only read it when
        // tapped, after onCreate returns.
        mBeautyView = findViewById(R.id.beauty_view)
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")

        // A missing path or an image that fails to load cancels the screen. finish() does not
        // return early, so the rest of onCreate still runs.
        if (path == null || !mBeautyView.setBitmap(path)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        mRvBeauty = findViewById(R.id.rv_beauty)
        mRvBeauty.layoutManager =
            LinearLayoutManager(
                this@BeautyActivity,
                RecyclerView.HORIZONTAL,
                false
            )

        // Starts on the foundation palette in foundation mode. Each tapped swatch's resource id
        // goes straight to the view.
        mRvBeautyAdapter = RvBeautyAdapter(
            this@BeautyActivity,
            mArrBeauty[0],
            true,
            RvBeautyAdapter.OnClickListener { mBeautyView.setColor(it) }
        )
        mRvBeauty.adapter = mRvBeautyAdapter


        //default
        changeClickedImageColor(mIvFoundation, mTvFoundation)
        // Applies the first foundation colour so the view matches the adapter's starting position
        // 0.
        mBeautyView.setColor(mArrBeauty[0][0])

        findViewById<SeekBar>(R.id.sb_whitener).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekbar: SeekBar?) {
                // Whitening runs only when the thumb is released, not on every progress change.
                // The presenter's result comes back through changeBeautyViewBitmap. A null SeekBar
                // falls back to a strength of 100.
                mBeautyPresenter.processBitmap(
                    (seekbar?.progress?.toFloat() ?: 100f),
                    mBeautyView.getBitmap()
                )
            }

            override fun onStartTrackingTouch(seekbar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
        })


        findViewById<ImageView>(R.id.iv_done).setOnClickListener {
            // mInterstitialAd is assigned further down in onCreate; a tap can only arrive after
            // onCreate finishes, so it is initialised by then.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            } else {
                mBeautyPresenter.onDoneClick(mBeautyView.getFinalBitmap(), this)
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener { v, event ->

            if (event != null) {
                when (event.action) {
                    // Returning true on press keeps the UP or CANCEL events coming, so the
                    // original image shows only while the button is held.
                    MotionEvent.ACTION_DOWN -> {
                        mBeautyView.revertBitmap(true)
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mBeautyView.revertBitmap(false)
                        // Gives accessibility services the click they expect from a touch handler.
                        v?.performClick()
                    }
                }
            }
            return@setOnTouchListener false
        }



        // If the ad never loads, isLoaded() stays false and done saves directly.
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)

        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                // Saves only after the ad is dismissed, so the result is never returned while the
                // ad covers the screen.
                mBeautyPresenter.onDoneClick(mBeautyView.getFinalBitmap(), this@BeautyActivity)
            }
        }
    }

    override fun onDestroy() {
        // Detaches the adapter so the list stops holding it, then lets the presenter release its
        // resources.
        mRvBeauty.adapter = null
        mBeautyPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Exit finishes without calling setResult, so the caller receives the default cancelled
        // result and no path.
        AlertDialog.Builder(this)
            .setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!")
            .setCancelable(false)
            .setPositiveButton("Exit") { dialog, which ->
                finish()
            }
            .setNegativeButton("Cancel") { dialog, which ->
                dialog.cancel()
            }.create()
            .show()
    }

    override fun showProgressDialog(message: String) {
        // Dismissing first lets a new message replace one already showing, instead of being set on
        // a visible dialog.
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()

        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun finishActivity(path: String) {
        val resultIntent = Intent()
        // Uses the same extra key that onCreate reads, so the caller reads input and output paths
        // under one name.
        resultIntent.putExtra("android.intent.extra.IMAGE_PATH", path)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun changeBeautyViewBitmap(bitmap: Bitmap) {
        // Receives the whitened bitmap that the presenter produced from the slider value.
        mBeautyView.changeBitmap(bitmap)
    }

    private fun changeClickedImageColor(ivNew: ImageView, tvNew: TextView) {
        // For example, going from foundation to zoom greys the foundation icon and label, colours
        // zoom's, and makes zoom the previous pair.
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        ivNew.setColorFilter(mFocusedColor)
        tvNew.setTextColor(mFocusedColor)
        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    private fun setBeautyAdapter(isFoundationMode: Boolean, array: IntArray) {
        // The adapter keeps one selected position for whichever palette it shows, so it is saved
        // under that palette before the new palette replaces it, and the new one's is restored.
        if (mRvBeautyAdapter.isFoundationMode) mFoundationClickPosition = mRvBeautyAdapter.mClickPosition
        else mHairColorClickPosition = mRvBeautyAdapter.mClickPosition
        // Example: with foundation swatch 3 selected, tapping hair saves 3 to
        // mFoundationClickPosition and restores the hair position, -1 the first time. Switching
        // back then restores 3.
        mRvBeautyAdapter.arrIcons = array
        mRvBeautyAdapter.isFoundationMode = isFoundationMode
        mRvBeautyAdapter.mClickPosition = if (isFoundationMode) mFoundationClickPosition else mHairColorClickPosition
        // A full refresh is needed because every item's colour changes with the palette.
        mRvBeautyAdapter.notifyDataSetChanged()
    }
}
