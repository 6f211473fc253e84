/*
 * Robolectric tests of BeautyActivity: each saves a generated picture to the cache dir, starts the
 * activity with its path, drives the screen with real touches and clicks, then taps Done through
 * TestPictures and checks the saved file pixel by pixel. Layout, the swatch list and the filter
 * all settle only after the main looper runs, so the tests wait with idleUntil before touching
 * views. Strokes are checked by alpha blending, the zoom tab by the view's translation, and the
 * Blemish slider by a detail measure on a noisy picture.
 */
package com.telrania.bodyshaper.beauty

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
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
import org.robolectric.shadows.ShadowDialog
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class BeautyActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun open(picture: Bitmap): BeautyActivity {
        val activity = Robolectric.buildActivity(BeautyActivity::class.java, Intent(context, BeautyActivity::class.java)
            .putExtra(EXTRA, TestPictures.save(context, picture))).setup().get()
        // The tests read pixels from the saved file at a stroke's view coordinates, such as (80,
        // 30), which holds only once the view is exactly as wide as the picture.
        assertTrue(TestPictures.idleUntil { activity.findViewById<View>(R.id.beauty_view).width == picture.width })
        return activity
    }

    private fun pickSwatch(activity: BeautyActivity, position: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_beauty)
        // The swatch's view holder exists only after the list has laid out its items, so the click
        // waits for it.
        assertTrue(TestPictures.idleUntil { rv.findViewHolderForAdapterPosition(position) != null })
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The stroke's middle: the brush colour over the photo at the brush's alpha of 80. */
    private fun assertBrushed(colorRes: Int, photo: Int, saved: Int) {
        val brush = ContextCompat.getColor(context, colorRes)
        val a = 80 / 255.0
        // Each pass takes one channel: red at shift 16, green at 8, blue at 0. A brush channel of
        // 255 over a photo channel of 100 must give 80 + 68.6 ≈ 148.6, within 3.
        for (shift in intArrayOf(16, 8, 0)) {
            val (b, p, s) = listOf(brush, photo, saved).map { it shr shift and 0xff }
            assertEquals(b * a + p * (1 - a), s.toDouble(), 3.0)
        }
    }

    @Test
    fun foundationStrokeIsSaved() {
        val picture = TestPictures.picture(160, 200)
        val activity = open(picture)
        pickSwatch(activity, 2)
        // Row 30 lies above the dark block, which spans rows 66 to 132, so the stroke is checked
        // over the gradient. (80, 150) is far below the stroke.
        TestPictures.stroke(activity.findViewById(R.id.beauty_view), 30f)
        val saved = TestPictures.donePicture(activity)
        assertBrushed(R.color.colorFoundation03, picture.getPixel(80, 30), saved.getPixel(80, 30))
        assertEquals(picture.getPixel(80, 150), saved.getPixel(80, 150))
    }

    @Test
    fun hairColourStrokeIsSavedAndUndoRemovesTheLastStroke() {
        val picture = TestPictures.picture(160, 200)
        val activity = open(picture)
        activity.findViewById<LinearLayout>(R.id.ll_hair_color).performClick()
        pickSwatch(activity, 3)
        val beautyView = activity.findViewById<View>(R.id.beauty_view)
        TestPictures.stroke(beautyView, 30f)
        // Undo should remove only this second stroke at row 150, while the first at row 30 stays.
        TestPictures.stroke(beautyView, 150f)
        activity.findViewById<ImageView>(R.id.iv_undo).performClick()
        val saved = TestPictures.donePicture(activity)
        assertBrushed(R.color.colorHair04, picture.getPixel(80, 30), saved.getPixel(80, 30))
        assertEquals(picture.getPixel(80, 150), saved.getPixel(80, 150))
    }

    @Test
    fun zoomTabDragMovesThePhoto() {
        val activity = open(TestPictures.picture(160, 200))
        activity.findViewById<LinearLayout>(R.id.ll_zoom).performClick()
        val beautyView = activity.findViewById<View>(R.id.beauty_view)
        // The finger moves 60 across and 40 down in two steps, and the photo is expected to follow
        // the whole movement.
        TestPictures.touch(beautyView, MotionEvent.ACTION_DOWN, 80f, 80f)
        TestPictures.touch(beautyView, MotionEvent.ACTION_MOVE, 110f, 100f)
        TestPictures.touch(beautyView, MotionEvent.ACTION_MOVE, 140f, 120f)
        TestPictures.touch(beautyView, MotionEvent.ACTION_UP, 140f, 120f)
        assertEquals(60f, beautyView.translationX)
        assertEquals(40f, beautyView.translationY)
    }

    /** A skin-like picture with strong per-pixel noise. */
    private fun noisy(): Bitmap {
        // A fixed seed gives the same noise on every run. The same n in −30..30 goes into all
        // three channels, so they stay within 150..210, 110..170 and 90..150 and never clip.
        val random = Random(7)
        val pixels = IntArray(160 * 160) {
            val n = random.nextInt(61) - 30
            Color.rgb(180 + n, 140 + n, 120 + n)
        }
        return Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888)
    }

    /** Mean squared difference of horizontal neighbours (green): the picture's fine detail. */
    private fun detail(bitmap: Bitmap): Double {
        var sum = 0.0
        for (y in 0 until bitmap.height) for (x in 1 until bitmap.width) {
            val d = Color.green(bitmap.getPixel(x, y)) - Color.green(bitmap.getPixel(x - 1, y))
            sum += d * d
        }
        // For the noisy picture the offsets of neighbours are independent, so this is about twice
        // the variance of n: 2 × 310 = 620.
        return sum / (bitmap.height * (bitmap.width - 1))
    }

    /** Opens the Blemish tab and drags its slider to an end; waits for the filtered photo. */
    private fun whitener(activity: BeautyActivity, toEnd: Boolean) {
        activity.findViewById<LinearLayout>(R.id.ll_blemish).performClick()
        val seekBar = activity.findViewById<SeekBar>(R.id.sb_whitener)
        assertTrue(TestPictures.idleUntil { seekBar.width > 0 })
        val y = seekBar.height / 2f
        TestPictures.touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.width / 2f, y)
        // Dragging 50 px past either end pins the progress at 100 or 0, whatever the slider's
        // width.
        val x = if (toEnd) seekBar.width + 50f else -50f
        TestPictures.touch(seekBar, MotionEvent.ACTION_MOVE, x, y)
        TestPictures.touch(seekBar, MotionEvent.ACTION_UP, x, y)
        assertEquals(if (toEnd) 100 else 0, seekBar.progress)
        // The dialog shown while the photo is filtered must close before Done, or Done would save
        // the unfiltered photo.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(TestPictures.idleUntil { !progress.isShowing })
    }

    @Test
    fun whitenerAtHighValueSmoothsThePhoto() {
        val picture = noisy()
        val activity = open(picture)
        whitener(activity, true)
        val saved = TestPictures.donePicture(activity)
        assertEquals(picture.width, saved.width)
        assertEquals(picture.height, saved.height)
        assertTrue("${detail(saved)} vs ${detail(picture)}", detail(saved) < detail(picture) / 2)
    }

    @Test
    fun whitenerAtZeroAndResetLeaveThePhotoAsItWas() {
        val picture = noisy()
        val atZero = open(picture)
        whitener(atZero, false)
        // sameAs needs every pixel to match, so a slider at 0 must leave the photo untouched.
        assertTrue(TestPictures.donePicture(atZero).sameAs(picture))

        val reset = open(picture)
        whitener(reset, true)
        // Reset must return the slider to 0 and restore the exact photo, even after a full filter.
        reset.findViewById<ImageView>(R.id.iv_reset).performClick()
        assertEquals(0, reset.findViewById<SeekBar>(R.id.sb_whitener).progress)
        assertTrue(TestPictures.donePicture(reset).sameAs(picture))
    }

    private companion object {
        const val EXTRA = "android.intent.extra.IMAGE_PATH"
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(BeautyActivity::class.java).isFinishing)
}
