/*
 * Saves a bitmap as a PNG in a subfolder of the app's internal files directory on a background
 * thread. The path of the last saved file for that slot is kept in shared preferences, so later
 * saves overwrite the same file instead of adding new ones. The three-argument constructor reads
 * the stored path once. doInBackground then either overwrites that file or creates a timestamped
 * one and records its path. onPostExecute passes the path, or null on failure, to the callback.
 * Only that constructor sets the context and preferences that doInBackground reads.
 */
package com.telrania.bodyshaper.backgroundtasks

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.AsyncTask
import com.telrania.bodyshaper.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.util.Date

class SaveBitmapTask : AsyncTask<Bitmap, Void, String> {

    /**
     * Names the subfolder under filesDir and also picks the preference key; any value other than
     * DIR_MAIN, including DIR_OTHER, uses the secondary key.
     */
    private var mDir = DIR_MAIN
    private var mCallback: Callback? = null
    private lateinit var mWeakReference: WeakReference<Context>
    private lateinit var mSharedPreferences: SharedPreferences
    /**
     * Absolute path recorded by an earlier save for this slot, or null if none; it is read once at
     * construction and not refreshed while the task runs.
     */
    private var mPath: String? = null

    constructor():super()

    constructor(context: Context, dir: String, callback: Callback) : this() {
        mWeakReference = WeakReference(context)
        mCallback = callback
        mDir = dir
        mSharedPreferences =
            mWeakReference.get()!!.getSharedPreferences(
                mWeakReference.get()!!.resources.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE
            )
        // Only DIR_MAIN reads the main-bitmap key. Every other dir value shares the secondary key.
        if (dir == DIR_MAIN) {
            mPath =
                mSharedPreferences.getString(
                    mWeakReference.get()!!
                        .resources.getString(R.string.internal_storage_path_key_for_main_bitmap),
                    null
                )
        } else {
            mPath =
                mSharedPreferences.getString(
                    mWeakReference.get()!!
                        .resources.getString(R.string.internal_storage_path_key_for_secondary_bitmap),
                    null
                )
        }
    }

    /**
     * Only params[0] is saved; the result is the absolute path written, or null.
     */
    override fun doInBackground(vararg params: Bitmap?): String? {
        val directory = File(mWeakReference.get()!!.filesDir, mDir)
        try {
            // If the folder is missing and mkdirs fails, the whole branch is skipped and the task
            // returns null.
            if ((if (!directory.exists()) directory.mkdirs() else true)) {
                // Overwrite the previously saved file if it still exists, otherwise create a new one
                return if(mPath==null){
                    createFile(directory, params[0])
                }else{
                    val file = File(mPath!!)
                    if(file.exists()){
                        saveFile(file, params[0])
                        // The stored path is left unchanged here because the same file was reused.
                        file.absolutePath
                    }else{
                        createFile(directory, params[0])
                    }
                }
            }
        } catch (e: IOException) {
        } catch (e: SecurityException) {
        }
        // Reached when the folder can't be made or an IOException or SecurityException was thrown
        // during the save.
        return null
    }

    /**
     * Runs on the main thread, so the callback can touch UI; it receives null for every failure
     * path above.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (mCallback != null) {
            mCallback!!.onSavingFinished(result)
        }
    }

    /**
     * Builds the name from java.sql.Timestamp's text plus "Image.png"; if a file with that name
     * already exists, createNewFile returns false and null is returned without recording anything.
     */
    private fun createFile(directory: File, bitmap: Bitmap?): String? {
        val date = Date()
        val timestamp = Timestamp(date.time)
        val file = File(directory.absolutePath + File.separator + timestamp.toString() + "Image.png")
        return if (file.createNewFile()) {
            // The path is stored only after the write succeeds; if saveFile throws, savePath is
            // not reached.
            saveFile(file, bitmap)
            savePath(file.absolutePath)
            file.absolutePath
        } else {
            null
        }
    }

    /**
     * Writes under the same key the constructor read, chosen by mDir, so the next task for this
     * slot finds this file.
     */
    private fun savePath(path: String){
        mSharedPreferences.edit().also {
            if(mDir == DIR_MAIN){
                it.putString(mWeakReference.get()!!
                    .resources.getString(R.string.internal_storage_path_key_for_main_bitmap), path)
            }else {
                it.putString(
                    mWeakReference.get()!!
                        .resources.getString(R.string.internal_storage_path_key_for_secondary_bitmap), path)
            }
            it.apply()
        }
    }

    /**
     * A null bitmap writes nothing, so a newly created file stays empty. The PNG is built in
     * memory first, then FileOutputStream truncates and replaces any old content, and use closes
     * the stream even on error.
     */
    private fun saveFile(file: File, bitmap: Bitmap?) {
        bitmap?.let {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            FileOutputStream(file).use { it.write(byteArrayOutputStream.toByteArray()) }
        }
    }

    interface Callback {
        fun onSavingFinished(path: String?)
    }

    companion object {
        const val DIR_MAIN = "main"
        const val DIR_OTHER = "other"
    }
}
