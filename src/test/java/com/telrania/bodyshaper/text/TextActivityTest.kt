/*
 * Checks TextActivity on a 300 x 400 picture: typed text can be dragged, and Done draws it into
 * the picture only where it stands. The test maps the text view's moved bounds through the inverse
 * of iv_main's image matrix into picture pixels, then compares every output pixel with the input.
 */
package com.telrania.bodyshaper.text

import android.content.Intent
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Kept so each test can compare the output with the input.
     */
    private val picture = TestPictures.picture(300, 400)

    private fun open(): TextActivity = Robolectric.buildActivity(TextActivity::class.java,
        Intent(context, TextActivity::class.java)
            .putExtra(EXTRA, TestPictures.save(context, picture))).setup().get()

    @Test
    fun typedTextIsDrawnWhereItWasMoved() {
        val activity = open()
        val text = activity.findViewById<TextView>(R.id.tv_text)
        activity.findViewById<EditText>(R.id.et_text).setText("HELLO")
        // The text view must be laid out with the new text before it is dragged.
        assertTrue(TestPictures.idleUntil { text.width > 0 && !text.isLayoutRequested })
        // a drag up and to the left
        TestPictures.touch(text, MotionEvent.ACTION_DOWN, 10f, 10f)
        TestPictures.touch(text, MotionEvent.ACTION_MOVE, -20f, -35f)
        TestPictures.touch(text, MotionEvent.ACTION_MOVE, -50f, -80f)
        TestPictures.touch(text, MotionEvent.ACTION_UP, -50f, -80f)
        // Translation follows the finger's whole movement: -50 - 10 = -60 and -80 - 10 = -90.
        assertEquals(-60f, text.translationX)
        assertEquals(-90f, text.translationY)

        // where the text stands, in the picture's pixels
        val ivMain = activity.findViewById<ImageView>(R.id.iv_main)
        // The inverse of iv_main's image matrix takes view positions to picture pixels.
        val toPicture = Matrix().also { ivMain.imageMatrix.invert(it) }
        // The text's moved bounds, shifted so that iv_main's top-left corner is the origin.
        val where = RectF(text.left + text.translationX - ivMain.left, text.top + text.translationY - ivMain.top,
            text.right + text.translationX - ivMain.left, text.bottom + text.translationY - ivMain.top)
        toPicture.mapRect(where)
        // Adds a margin of 12 view px, scaled to picture pixels; changed pixels inside the margin
        // but outside where are counted in neither total.
        val near = RectF(where).apply { inset(-toPicture.mapRadius(12f), -toPicture.mapRadius(12f)) }

        val output = TestPictures.donePicture(activity)
        assertEquals(picture.width, output.width)
        assertEquals(picture.height, output.height)
        var inside = 0
        var farAway = 0
        for (y in 0 until output.height) for (x in 0 until output.width) {
            // Unchanged pixels are skipped, and changed ones are tested at their centre, x + 0.5
            // and y + 0.5.
            if (output.getPixel(x, y) == picture.getPixel(x, y)) continue
            if (where.contains(x + 0.5f, y + 0.5f)) inside++
            else if (!near.contains(x + 0.5f, y + 0.5f)) farAway++
        }
        // At least a tenth of the text's area must change.
        assertTrue("changed inside: $inside", inside > where.width() * where.height() / 10)
        // No pixel outside the margin may change.
        assertEquals(0, farAway)
    }

    @Test
    fun emptyTextSavesThePhotoUnchanged() {
        assertTrue(TestPictures.donePicture(open()).sameAs(picture))
    }

    private companion object {
        /**
         * Literal extra key for the picture path.
         */
        const val EXTRA = "android.intent.extra.IMAGE_PATH"
    }
}
