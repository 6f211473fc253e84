/*
 * Tests StickerPaintActivity both on its own and in the round trip from the Stickers screen.
 * paintActivity opens the tool on a sticker saved as sticker.png, and drawnPaintView lays out and
 * draws the KtStickerPaintView so that stroke's single-finger events land on a sized view. The
 * companion's helpers make up the round trip: stickersWithSticker prepares a moved, faded sticker,
 * startedBy opens a tool on it, and editReplacesStickerInPlace runs that tool, returns its result
 * to the Stickers screen and checks that the sticker was replaced without moving.
 */
package com.telrania.bodyshaper.stickers.paint

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.stickers.StickersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickerPaintActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun paintedStickerReplacesTheStickerInPlace() {
        // The lambda paints, reads back what Done saved and returns it, so the helper can compare
        // it with the sticker.
        editReplacesStickerInPlace(R.id.iv_sticker_paint, StickerPaintActivity::class.java) { paint, original ->
            val view = drawnPaintView(paint)
            val y = original.height / 2f
            stroke(view, 0f, y, view.width.toFloat(), y)
            val painted = TestPictures.donePicture(paint)

            val row = original.height / 2
            // A row 40 px above the stroke; every pixel on it must stay as it was, so the paint
            // keeps near its line.
            val far = original.height / 2 - 40
            // Three points along the stroke's own row must change colour.
            for (x in listOf(30, 48, 66)) assertNotEquals(original.getPixel(x, row), painted.getPixel(x, row))
            for (x in 0 until original.width) assertEquals(original.getPixel(x, far), painted.getPixel(x, far))
            // Returned so editReplacesStickerInPlace can check that the sticker now shows it.
            painted
        }
    }

    @Test
    fun undoTakesTheStrokeBackAndRedoRestoresIt() {
        val sticker = TestPictures.picture(96, 96)
        // Each half of this test uses a fresh activity.
        val undone = paintActivity(sticker)
        stroke(drawnPaintView(undone), 0f, 48f, 96f, 48f)
        undone.findViewById<View>(R.id.iv_undo).performClick()
        // Undoing the only stroke gives back the sticker bit for bit.
        assertTrue(TestPictures.donePicture(undone).sameAs(sticker))

        val redone = paintActivity(sticker)
        stroke(drawnPaintView(redone), 0f, 48f, 96f, 48f)
        redone.findViewById<View>(R.id.iv_undo).performClick()
        redone.findViewById<View>(R.id.iv_redo).performClick()
        // Redo brings the stroke back, so the pixel at (48, 48), on the stroke's line, differs
        // from the sticker again.
        assertNotEquals(sticker.getPixel(48, 48), TestPictures.donePicture(redone).getPixel(48, 48))
    }

    @Test
    fun chosenColourPaintsAndLargeStickerComesBackAtItsSize() {
        // wider than the 320 px screen: the view shows it scaled down, Done scales it back
        val sticker = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val paint = paintActivity(sticker)
        val view = drawnPaintView(paint)
        // The paint view is fitted to the 320 px screen width, half the sticker's 640 px, so each
        // view pixel stands for two sticker pixels.
        assertEquals(320, view.width)
        val colors = paint.findViewById<LinearLayout>(R.id.ll_colors)
        colors.getChildAt(1).performClick() // yellow
        // At half scale, the stroke at view y 50 lands on sticker row 100, and view x 160 lands on
        // sticker x 320.
        stroke(view, 0f, 50f, 320f, 50f)
        val painted = TestPictures.donePicture(paint)
        // Done gives the picture back at its full 640 x 200 size.
        assertEquals(640 to 200, painted.width to painted.height)
        val ink = painted.getPixel(320, 100)
        // The colour is checked by thresholds: strong red and green, weak blue.
        assertTrue(Color.red(ink) > 200 && Color.green(ink) > 150 && Color.blue(ink) < 100)
        // Row 190 lies 90 sticker px (45 view px) below the stroke and stays black.
        assertEquals(Color.BLACK, painted.getPixel(320, 190))
    }

    @Test
    fun closeAsksFirst() = TestPictures.closeAsksFirst(paintActivity(TestPictures.picture(96, 96)))

    /**
     * Saves the sticker as sticker.png and opens the tool on that path.
     */
    private fun paintActivity(sticker: Bitmap) = Robolectric.buildActivity(
        StickerPaintActivity::class.java,
        Intent(app, StickerPaintActivity::class.java).putExtra(IMAGE_PATH, TestPictures.save(app, sticker, "sticker.png"))
    ).setup().get()

    /** Lays the view out and draws it once, as a device does before the first stroke. */
    private fun drawnPaintView(paint: StickerPaintActivity): KtStickerPaintView {
        // Runs pending main-looper work so the view is measured before its size is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The view is drawn once into a bitmap of its own size; createBitmap fails if layout left
        // the width or height at 0.
        return paint.findViewById<KtStickerPaintView>(R.id.sticker_paint_view)
            .also { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    companion object {
        const val IMAGE_PATH = "android.intent.extra.IMAGE_PATH"

        /** One finger from (x0, y0) to (x1, y1) in the view's coordinates. */
        fun stroke(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
            // Every event shares t as its down time, and event times step by 10 ms.
            val t = SystemClock.uptimeMillis()
            // Eleven events: i = 0 is the down, i = 10 is the up, and the nine moves between them
            // sit i tenths of the way along.
            for (i in 0..10) {
                val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                // The arithmetic is in floats, so a 96 px stroke advances 9.6 px per step.
                val e = MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0)
                view.dispatchTouchEvent(e)
                e.recycle()
            }
        }

        /** Taps [entry] (paint or erase) for the selected sticker; returns the intent the Stickers screen starts. */
        fun startedBy(stickers: StickersActivity, entry: Int): Intent {
            // entry is a view id on the Stickers screen, such as iv_sticker_paint.
            stickers.findViewById<View>(entry).performClick()
            val shadow = shadowOf(stickers)
            assertTrue(TestPictures.idleUntil { shadow.peekNextStartedActivityForResult() != null })
            // Removes the intent from the queue as it returns it.
            return shadow.nextStartedActivityForResult.intent
        }

        /**
         * Opens [tool] through [entry] on the selected sticker, lets [edit] work on the sticker's picture
         * and return what Done saved, then hands that back to the Stickers screen: it replaces the sticker,
         * which keeps its place, size and fade. Returns the intent that started [tool].
         */
        fun <T : Activity> editReplacesStickerInPlace(entry: Int, tool: Class<T>, edit: (T, Bitmap) -> Bitmap): Intent {
            val stickers = stickersWithSticker()
            val sticker = stickers.findViewById<FrameLayout>(R.id.fl_stickers).getChildAt(0) as ImageView
            // Read afresh on each call, so the values before and after the edit can be compared.
            val placement = { listOf(sticker.translationX, sticker.translationY, sticker.scaleX, sticker.imageAlpha.toFloat()) }
            val placed = placement()

            val started = startedBy(stickers, entry)
            // The entry must start the given tool.
            assertEquals(tool.name, started.component!!.className)
            // read now: every save into "other" reuses one file
            val original = BitmapFactory.decodeFile(started.getStringExtra(IMAGE_PATH))
            // The tool must be handed exactly the picture the sticker shows.
            assertTrue((sticker.drawable as BitmapDrawable).bitmap.sameAs(original))

            // The tool runs on the very intent the Stickers screen started.
            val activity = Robolectric.buildActivity(tool, started).setup().get()
            val edited = edit(activity, original)

            // The tool's own result intent is fed back, as if it had returned normally.
            shadowOf(stickers).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).resultIntent)
            assertTrue((sticker.drawable as BitmapDrawable).bitmap.sameAs(edited))
            // Translation, scale and alpha all survive the replacement.
            assertEquals(placed, placement())
            return started
        }

        /**
         * Opens the Stickers screen on a picture, taps the first sticker of the first category
         * (from the Parse Server), drags the added sticker (which selects it) and fades it.
         */
        fun stickersWithSticker(): StickersActivity {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(app, StickersActivity::class.java)
                .putExtra(IMAGE_PATH, TestPictures.save(app, TestPictures.picture(300, 400)))
                .putExtra(StickersActivity.EXTRA_MODE, StickersActivity.TYPE_STICKERS)
            val stickers = Robolectric.buildActivity(StickersActivity::class.java, intent).setup().get()
            val grid = stickers.findViewById<RecyclerView>(R.id.rv_sticker_sub_categories)
            // Null until the grid has a first child.
            val item = { grid.getChildAt(0)?.findViewById<ImageView>(R.id.iv_rv_sticker_sub_categories) }
            // Waits for the item's image, not just the item, before tapping it.
            assertTrue(TestPictures.idleUntil(20000) { item()?.drawable != null })
            item()!!.performClick()
            val frame = stickers.findViewById<FrameLayout>(R.id.fl_stickers)
            assertTrue(TestPictures.idleUntil { frame.childCount == 1 })
            val sticker = frame.getChildAt(0) as ImageView
            // Dragging the sticker by (30, 20) selects and moves it, so its translationX becomes
            // positive.
            stroke(sticker, 40f, 40f, 70f, 60f)
            // Setting the alpha bar to 120 fades the selected sticker to an imageAlpha of 120.
            stickers.findViewById<SeekBar>(R.id.sb_alpha).progress = 120
            assertTrue(sticker.translationX > 0f && sticker.imageAlpha == 120)
            return stickers
        }
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(StickerPaintActivity::class.java).isFinishing)
}
