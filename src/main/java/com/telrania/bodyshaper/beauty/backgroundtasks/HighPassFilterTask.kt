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
     * Smooths low-contrast (skin) areas by pulling each pixel toward a box blur, keeping edges
     * where the high-pass is large; range 0..100 sets the strength and 0 returns the input itself.
     * With forWhiteness the result is also brightened toward white. The input is not modified;
     * a null input throws here instead of reaching onProcessingFailed.
     */
    override fun doInBackground(vararg params: Bitmap?): Bitmap {
        val bitmap = params[0]!!
        val strength = (range / 100f).coerceIn(0f, 1f)
        if (strength == 0f) return bitmap

        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Low-pass: separable box blur, horizontal then vertical.
        val radius = maxOf(1, (strength * minOf(width, height) / 100).toInt())
        val temp = IntArray(pixels.size)
        val blur = IntArray(pixels.size)
        blurPass(pixels, temp, height, width, width, 1, radius)
        blurPass(temp, blur, width, height, 1, width, radius)

        // A pixel's high-pass (original - blur) is removed with weight strength, fading out where
        // it is large (an edge) compared to the threshold.
        val threshold = 40f
        val whiten = if (forWhiteness) 0.3f * strength else 0f
        for (i in pixels.indices) {
            val o = pixels[i]
            val b = blur[i]
            val hpR = (o shr 16 and 0xff) - (b shr 16 and 0xff)
            val hpG = (o shr 8 and 0xff) - (b shr 8 and 0xff)
            val hpB = (o and 0xff) - (b and 0xff)
            val edge = (Math.abs(hpR) + Math.abs(hpG) + Math.abs(hpB)) / 3f
            val k = strength * threshold * threshold / (threshold * threshold + edge * edge)
            val r = blend(o shr 16 and 0xff, hpR, k, whiten)
            val g = blend(o shr 8 and 0xff, hpG, k, whiten)
            val bl = blend(o and 0xff, hpB, k, whiten)
            pixels[i] = (o and -0x1000000) or (r shl 16) or (g shl 8) or bl
        }

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    private fun blend(original: Int, highPass: Int, k: Float, whiten: Float): Int {
        val smoothed = original - k * highPass
        return (smoothed + (255 - smoothed) * whiten).toInt().coerceIn(0, 255)
    }

    /**
     * Box blur of the RGB channels along `lines` lines of `length` pixels, with a sliding-window
     * sum; pixels past either end repeat the end pixel.
     */
    private fun blurPass(
        src: IntArray, dst: IntArray, lines: Int, length: Int, lineStep: Int, step: Int, radius: Int
    ) {
        val size = 2 * radius + 1
        for (line in 0 until lines) {
            val base = line * lineStep
            var sumR = 0
            var sumG = 0
            var sumB = 0
            for (i in -radius..radius) {
                val p = src[base + i.coerceIn(0, length - 1) * step]
                sumR += p shr 16 and 0xff
                sumG += p shr 8 and 0xff
                sumB += p and 0xff
            }
            for (i in 0 until length) {
                dst[base + i * step] = (sumR / size shl 16) or (sumG / size shl 8) or (sumB / size)
                val out = src[base + maxOf(i - radius, 0) * step]
                val inc = src[base + minOf(i + radius + 1, length - 1) * step]
                sumR += (inc shr 16 and 0xff) - (out shr 16 and 0xff)
                sumG += (inc shr 8 and 0xff) - (out shr 8 and 0xff)
                sumB += (inc and 0xff) - (out and 0xff)
            }
        }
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
