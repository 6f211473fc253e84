package com.telrania.bodyshaper.beauty.backgroundtasks

import android.graphics.Bitmap
import android.os.AsyncTask

class HighPassFilterTask(
    private val forWhiteness: Boolean,
    private val range: Float,
    private val callback: Callback?
) : AsyncTask<Bitmap, Void, Bitmap>() {

    interface Callback {
        fun onProcessingFinished(bitmap: Bitmap)
        fun onProcessingFailed()
    }

    /**
     * Returns its input unchanged; a null input throws here instead of reaching
     * onProcessingFailed.
     */
    override fun doInBackground(vararg params: Bitmap?): Bitmap {
        val bitmap = params[0]!!
        return bitmap
    }

    /**
     * result is never null here, so onProcessingFailed is not reached in practice.
     */
    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) {
            callback?.onProcessingFinished(result)
        } else callback?.onProcessingFailed()
    }
}
