package com.telrania.bodyshaper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test pictures, main-looper waiting, touches and the editors' Close and Done, shared by the tests. */
object TestPictures {

    /** A w x h picture: a colour gradient with a dark block in the middle, so no two regions look alike. */
    fun picture(w: Int, h: Int): Bitmap {
        val pixels = IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            if (x in w / 3 until 2 * w / 3 && y in h / 3 until 2 * h / 3) Color.rgb(40, 30, 20)
            else Color.rgb(255 * x / w, 255 * y / h, 160)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Saves [bitmap] as a PNG file in the app's cache dir and returns its path. */
    fun save(context: Context, bitmap: Bitmap, name: String = "picture.png"): String {
        val file = File(context.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /** Starts [cls] with the path of a file that is no picture, as an editor is when its photo is gone. */
    fun <T : Activity> startWithUnreadablePicture(cls: Class<T>): T {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "notes.png").apply { writeText("not a picture") }
        val intent = Intent(context, cls).putExtra("android.intent.extra.IMAGE_PATH", file.path)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper until [done] holds, letting background tasks finish; false on time-out. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Taps the screen's Done and returns the file of the RESULT_OK + IMAGE_PATH it finishes with. */
    fun done(activity: Activity): File {
        activity.findViewById<View>(R.id.iv_done).performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return File(shadowOf(activity).resultIntent.getStringExtra("android.intent.extra.IMAGE_PATH")!!)
    }

    /**
     * Close asks first: Cancel stays on the screen, and Back asks again, where Exit leaves it with
     * RESULT_CANCELED.
     */
    fun closeAsksFirst(activity: Activity) {
        activity.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /** Taps the screen's Done and returns the picture it saved. */
    fun donePicture(activity: Activity): Bitmap = BitmapFactory.decodeFile(done(activity).path)

    /** A finger drawn along the row y from x = 20 to 140. */
    fun stroke(view: View, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, 20f, y)
        for (x in 40..140 step 20) touch(view, MotionEvent.ACTION_MOVE, x.toFloat(), y)
        touch(view, MotionEvent.ACTION_UP, 140f, y)
    }

    /** A one-finger touch event at (x, y) dispatched to [view]. */
    fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}
