/*
 * Shows a share screen for one image whose path comes from the launching intent. The screen offers
 * a system chooser share, direct sends to two specific apps, a store link, a grid of other apps
 * and a native ad. onCreate wires the click listeners, then creates SharePresenter, which loads
 * the app list and calls back into setMoreAppsAdapter. onDestroy releases the adapter, the ad
 * loader, the presenter and the rating dialog. Every share route turns the same path into a URI
 * chosen by API level, and a private preference flag decides whether the rating dialog opens on
 * launch.
 */
package com.telrania.bodyshaper.share

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.EXTRA_STREAM
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.ads.LoadNativeAds
import com.telrania.bodyshaper.baseadapter.RvMoreAppsAdapter
import com.telrania.bodyshaper.baseutils.NetworkUtils
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent

import kotlinx.android.synthetic.main.activity_share.*

import java.io.File

class ShareActivity : AppCompatActivity(),SharePresenter.View {
    /**
     * Image path from the intent extra. When it is null the generic share does nothing, and on API
     * 29 and up it is parsed as a URI string rather than used as a file path.
     */
    private var mPath: String? = null
    private var mLoadNativeAds: LoadNativeAds? = null
    private lateinit var mRvMoreApps: RecyclerView

    private lateinit var mSharePresenter: SharePresenter
    private lateinit var mNetworkUtils: NetworkUtils

    /**
     * Held in a field so onDestroy can dismiss it if it is still showing.
     */
    private var ratingDialog: Dialog?  = null
    /**
     * Activity-private preferences holding the "count" flag, where 0 or absent means the rating
     * dialog has not been answered yet.
     */
    private var sharedPreferences: SharedPreferences?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_share)
        mPath = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
        iv_more.startAnimation(animation)

        sharedPreferences = getPreferences(Context.MODE_PRIVATE)

        // The dialog keeps appearing on each launch until one of its two actions calls
        // editSharedPreferences, which stores 1.
        if(sharedPreferences != null && sharedPreferences!!.getInt("count",0) == 0){
            showRatingDialog()
        }

        ll_facebook.setOnClickListener {
            // mNetworkUtils is assigned further down in onCreate, but click listeners only fire
            // after onCreate returns, so it is initialized by then.
            if(mNetworkUtils.isNetworkAvailable(this)){
                shareImageWithFacebook()
            } else{
                showPopUp("please enable internet")
            }
        }

        ll_instagram.setOnClickListener {
            if(mNetworkUtils.isNetworkAvailable(this)){
                shareImageWithInstagram()
            } else{
                showPopUp("please enable internet")
            }
        }


        ll_share.setOnClickListener {
            if (mPath != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/png"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Made with Android App - " + resources.getString(R.string.app_name) + " ... "
                )
                // Three URI forms: on API 29+ mPath is parsed as-is; on API 24–28 the file is
                // wrapped by FileProvider under authority packageName + ".provider", which must
                // match a declared provider; below 24 a plain file: URI is built.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (mPath != null) {
                        try {
                            shareIntent.putExtra(EXTRA_STREAM, Uri.parse(mPath))
                            startActivity(Intent.createChooser(shareIntent, "Share image by..."))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        val uri =
                            FileProvider.getUriForFile(
                                this,
                                packageName + ".provider",
                                File(mPath)
                            )
                        shareIntent.putExtra(EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(shareIntent, "Share image by..."))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Only this branch tells the user about a failure; the other two just
                        // print the stack trace.
                        Toast.makeText(this, "Unable to Share!", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    try {
                        val uri = Uri.parse("file:" + File(mPath))
                        shareIntent.putExtra(EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(shareIntent, "Share image by..."))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        ll_more.setOnClickListener {
            if(mNetworkUtils.isNetworkAvailable(this)){
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")
                    intent.setPackage("com.android.vending")
                    // If no activity resolves the intent, nothing happens and no message is shown.
                    if(intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                } catch (e: ActivityNotFoundException) {
                    showPopUp("Unable to find play store app")
                }
            } else{
                showPopUp("please enable internet")
            }
        }

        mRvMoreApps = findViewById(R.id.rv_more_apps)
        // Four columns per row in the more-apps grid.
        mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
        // The presenter calls back through SharePresenter.View, so this activity receives the
        // loaded list in setMoreAppsAdapter.
        mSharePresenter = SharePresenter(this)
        mSharePresenter.loadMoreApps()

        mNetworkUtils = NetworkUtils()
        // The ad is only requested when online; otherwise the no-internet label is shown and
        // mLoadNativeAds stays null, which onDestroy checks.
        if(mNetworkUtils.isNetworkAvailable(this)) {
            mLoadNativeAds = LoadNativeAds(
                this,
                ll_native_ad_share,
                resources.getString(R.string.ad_mob_share_native),
                object : LoadNativeAds.NativeListener {
                    override fun onNativeAdLoaded() {

                    }
                })
        } else{
            tv_no_internet.visibility = View.VISIBLE
        }

        // On API 29 and up the two direct-share buttons are hidden, leaving the generic share and
        // the store link.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ll_facebook.visibility = View.GONE
            ll_instagram.visibility = View.GONE
        } else{
            ll_instagram.visibility = View.VISIBLE
            ll_facebook.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter drops the RecyclerView's reference to it and to its click
        // listener, which calls back into this activity.
        mRvMoreApps.adapter = null
        if (mLoadNativeAds != null) {
            mLoadNativeAds!!.destroyAds()
        }
        // Lets the presenter tear down its pending more-apps request.
        mSharePresenter.onDestroy()
        ratingDialog?.dismiss()
    }

    /**
     * Back press asks for confirmation; only the Exit button finishes the activity, and Cancel
     * keeps the screen.
     */
    override fun onBackPressed() {
        val alertDialogBuilder =
            AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!").setCancelable(false)
            .setPositiveButton("Exit") { _: DialogInterface?, _: Int ->
                finish()
            }
            .setNegativeButton("Cancel") { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Called by the presenter with a non-null model; tapping an item opens the store page for that
     * item's package name.
     */
    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {
        mRvMoreApps.adapter = RvMoreAppsAdapter(
            this,
            layoutInflater,
            moreAppsModel,
            R.layout.item_rv_more_apps_preview,
            false,
            object : RvMoreAppsAdapter.OnClickListener {
                override fun onClick(packageName: String) {
                    openPlayStore(packageName)
                }
            }
        )
    }

    private fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Non-cancelable dialog with two actions. Each stores the answered flag, then sends a
     * plain-text email intent or opens this app's store page, and finally dismisses the dialog.
     */
    private fun showRatingDialog(){
        ratingDialog = Dialog(this)
        ratingDialog?.setContentView(R.layout.dialog_rating)
        ratingDialog?.setCancelable(false)
        ratingDialog?.show()

        ratingDialog?.findViewById<TextView>(R.id.tv_suggestions)?.setOnClickListener {
            editSharedPreferences()

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("suggestions@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "${resources.getString(R.string.app_name)} Suggestions")
            startActivity(intent)

            ratingDialog?.dismiss()
        }

        ratingDialog?.findViewById<TextView>(R.id.tv_rating)?.setOnClickListener {
            editSharedPreferences()

            val appPackageName = this@ShareActivity.packageName
            openPlayStore(appPackageName)

            ratingDialog?.dismiss()
        }
    }

    /**
     * Writes count = 1 with apply, which saves asynchronously; the check in onCreate reads it on
     * the next launch.
     */
    private fun editSharedPreferences(){
        val editor = sharedPreferences?.edit()
        editor?.putInt("count",1)
        editor?.apply()
    }

    /**
     * Checks the target package with appInstalledOrNot, then builds a send intent pinned to that
     * package with setPackage. It uses the same API-level URI rules as the generic share. The
     * inner catch takes any Exception, including a FileProvider failure for a path outside its
     * configured roots, and shows a toast.
     */
    private fun shareImageWithInstagram() {
        // Create the new Intent using the 'Send' action.
        if(appInstalledOrNot("com.instagram.android")) {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/png"
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        shareIntent.putExtra(EXTRA_STREAM, Uri.parse(mPath))
                        shareIntent.setPackage("com.instagram.android")
                        startActivity(shareIntent)
                    } else {
                        shareIntent.putExtra(
                            EXTRA_STREAM,
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                this, packageName + ".provider",
                                File(mPath)
                            )
                            else
                                Uri.fromFile(File(mPath))
                        )
                        shareIntent.setPackage("com.instagram.android")
                        startActivity(shareIntent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showPopUp("Unable to share!")
                }
            } catch (e: ActivityNotFoundException) {
                showPopUp("Unable to share!")
            }
        } else{
            showPopUp("Instagram app not available")
        }
    }

    /**
     * Proceeds only if the target package is installed and enabled and mPath is non-null. On every
     * API level the intent must resolve before anything is sent.
     */
    private fun shareImageWithFacebook() {
        if (isApplicationInstalledAndEnabled("com.facebook.katana") && mPath != null) {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/jpeg"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        shareIntent.putExtra(EXTRA_STREAM, Uri.parse(mPath))
                        shareIntent.setPackage("com.facebook.katana")
                        if (shareIntent.resolveActivity(packageManager) != null) {
                            // The photo is first posted through the SDK, and then the app's own
                            // share screen is opened with the same image.
                            sharePhotoToFacebook()
                            startActivity(shareIntent)
                        } else {
                            Toast.makeText(this, "Facebook app not available", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    shareIntent.putExtra(
                        EXTRA_STREAM,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                            this, packageName + ".provider",
                            File(mPath)
                        )
                        else
                            Uri.fromFile(File(mPath))
                    )
                    shareIntent.setPackage("com.facebook.katana")
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        sharePhotoToFacebook()
                        startActivity(shareIntent)
                    } else {
                        Toast.makeText(this, "Facebook app not available", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show()
            }
        } else{
            showPopUp("Facebook app not available")
        }
    }

    /**
     * Decodes the file at mPath into a bitmap, wraps it as a single-photo SharePhotoContent with a
     * fixed caption, and hands it to ShareApi with no result callback.
     */
    private fun sharePhotoToFacebook(){
        val image = BitmapFactory.decodeFile(mPath)
        val photo = SharePhoto.Builder()
            .setBitmap(image)
            .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
            .build()

        val content = SharePhotoContent.Builder()
            .addPhoto(photo)
            .build()

        ShareApi.share(content, null)
    }

    /**
     * Linear scan of every installed application; it returns true only for an exact package-name
     * match whose enabled flag is set, so a null name never matches.
     */
    private fun isApplicationInstalledAndEnabled(packageName: String?): Boolean {
        val pm = packageManager
        val appsList = pm.getInstalledApplications(0)
        for (app in appsList) {
            if (app.packageName == packageName && app.enabled) return true
        }
        return false
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, giving
     * false; any other exception also yields false.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        try {
            val pm = packageManager
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Store details page pinned to the store app's package; if that app is missing, startActivity
     * throws ActivityNotFoundException and a toast is shown instead.
     */
    private fun openPlayStore(packageName: String){
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showPopUp("Unable to find play store app")
        }
    }
}
