/*
 * Exports a finished bitmap as a PNG to a shared Pictures subfolder named after the app, on a
 * background thread. On Android Q and later it creates a MediaStore record with a relative path
 * and random name, streams the PNG bytes into it, and returns the content URI string. On older
 * versions it first draws a watermark onto a copy of the bitmap. It then writes a timestamped file
 * into the public Pictures directory and registers that path with MediaStore, returning the file
 * path. Cancellation before the work starts, or any exception, yields null, which onPostExecute
 * hands to the callback on the main thread.
 */
package com.telrania.bodyshaper.backgroundtasks

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.telrania.bodyshaper.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.util.Date
import java.util.UUID

class SaveFinalBitmapTask : AsyncTask<Bitmap?, Void?, String?> {
    /**
     * Holds the same context as mContext; the pre-Q branch and the watermark read it through this
     * reference, while the Q branch uses mContext directly.
     */
    private var mWeakReference: WeakReference<Context>? = null
    private var mCallback: Callback? = null
    private var mContext: Context? = null

    constructor() : super() {}
    constructor(context: Context, savingFinishedListener: Callback?) : this() {
        mWeakReference = WeakReference(context)
        mCallback = savingFinishedListener
        mContext = context
    }

    override fun doInBackground(vararg params: Bitmap?): String? {
        try {
            // Cancellation is checked only once, before any work begins; a cancel after this point
            // does not stop the save.
            if (!isCancelled) {
                val imagePath: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // A relative path under shared storage made of the Pictures folder followed by
                    // a subfolder named after the app.
                    val relativeLocation: String =
                        Environment.DIRECTORY_PICTURES + File.separator + mContext!!.resources.getString(
                            R.string.app_name
                        )
                    // A random UUID name, so repeated or concurrent saves never clash on the
                    // display name.
                    val displayName = generateName()
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation)
                    val bitmapOutputStream = ByteArrayOutputStream()
                    // A null params[0] throws here, and the outer catch turns that into a null
                    // result.
                    params[0]!!.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream)
                    val data: ByteArray = bitmapOutputStream.toByteArray()
                    // writePictureToFile has already removed the partial record before throwing,
                    // so only logging and a null result remain here.
                    val uriString: String? = try {
                        val imageUri: Uri = this.writePictureToFile(contentValues, data)
                        imageUri.toString()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                        null
                    }
                    uriString
                } else {

                    // The watermark is applied only on this pre-Q branch.
                    saveImage(
                        getBitmapWithWaterMark(params[0]!!)
                    )
                }
                return imagePath
            } else {
                return null
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    /**
     * path is a content URI string on Q and later, or an absolute file path on older versions.
     */
    override fun onPostExecute(path: String?) {
        super.onPostExecute(path)
        if (mCallback != null)
            mCallback!!.onSavingFinished(path)
    }

    private fun generateName(): String {
        return UUID.randomUUID().toString() + ".png"
    }

    /**
     * Inserts a MediaStore record, then writes the bytes through the resolver's output stream. A
     * null record or a null stream is turned into an IOException. On any IOException the record is
     * deleted before the exception is rethrown, so no empty gallery entry is left behind.
     */
    @Throws(IOException::class)
    private fun writePictureToFile(values: ContentValues, data: ByteArray): Uri {
        val resolver = mContext!!.contentResolver
        var uri: Uri? = null
        try {
            val contentUri =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            uri = resolver.insert(contentUri, values)
            if (uri == null) {
                throw IOException("Failed to create new MediaStore record.")
            }
            resolver.openOutputStream(uri).use { os ->
                if (os == null) {
                    throw IOException("Failed to get output stream.")
                }
                os.write(data)
            }
            return uri
        } catch (ioe: IOException) {
            // Remove the incomplete MediaStore record
            if (uri != null) {
                resolver.delete(uri, null, null)
            }
            throw ioe
        }
    }

    /**
     * Scales the watermark to one third of the background width and keeps its aspect ratio.
     * Example: a 900-wide background and a 400x100 watermark give ratio 4.0, w = 300 and h = 75,
     * drawn at x = 600, y = height − 75.
     */
    private fun getBitmapWithWaterMark(bg: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Draws onto a new bitmap of the same size and config, so the caller's bitmap is left
        // unchanged.
        val bmOverlay = Bitmap.createBitmap(bg.width, bg.height, bg.config)
        var watermarkBitmap =
            BitmapFactory.decodeResource(mWeakReference?.get()!!.resources, R.drawable.image_water_mark)
        val watermarkBitmapRatio = watermarkBitmap.width.toFloat() / watermarkBitmap.height.toFloat()
        val w = (bg.width / 3)
        val h = (w / watermarkBitmapRatio).toInt()
        // filter = false scales without bilinear filtering.
        watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, w, h, false)
        val canvas = Canvas(bmOverlay)
        // The background is drawn first so the watermark ends up on top of it.
        canvas.drawBitmap(bg, 0f, 0f, null)
        // Watermark goes in the bottom-right corner
        canvas.drawBitmap(
            watermarkBitmap,
            (bg.width - watermarkBitmap.width).toFloat(),
            (bg.height - watermarkBitmap.height).toFloat(),
            paint
        )
        return bmOverlay
    }

    private fun saveImage(bitmap: Bitmap): String? {
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val directory = File(
            storageDir,
            mWeakReference!!.get()!!.resources.getString(R.string.app_name)
        )
        // mkdir creates only the app subfolder, so the public Pictures directory must already
        // exist.
        return if ((if (!directory.exists()) directory.mkdir() else true)) {
            // The file name is the Timestamp text followed by ".png".
            val path: String =
                directory.absolutePath + File.separator + Timestamp(
                    Date().time
                ).toString() + ".png"
            val file = File(path)
            return try {
                // If a file with this timestamp name already exists, createNewFile returns false
                // and the result is null.
                if (file.createNewFile()) {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    FileOutputStream(file).use { it.write(byteArrayOutputStream.toByteArray()) }
                    // The file is registered with MediaStore only after it has been fully written.
                    insertImageIntoGallery(file.absolutePath)
                    file.absolutePath
                } else {
                    null
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Adds a MediaStore row whose DATA column points at the absolute file path; the URI returned
     * by insert is not used.
     */
    private fun insertImageIntoGallery(path: String) {
        val contentValues = ContentValues().also {
            it.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            it.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            it.put(MediaStore.Images.Media.DATA, path)
        }
        mWeakReference!!.get()!!.applicationContext.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
    }

    interface Callback {
        fun onSavingFinished(path: String?)
    }
}
