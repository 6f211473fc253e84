/*
 * Lets the user choose a photo, either from the gallery through the ImagePicker library or by
 * taking one with the system camera app, then hands its file path to StartActivity and closes.
 * Each button checks its permission first and, if it is missing, requests it;
 * onRequestPermissionsResult then resumes the same action once the permission is granted. For the
 * camera, createImageFile records the target path in mImageFilePath before launch, and
 * onSaveInstanceState and onCreate carry that path across recreation so onActivityResult can still
 * find the photo. A native ad loads into the page and hides the splash image once it appears.
 */
package com.telrania.bodyshaper.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.ads.LoadNativeAds
import com.telrania.bodyshaper.start.StartActivity
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PreviewActivity : AppCompatActivity() {
    private var mLoadNativeAds: LoadNativeAds? = null
    /**
     * Absolute path of the file the camera app writes to; it is set by createImageFile and read
     * when the camera result arrives.
     */
    private var mImageFilePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // The camera's photo file, when this screen was recreated while the camera app was open.
        mImageFilePath = savedInstanceState?.getString(KEY_IMAGE_FILE_PATH)
        findViewById<FloatingActionButton>(R.id.fab_camera).setOnClickListener {
            if (isPermissionsGranted(arrayOf(Manifest.permission.CAMERA))) {
                openCameraIntent()
            } else {
                requestForPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
            }
        }
        findViewById<FloatingActionButton>(R.id.fab_gallery).setOnClickListener {
            if (isPermissionsGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                openGallery()
            } else {
                requestForPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE_READ_PERMISSION)
            }
        }
        // The splash image is hidden only after an ad loads; if no ad loads, it stays visible.
        mLoadNativeAds = LoadNativeAds(this,findViewById(R.id.ll_native_ad),this.resources.getString(R.string.ad_mob_first_native),object : LoadNativeAds.NativeListener {
            override fun onNativeAdLoaded() {
                findViewById<ImageView>(R.id.iv_splash_screen).setVisibility(
                    View.GONE
                )
            }
        })
        // From Android 10 (Q) on, the ll_camera layout is hidden, so only the gallery is offered
        // there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            findViewById<LinearLayout>(R.id.ll_camera).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_camera).setVisibility(View.VISIBLE)
        }
    }

    override fun onDestroy() {
        mLoadNativeAds?.destroyAds()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_IMAGE_FILE_PATH, mImageFilePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null image from getFirstImageOrNull throws on .path and is caught, so it shows the
        // same toast as an unsupported file.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                val image = ImagePicker.getFirstImageOrNull(data)
                if (isImageSupported(image.path)) {
                    openActivity(image.path)
                } else {
                    showPopUp("Unsupported image")
                }
            } catch (exception: Exception) {
                showPopUp("Unsupported image")
            }
        }
        // The photo's location comes from mImageFilePath, which was set before launch, not from
        // data.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            mImageFilePath?.let {
                openActivity(it)
            }
        }
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is checked; an empty
     * result or a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_READ_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                }
            }
            REQUEST_CODE_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent()
                }
            }
        }
    }

    private fun openActivity(imagePath: String) {
        // Because of finish, pressing back in StartActivity does not return to this screen.
        startActivity(Intent(this, StartActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", imagePath))
        finish()
    }

    private fun openGallery() {
        // Folder browsing is on, the picker's own camera tile is off, and selection is single, so
        // a result holds at most one image.
        ImagePicker.create(this).folderMode(true).showCamera(false).theme(R.style.AppTheme).single().start()
    }

    private fun showPopUp(message: String) =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE; if the file cannot be created, a
     * toast is shown and the camera is not started.
     */
    private fun openCameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            var file: File? = null
            try {
                file = createImageFile()
            } catch (ex: IOException) {
                showPopUp("Failed to launch camera")
            }
            if (file != null) {
                // The file is shared as a content URI under the authority packageName plus
                // ".provider"; getUriForFile throws if no provider with that authority covers this
                // directory.
                val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA)
            }
        }
    }

    private fun createImageFile(): File {
        // The timestamp prefix, together with the random part that createTempFile adds before
        // ".jpg", keeps each new file name distinct.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_${timeStamp}_"
        val imageFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        // Recorded here because the camera result is read from this path once the camera returns.
        mImageFilePath = imageFile.absolutePath
        return imageFile
    }

    private fun isImageSupported(path: String): Boolean {
        // Image is gif
        if (path.substring(path.length - 3).equals("gif", ignoreCase = true)) {
            return false
        }
        // Image is corrupted
        val options = BitmapFactory.Options()
        // The default Options decode the whole bitmap only to learn its size; outWidth and
        // outHeight stay at -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false
        }
        return true
    }

    /**
     * Returns true only when every permission in the array is granted; an empty array gives true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {

            if (ActivityCompat.checkSelfPermission(this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this,
            permissions, requestCode
        )
    }

    /**
     * These request codes keep the camera result and the two permission results apart in
     * onActivityResult and onRequestPermissionsResult.
     */
    companion object {
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2
        private const val REQUEST_CODE_OPEN_CAMERA = 1
        private const val KEY_IMAGE_FILE_PATH = "image_file_path"
    }
}
