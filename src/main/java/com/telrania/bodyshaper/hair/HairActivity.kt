/*
 * Hosts the hair editor. It loads the image whose path arrives in the intent extra into a
 * HairView, and the colour strip, revert, undo and redo controls drive that view. Done shows an
 * interstitial ad if one is loaded and saves through HairPresenter only after the ad closes;
 * otherwise it saves right away. The presenter calls back to hide or show the progress dialog,
 * show a toast, or return the saved path as the activity result.
 */
package com.telrania.bodyshaper.hair

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.telrania.bodyshaper.hair.adapter.RvHairColorsAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class HairActivity : AppCompatActivity(),
    HairPresenter.View {

    /**
     * The presenter is created at construction with this activity as its View, before any view is
     * inflated, so its callbacks must not arrive before onCreate has set up the dialog.
     */
    private val mHairPresenter = HairPresenter(this)

    private lateinit var mRvHairColors: RecyclerView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mHairView: HairView
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hair)

        mRvHairColors = findViewById(R.id.rv_hair_colors)
        // The colour list scrolls horizontally, and a tapped colour goes straight to the HairView.
        mRvHairColors.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRvHairColors.adapter =
            RvHairColorsAdapter(
                this,
                object : RvHairColorsAdapter.OnClickListener {
                    override fun onClick(hairColor: Int) {
                        mHairView.setColor(hairColor)
                    }
                })

        mHairView = findViewById(R.id.hair_view)
        // Without a path that decodes the activity finishes, but onCreate still runs to the end, so
        // everything below must not depend on the bitmap.
        val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val bitmap = if (path != null) BitmapFactory.decodeFile(path) else null
        if(bitmap != null) {
            mHairView.setBitmap(bitmap)
        }
        else finish()

        // Press and hold compares with the unedited image. ACTION_DOWN sets revert on and returns
        // true so the view keeps receiving this gesture. Release or cancel turns revert off again.
        findViewById<ImageView>(R.id.iv_revert).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.let { e ->
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mHairView.revertBitmap(true)
                            return true
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            mHairView.revertBitmap(false)
                            // The release is reported as a click on the touched view, as the touch
                            // listener contract expects.
                            v?.performClick()
                        }
                        else -> {}
                    }
                }
                // This is reached for every event except ACTION_DOWN, including a null event.
                return false
            }
        })

        findViewById<ImageView>(R.id.iv_undo).setOnClickListener{
            mHairView.onUndoClick()
        }

        findViewById<ImageView>(R.id.iv_redo).setOnClickListener{
            mHairView.onRedoClick()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            onBackPressed()
        }

        // The listener only runs on a later click, by which time mInterstitialAd has been assigned
        // further down in onCreate.
        findViewById<ImageView>(R.id.iv_done).setOnClickListener{
            if(mInterstitialAd.isLoaded) {
                // When the ad is shown, saving is deferred to onAdClosed below, so the bitmap is
                // read only after the user dismisses the ad.
                mInterstitialAd.show()
            }
            else mHairPresenter.onDoneClick(this, mHairView.getBitmap())
        }
        mProgressDialog = ProgressDialog(this)
        // The progress dialog cannot be cancelled by the user; only dismissProgressDialog hides
        // it.
        mProgressDialog.setCancelable(false)

        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)
        // The ad starts loading right away; if it has not finished loading by the time Done is
        // pressed, the save runs with no ad.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object: AdListener(){
            override fun onAdClosed() {
                super.onAdClosed()
                mHairPresenter.onDoneClick(this@HairActivity , mHairView.getBitmap())
            }
        }
    }

    override fun onDestroy() {
        // The presenter is told first, so it can cancel a pending save and dismiss the dialog
        // while the activity is still alive.
        mHairPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Back and the close icon both ask for confirmation; only Exit finishes the activity without a
     * result, and Cancel leaves the editor as it was.
     */
    override fun onBackPressed() {
        val builder =
            AlertDialog.Builder(this)
                .setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit") { _, _ ->
                    finish()
                }.setNegativeButton("Cancel") {dialog, _ ->
                    dialog.cancel()
                }
        val dialog = builder.create()
        dialog.show()
    }

    override fun closeActivity(path: String) {
        // Returns the saved file path under the same extra key that delivered the input image.
        setResult(Activity.RESULT_OK,
            Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }

    override fun showProgressDialog(message: String) {
        // A dialog that is already showing is dismissed first, so a new message replaces the old
        // one instead of stacking.
        if(mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if(mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
