/*
 * Runs the main screen for one photo. The screen shows the image, lets the user open editor
 * screens or replace the photo, and saves the result through StartPresenter. Two bottom sheets,
 * the editor sheet and the pick-image sheet, are toggled from the bottom bar, and opening one
 * collapses the other. The shared state is mPath, the current image file. Each editor screen gets
 * it as an extra and is started for result, and the path that comes back replaces mPath and the
 * shown bitmap. New photos from the camera or gallery are resized in setImage and handed to the
 * presenter, while the StartView methods implemented here update mPath, the preview and the
 * sheets.
 */
package com.telrania.bodyshaper.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.BitmapResizer
import com.telrania.bodyshaper.baseutils.NetworkUtils
import com.telrania.bodyshaper.baseutils.SizeUtils
import com.telrania.bodyshaper.beauty.BeautyActivity
import com.telrania.bodyshaper.dialogs.ProgressDialog
import com.telrania.bodyshaper.editor.body.breast.BreastActivity
import com.telrania.bodyshaper.editor.body.eyesandlips.LipsOrEyesActivity
import com.telrania.bodyshaper.editor.body.height.HeightActivity
import com.telrania.bodyshaper.editor.body.hip.HipActivity
import com.telrania.bodyshaper.editor.body.waist.WaistActivity
import com.telrania.bodyshaper.hair.HairActivity
import com.telrania.bodyshaper.share.ShareActivity
import com.telrania.bodyshaper.stickers.StickersActivity
import com.telrania.bodyshaper.styles.StylesActivity
import com.telrania.bodyshaper.text.TextActivity
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements StartView, and the presenter it owns is built with this activity as its view.
 */
class StartActivity : AppCompatActivity(), StartView {

    /**
     * Editor sheet behavior. The bar taps, the back key and every editor launch expand or collapse
     * this sheet.
     */
    private lateinit var mBottomSheetBehaviorEditor: BottomSheetBehavior<LinearLayout>
    /**
     * Pick-image sheet behavior. It holds the camera, gallery and cancel items.
     */
    private lateinit var mBottomSheetBehaviorPickImage: BottomSheetBehavior<LinearLayout>
    private lateinit var mLlBsEditor: LinearLayout
    private lateinit var mLlBsPickImage: LinearLayout
    private lateinit var mLlEditor: LinearLayout
    private lateinit var mLlChangePhoto: LinearLayout
    private lateinit var mIvEditor: ImageView
    private lateinit var mIvChangePhoto: ImageView
    private lateinit var mTvEditor: TextView
    private lateinit var mTvChangePhoto: TextView
    /**
     * Highlight colours are read from resources in onCreate before the first call to
     * changeClickedViewColor, so the bar is never tinted with the default 0.
     */
    private var mFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Created during construction, before onCreate runs. It is told to clean up in onDestroy.
     */
    private val mStartPresenter = StartPresenter(this)
    /**
     * Set by createImageFile just before the camera is launched, and read back when the camera
     * result arrives.
     */
    private var mImageFilePath: String? = null
    private lateinit var mNetworkUtils: NetworkUtils
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Path of the image currently being edited. A null value means there is nothing to save and
     * nothing to pass to an editor.
     */
    private var mPath: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)
        mLlBsEditor = findViewById(R.id.ll_bs_editor)
        mLlBsPickImage = findViewById(R.id.ll_bs_pick_image)
        mBottomSheetBehaviorEditor = BottomSheetBehavior.from(mLlBsEditor)
        mBottomSheetBehaviorPickImage = BottomSheetBehavior.from(mLlBsPickImage)
        mLlEditor = findViewById(R.id.ll_editor)
        mLlChangePhoto = findViewById(R.id.ll_change_photo)
        mIvEditor = findViewById(R.id.iv_editor)
        mIvChangePhoto = findViewById(R.id.iv_change_photo)
        mTvEditor = findViewById(R.id.tv_editor)
        mTvChangePhoto = findViewById(R.id.tv_change_photo)

        // Editor tab: highlights itself and toggles the editor sheet. It always collapses the
        // pick-image sheet so that only one sheet is open at a time.
        mLlEditor.setOnClickListener {
            changeClickedViewColor(0)
            if (mBottomSheetBehaviorEditor.state != BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            if (mBottomSheetBehaviorPickImage.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Change-photo tab mirrors the editor tab: it toggles the pick-image sheet and collapses
        // the editor sheet.
        mLlChangePhoto.setOnClickListener {
            changeClickedViewColor(1)
            if (mBottomSheetBehaviorPickImage.state != BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {

                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        //sets Listeners for each items in editor bottom sheet
        implementEditorBottomSheetItemsClickListeners()

        //sets Listeners for each items in PickImage bottom sheet
        implementChangePhotoBottomSheetItemsClickListeners()

        // The back arrow goes through onBackPressed, so sheets close first and the exit
        // confirmation still applies.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {

            if(mPath!=null) {

                // With an ad ready, saving waits until the ad is closed (see onAdClosed).
                // Otherwise it saves at once. Either way the bitmap is decoded again from the file
                // at mPath.
                if(mInterstitialAd.isLoaded) {

                    mInterstitialAd.show()

                }else {

                    // decodeFile returns null when the file cannot be decoded, and that null is
                    // passed on as is.
                    mStartPresenter.onSaveClick(this, BitmapFactory.decodeFile(mPath!!))

                }

            }else {

                showPopUp("Failed to save image..")

            }

        }

        mNetworkUtils = NetworkUtils()

        mProgressDialog = ProgressDialog(this)

        mProgressDialog.setCancelable(false)

        // The starting image must come in under EXTRA_IMAGE_PATH. Without it the activity
        // finishes, but the rest of onCreate still runs.
        mPath = intent.getStringExtra(EXTRA_IMAGE_PATH)

        if(mPath!=null) {

            setImage(mPath!!)

        }else
            finish()

        // Starts with the editor tab highlighted.
        changeClickedViewColor(0)

        // The interstitial is created and begins loading at once, so a Save tap later finds it
        // loaded or not. onAdClosed saves from the current mPath.
        mInterstitialAd = InterstitialAd(applicationContext)

        mInterstitialAd.adUnitId = resources.getString(R.string.ad_mob_full)

        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object :AdListener() {

            override fun onAdClosed() {

                super.onAdClosed()

                mStartPresenter.onSaveClick(this@StartActivity, BitmapFactory.decodeFile(mPath!!))

            }

        }

    }
    override fun onDestroy() {
        mStartPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Back closes the pick-image sheet first, then the editor sheet. Only with both closed does it
     * leave: at once when no image exists, otherwise after an exit confirmation.
     */
    override fun onBackPressed() {
        if (mBottomSheetBehaviorPickImage.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
        } else if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            if(mPath==null) {
                finish()
            }else {
                AlertDialog.Builder(this@StartActivity)
                    .setTitle("Are you sure want to exit?")
                    .setMessage("All of the changes will lost..!")
                    .setCancelable(false)
                    .setPositiveButton("Exit") { dialog, which ->
                        finish()
                    }
                    .setNegativeButton("Cancel") { dialog, which ->
                        dialog.cancel()
                    }.create().show()
            }
        }
    }

    /**
     * The picker, camera and editor results are checked one after another, not as alternatives, so
     * each branch tests its own request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                // A null image makes image.path throw, and that lands in the catch below as
                // "Unsupported image".
                val image = ImagePicker.getFirstImageOrNull(data)
                if(isImageSupported(image.path)) {
                    setImage(image.path)
                } else {
                    showPopUp("Unsupported image")
                }
            } catch (e: Exception) {
                showPopUp("Unsupported image")
            }
        }
        // The camera writes into the file made by createImageFile, so its stored path is loaded
        // rather than anything in data.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            if (mImageFilePath != null) {
                setImage(mImageFilePath!!)
            }
        } else if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == Activity.RESULT_CANCELED && mBottomSheetBehaviorPickImage.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Editor screens send back their output path under the same extra key. The preview is
        // decoded straight from that file without going through setImage. A result lacking the
        // extra leaves mPath null, so Save then shows the failure toast.
        if(requestCode == REQUEST_CODE_OPEN_ACTIVITY && resultCode==Activity.RESULT_OK) {

            if(data!=null) {

                mPath = data.getStringExtra(EXTRA_IMAGE_PATH)

                if(mPath!=null)
                    findViewById<ImageView>(R.id.iv_main).setImageBitmap(BitmapFactory.decodeFile(mPath!!))
            }

        }

    }

    /**
     * Each request asks for one permission, so only the first grant result is checked. A denial
     * does nothing further.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent()
            }
            REQUEST_CODE_READ_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }

    /**
     * Any dialog already showing is dismissed first so the new message replaces the old one.
     */
    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    override fun showPopUp(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Adopts path as the current image and shows it decoded at its stored size. It then swaps the
     * sheets so that picking ends with the editor sheet open.
     */
    override fun showHiddenViews(path: String) {

        this.mPath = path

        findViewById<ImageView>(R.id.iv_main).setImageBitmap(BitmapFactory.decodeFile(path))

        // hide change photo bottom sheet
        mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED

        // show editor photo bottom sheet
        if (mBottomSheetBehaviorEditor.state != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * This activity finishes after starting ShareActivity, so going back from sharing does not
     * return to this screen.
     */
    override fun openShareActivity(path: String) {

        startActivity(Intent(this,ShareActivity::class.java).putExtra(
            EXTRA_IMAGE_PATH,path))
        finish()

    }


    /**
     * 0 highlights the editor tab. Any other value highlights the change-photo tab.
     */
    private fun changeClickedViewColor(viewPosition: Int) {
        if (viewPosition == 0) {
            mIvEditor.setColorFilter(mFocusedColor)
            mTvEditor.setTextColor(mFocusedColor)
            mIvChangePhoto.setColorFilter(mDeFocusedColor)
            mTvChangePhoto.setTextColor(mDeFocusedColor)
        } else {
            mIvChangePhoto.setColorFilter(mFocusedColor)
            mTvChangePhoto.setTextColor(mFocusedColor)
            mIvEditor.setColorFilter(mDeFocusedColor)
            mTvEditor.setTextColor(mDeFocusedColor)
        }
    }

    /**
     * Every editor item starts its screen for result with REQUEST_CODE_OPEN_ACTIVITY, so the
     * edited path comes back through onActivityResult.
     */
    private fun implementEditorBottomSheetItemsClickListeners() {
        findViewById<ImageView>(R.id.iv_bs_editor_hide).setOnClickListener {
            if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }


        findViewById<LinearLayout>(R.id.ll_waist).setOnClickListener {

            openActivity(WaistActivity::class.java)

        }

        findViewById<LinearLayout>(R.id.ll_hip).setOnClickListener {

            openActivity(HipActivity::class.java)

        }

        findViewById<LinearLayout>(R.id.ll_breast).setOnClickListener {

            openActivity(BreastActivity::class.java)

        }

        findViewById<LinearLayout>(R.id.ll_height).setOnClickListener {

            openActivity(HeightActivity::class.java)

        }

        // Eyes and lips share LipsOrEyesActivity and are told apart only by the EXTRA_AUTO_MODE
        // value.
        findViewById<LinearLayout>(R.id.ll_eyes).setOnClickListener {

            startActivityForResult(Intent(this,LipsOrEyesActivity::class.java)
                .putExtra(EXTRA_IMAGE_PATH,mPath!!)
                .putExtra(LipsOrEyesActivity.EXTRA_AUTO_MODE, LipsOrEyesActivity.MODE_EYES), REQUEST_CODE_OPEN_ACTIVITY)

            if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        findViewById<LinearLayout>(R.id.ll_lips).setOnClickListener {

            startActivityForResult(Intent(this,LipsOrEyesActivity::class.java)
                .putExtra(EXTRA_IMAGE_PATH,mPath!!)
                .putExtra(LipsOrEyesActivity.EXTRA_AUTO_MODE, LipsOrEyesActivity.MODE_LIPS), REQUEST_CODE_OPEN_ACTIVITY)

            if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        findViewById<LinearLayout>(R.id.ll_beauty).setOnClickListener {

            openActivity(BeautyActivity::class.java)

        }

        findViewById<LinearLayout>(R.id.ll_hair_color).setOnClickListener {

            openActivity(HairActivity::class.java)

        }

        findViewById<LinearLayout>(R.id.ll_styles).setOnClickListener {

            openActivity(StylesActivity::class.java)

        }

        // Stickers and overlays share StickersActivity and differ only in the mode string. Either
        // opens only when NetworkUtils reports a connection. Otherwise a toast appears and the
        // sheet stays open.
        findViewById<LinearLayout>(R.id.ll_stickers).setOnClickListener {

            if (mNetworkUtils.isNetworkAvailable(this)) {

                startActivityForResult(Intent(this,StickersActivity::class.java)
                    .putExtra(EXTRA_IMAGE_PATH,mPath!!)
                    .putExtra("android.intent.extra.AUTO_MODE","stickers"), REQUEST_CODE_OPEN_ACTIVITY)

                if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
                }

            } else {
                showPopUp("please enable internet for stickers")
            }

        }

        findViewById<LinearLayout>(R.id.ll_overlays).setOnClickListener {

            if (mNetworkUtils.isNetworkAvailable(this)) {

                startActivityForResult(Intent(this,StickersActivity::class.java)
                    .putExtra(EXTRA_IMAGE_PATH,mPath!!)
                    .putExtra("android.intent.extra.AUTO_MODE","overlays"), REQUEST_CODE_OPEN_ACTIVITY)

                if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
                }

            } else {
                showPopUp("please enable internet for overlays")
            }

        }

        findViewById<LinearLayout>(R.id.ll_text).setOnClickListener {

            openActivity(TextActivity::class.java)

        }
    }

    /**
     * Opens editor screen c with the current path for result, then collapses the editor sheet. The
     * !! means it must only run while mPath is set.
     */
    private fun <T> openActivity(c:Class<T>) {

        startActivityForResult(Intent(this, c)
            .putExtra(EXTRA_IMAGE_PATH, mPath!!), REQUEST_CODE_OPEN_ACTIVITY)

        if (mBottomSheetBehaviorEditor.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehaviorEditor.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }



    /**
     * Camera and gallery items check their permission first. If it is missing, they request it,
     * and onRequestPermissionsResult opens the source once it is granted.
     */
    private fun implementChangePhotoBottomSheetItemsClickListeners() {
        findViewById<ImageView>(R.id.iv_bs_picker_hide).setOnClickListener {
            if (mBottomSheetBehaviorPickImage.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            if (isPermissionsGranted(arrayOf(Manifest.permission.CAMERA))) {
                openCameraIntent()
            } else {
                requestForPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
            }
        }

        findViewById<TextView>(R.id.tv_gallery).setOnClickListener {
            if (isPermissionsGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                openGallery()
            } else {
                requestForPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_READ_PERMISSION)
            }
        }

        // Unlike the hide icon, cancel sets the collapsed state without checking the current one.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mBottomSheetBehaviorPickImage.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Single-image picker with folders shown and no camera tile. Its result is recognised in
     * onActivityResult by ImagePicker.shouldHandle.
     */
    private fun openGallery() {
        ImagePicker.create(this)
                .folderMode(true)
                .showCamera(false)
                .theme(R.style.AppTheme)
                .single()
                .start()
    }


    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. Otherwise it creates the target
     * file first and passes it as a FileProvider content URI. The "$packageName.provider"
     * authority has to match a provider the app declares.
     */
    private fun openCameraIntent()  {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            try {
                val photoFile: File = createImageFile()
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "$packageName.provider",  photoFile))
                startActivityForResult(takePictureIntent, REQUEST_CODE_OPEN_CAMERA)
            } catch (e: IOException) {
                showPopUp("Failed to launch camera")
            } catch (e: SecurityException) {
                showPopUp("Failed to launch camera")
            }
        }
    }

    /**
     * Creates an empty, uniquely named jpg and records its path in mImageFilePath as a side
     * effect.
     */
    @Throws(IOException::class, SecurityException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        // If this returns null, File.createTempFile falls back to the system temporary directory.
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts generated characters between the timestamped prefix and ".jpg",
        // so two captures within the same second still get distinct files.
        val image: File = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        )
        mImageFilePath = image.absolutePath
        return image
    }

    /**
     * Takes the last three characters as the extension, so "a.GIF" gives "GIF" and is rejected,
     * while ".jpeg" gives "peg" and goes on. A path shorter than three characters throws here,
     * which onActivityResult catches.
     */
    private fun isImageSupported(path: String): Boolean {
        val extension = path.substring(path.length - 3)
        if (extension.equals("gif", ignoreCase = true)) {
            return false
        }
        // A bounds-only decode reads the header and fills outWidth and outHeight without
        // allocating pixels. Both stay non-positive when the file cannot be decoded, and the image
        // counts as supported only when both are above zero.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return !(options.outWidth <= 0 || options.outHeight <= 0)
    }

    /**
     * Returns false at the first permission not granted. An empty array yields true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (i in permissions.indices) {
            if (ActivityCompat.checkSelfPermission(this,
                            permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.
                requestPermissions(this, permissions, requestCode)
    }

    /**
     * Fits the image into the full screen width and the screen height minus two and a half toolbar
     * heights. For example, a toolbar of 168 px on a 2280 px screen gives 252 + 168 = 420, so the
     * height limit is 1860. The resized bitmap goes to the presenter.
     */
    private fun setImage(path: String) {
        val toolBarHeight = SizeUtils.getActionBarHeight(this)
        mStartPresenter.onImageSelected(this, BitmapResizer().resizeBitmap(path,
            resources.displayMetrics.widthPixels,
                    (resources.displayMetrics.heightPixels - ((toolBarHeight*1.5f).toInt()+toolBarHeight))))
    }
    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
     * the sources apart. EXTRA_IMAGE_PATH is public and is the key for paths both sent to and
     * returned from other screens.
     */
    companion object {
        private const val REQUEST_CODE_OPEN_CAMERA = 1
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val REQUEST_CODE_OPEN_ACTIVITY = 4
        const val EXTRA_IMAGE_PATH = "android.intent.extra.IMAGE_PATH"
    }
}
