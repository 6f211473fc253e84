package com.telrania.bodyshaper.editor.body

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** What the four body editors' tests share: start with a picture, drag the slider, read the view. */
object BodyEditors {
    const val IMAGE_PATH = "android.intent.extra.IMAGE_PATH"
    const val ACCENT = 0xFFFF4081.toInt()

    /** Starts [cls] as Start does, with the path of a saved w x h test picture. */
    fun <T : Activity> start(cls: Class<T>, picture: Bitmap): T {
        val context = RuntimeEnvironment.getApplication()
        val path = TestPictures.save(context, picture, "body.png")
        return Robolectric.buildActivity(cls, Intent(context, cls).putExtra(IMAGE_PATH, path)).setup().get()
    }

    /** A finger drags sb_adjust from its left end to its right end (progress 100) and lifts. */
    fun slideToEnd(activity: Activity) {
        val bar = activity.findViewById<SeekBar>(R.id.sb_adjust)
        val y = bar.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to bar.width / 2f,
            MotionEvent.ACTION_MOVE to bar.width.toFloat(), MotionEvent.ACTION_UP to bar.width.toFloat())
            .forEach { (action, x) -> TestPictures.touch(bar, action, x, y) }
    }

    /** Taps Done, checks that the photo saved in files/main is [edited] and not [unedited], and returns it. */
    fun doneSaves(activity: Activity, edited: Bitmap, unedited: Bitmap): Bitmap {
        val file = TestPictures.done(activity)
        assertEquals(File(activity.filesDir, "main"), file.parentFile)
        val saved = BitmapFactory.decodeFile(file.path)
        assertTrue(saved.sameAs(edited))
        assertFalse(saved.sameAs(unedited))
        return saved
    }

    /** What [view] draws now. */
    fun drawn(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The view's private handler, whose getters the view draws from. */
    fun <H : BaseHandler> handlerOf(view: View, field: String): H =
        @Suppress("UNCHECKED_CAST") (view.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(view) as H)
}
