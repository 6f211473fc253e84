/*
 * Checks the hair colouring screen end to end. open() starts it on a saved 160 x 200 picture,
 * waits until both the drawing view and the first palette item exist, and picks that colour.
 * Strokes are then drawn and the Done result is compared channel by channel against an alpha blend
 * of the brush colour over the photo. One test saves a single stroke; the other draws two, undoes
 * both and redoes one, expecting only the first stroke's row to be coloured.
 */
package com.telrania.bodyshaper.hair

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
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
class HairActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val picture = TestPictures.picture(160, 200)

    /** Opens the screen on the picture and picks the first colour of the palette. */
    private fun open(): HairActivity {
        val activity = Robolectric.buildActivity(HairActivity::class.java, Intent(context, HairActivity::class.java)
            .putExtra(EXTRA, TestPictures.save(context, picture))).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_hair_colors)
        // The view and the palette are laid out asynchronously; tapping before the view holder
        // exists would throw on the !! below.
        assertTrue(TestPictures.idleUntil {
            activity.findViewById<View>(R.id.hair_view).width > 0 && rv.findViewHolderForAdapterPosition(0) != null
        })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return activity
    }

    /** The stroke's middle: the first palette colour over the photo at the brush's alpha of 50. */
    private fun assertBrushed(x: Int, y: Int, saved: Bitmap) {
        val brush = ContextCompat.getColor(context, R.color.colorBrownThumbnail)
        val photo = picture.getPixel(x, y)
        // The brush's alpha of 50 as a fraction, about 0.196.
        val a = 50 / 255.0
        // Shifts of 16, 8 and 0 pick the red, green and blue bytes of an ARGB int.
        for (shift in intArrayOf(16, 8, 0)) {
            val (b, p, s) = listOf(brush, photo, saved.getPixel(x, y)).map { it shr shift and 0xff }
            // Source-over blend per channel: e.g. brush red 150 over photo red 50 gives 150 x
            // 0.196 + 50 x 0.804, about 69.6; a tolerance of 3 levels covers rounding.
            assertEquals(b * a + p * (1 - a), s.toDouble(), 3.0)
        }
    }

    @Test
    fun strokeIsSaved() {
        val activity = open()
        // The checks read picture row 30 as brushed, so a stroke at view y = 30 is taken to hit
        // that same picture row.
        TestPictures.stroke(activity.findViewById(R.id.hair_view), 30f)
        val saved = TestPictures.donePicture(activity)
        assertEquals(picture.width, saved.width)
        assertEquals(picture.height, saved.height)
        assertBrushed(80, 30, saved)
        // Row 150 was never stroked, so it must come back exactly as in the photo.
        assertEquals(picture.getPixel(80, 150), saved.getPixel(80, 150))
    }

    @Test
    fun undoRemovesStrokesAndRedoBringsBackTheLastUndone() {
        val activity = open()
        val hairView = activity.findViewById<View>(R.id.hair_view)
        TestPictures.stroke(hairView, 30f)
        TestPictures.stroke(hairView, 150f)
        // Two undos clear both strokes; the redo restores the one undone last, the first stroke at
        // y = 30, while the stroke at 150 stays gone.
        activity.findViewById<ImageView>(R.id.iv_undo).performClick()
        activity.findViewById<ImageView>(R.id.iv_undo).performClick()
        activity.findViewById<ImageView>(R.id.iv_redo).performClick()
        val saved = TestPictures.donePicture(activity)
        assertBrushed(80, 30, saved)
        assertEquals(picture.getPixel(80, 150), saved.getPixel(80, 150))
    }

    private companion object {
        const val EXTRA = "android.intent.extra.IMAGE_PATH"
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(HairActivity::class.java).isFinishing)
}
