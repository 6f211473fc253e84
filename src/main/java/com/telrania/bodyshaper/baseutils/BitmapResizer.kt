/*
 * Produces a Bitmap scaled to fit a target width and height, starting from a resource, a file path
 * or an existing bitmap. Each public overload stores the target in mTargetWidth and mTargetHeight
 * before anything else, because the private decode and resize steps read those fields instead of
 * taking parameters. Resource and file sources are decoded subsampled first, and file images are
 * also rotated by their EXIF orientation. resize then sets mXOffset and mYOffset, which a caller
 * can read after the call.
 */
package com.telrania.bodyshaper.baseutils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log

import androidx.exifinterface.media.ExifInterface

import java.io.IOException

class BitmapResizer {
    /**
     * Captured once, so the time logged in resize is measured from when this instance was created,
     * not from the start of each call.
     */
    private val startTime = System.nanoTime()

    var mTargetWidth: Int = 0
    var mTargetHeight: Int = 0
    var mXOffset: Float = 0f
    var mYOffset: Float = 0f

    fun resizeBitmap(res: Resources, resId: Int, targetWidth: Int, targetHeight: Int): Bitmap {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight
        return resize(
            decodeSampledBitmapFromResource(
                res,
                resId, targetWidth, targetHeight
            )
        )
    }

    fun resizeBitmap(path: String, targetWidth: Int, targetHeight: Int): Bitmap {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight
        // Unlike the resource overload, the path decode calls resize itself, after handling
        // rotation.
        return decodeSampledBitmapFromPath(path)
    }

    fun resizeBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        mTargetWidth = targetWidth
        mTargetHeight = targetHeight

        return resize(bitmap)
    }

    private fun decodeSampledBitmapFromPath(path: String): Bitmap {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        val width = options.outWidth
        val height = options.outHeight

        // Calculate inSampleSize
        options.inSampleSize = Math.max(width / mTargetWidth, height / mTargetHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, options)

        // Only a positive rotation makes the extra rotated copy; 0 covers normal, undefined and
        // unreadable orientations.
        val rotation = getRotation(path)
        return if (rotation > 0) {
            resize(getRotatedBitmap(rotation, bitmap!!))

        } else resize(bitmap!!)
    }

    /**
     * Doubles from 1 while both half-dimensions divided by the value stay at or above the request;
     * e.g. 4000x3000 requested at 500x500 goes 1→2→4 and stops when 1500/4 = 375 falls below 500,
     * so the decode is 1000x750. An image already within the request gets 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmapFromResource(
        res: Resources, resId: Int,
        reqWidth: Int, reqHeight: Int
    ): Bitmap {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    private fun getRotatedBitmap(rotation: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // Because the rotation is about the centre, createBitmap sizes the output to the rotated
        // bounds, so a 90 or 270 degree turn swaps width and height.
        matrix.postRotate(
            rotation.toFloat(), (bitmap.width / 2).toFloat(),
            (bitmap.height / 2).toFloat()
        )
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun resize(bitmap: Bitmap): Bitmap {
        try {
            var bitmapResized: Bitmap
            // The longer side is scaled to the matching target side, without filtering.
            if (bitmap.width >= bitmap.height) {
                val ratio = mTargetWidth.toFloat() / bitmap.width.toFloat()
                bitmapResized = Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width * ratio).toInt(),
                    (bitmap.height * ratio).toInt(), false
                )
            } else {
                val ratio = mTargetHeight.toFloat() / bitmap.height.toFloat()
                bitmapResized = Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width * ratio).toInt(),
                    (bitmap.height * ratio).toInt(), false
                )
            }

            // Each offset is half the leftover space on its axis; a negative value means the
            // scaled bitmap overflows the target on that axis.
            mXOffset = (mTargetWidth.toFloat() - bitmapResized.width.toFloat()) / 2f
            mYOffset = (mTargetHeight.toFloat() - bitmapResized.height.toFloat()) / 2f

            if (mXOffset < 0 || mYOffset < 0) {
                val currentWidth = bitmapResized.width.toFloat()
                val currentHeight = bitmapResized.height.toFloat()
                bitmapResized = if (mXOffset < 0) {
                    val remainingWidthRatio = currentWidth / mXOffset
                    val remainingHeightRatio = currentHeight / remainingWidthRatio
                    val newWidth = (currentWidth - 2.0f * -mXOffset).toInt()
                    val newHeight = (currentHeight - 2.0f * -remainingHeightRatio).toInt()
                    Bitmap.createScaledBitmap(bitmapResized, newWidth, newHeight, false)
                } else {
                    // e.g. target 100x50 and source 200x150 scale to 100x75, so mYOffset is -12.5,
                    // remainingHeightRatio is 75 / -12.5 = -6 and remainingWidthRatio is 100 / -6
                    // ≈ -16.67, giving 66x50.
                    val remainingHeightRatio = currentHeight / mYOffset
                    val remainingWidthRatio = currentWidth / remainingHeightRatio
                    val newWidth = (currentWidth - 2.0f * -remainingWidthRatio).toInt()
                    val newHeight = (currentHeight - 2.0f * -mYOffset).toInt()
                    Bitmap.createScaledBitmap(bitmapResized, newWidth, newHeight, false)
                }
            }

            val time = (System.nanoTime() - startTime) / Math.pow(10.0, 6.0)
            Log.e("total time", time.toString())

            return bitmapResized
        } catch (e: IllegalArgumentException) {
            return bitmap
        }

    }

    private fun getRotation(path: String): Int {
        val orientation: Int
        try {
            val ei = ExifInterface(path)

            orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        }

        var rotate = 0

        // Mirrored or transposed orientations fall to else and return 0, so they are never
        // rotated.
        when (orientation) {

            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270

            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180

            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90

            ExifInterface.ORIENTATION_NORMAL -> rotate = 0

            ExifInterface.ORIENTATION_UNDEFINED -> rotate = 0

            else -> return 0
        }
        return rotate
    }
}
