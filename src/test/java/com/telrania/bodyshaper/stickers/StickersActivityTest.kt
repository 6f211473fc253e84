/*
 * Runs StickersActivity on a 200 x 240 test picture and checks it against the seed files: the
 * category list, the image of a tapped sticker, the photo Done saves, and the touch gestures on
 * added stickers. start builds the activity and caches the sticker frame, so it must run before
 * addSticker, which taps an item in the sub-category grid and returns the new ImageView. touch and
 * tap build multi-pointer MotionEvents and send them to that frame, and mDownTime is shared by
 * every event of one gesture.
 */
package com.telrania.bodyshaper.stickers

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The Stickers screen against the running Parse Server: lists, an added sticker, and its gestures. */
@RunWith(RobolectricTestRunner::class)
class StickersActivityTest {

    /**
     * Read here to derive the expected categories and the expected sticker image.
     */
    private val seedDir = File("stubs/parse-server/seed/files")
    private lateinit var mActivity: StickersActivity
    private lateinit var mFlStickers: FrameLayout
    /**
     * Set on each ACTION_DOWN and reused as the down time of every later event until the next
     * down.
     */
    private var mDownTime = 0L

    private fun start() {
        val context = RuntimeEnvironment.getApplication()
        val path = TestPictures.save(context, TestPictures.picture(200, 240))
        // The image path and the mode are passed under literal extra keys.
        mActivity = Robolectric.buildActivity(StickersActivity::class.java,
            Intent(context, StickersActivity::class.java)
                .putExtra("android.intent.extra.IMAGE_PATH", path)
                .putExtra("android.intent.extra.AUTO_MODE", "stickers")).setup().get()
        mFlStickers = mActivity.findViewById(R.id.fl_stickers)
    }

    /** Waits for the first category's items, taps item [position] and waits for its sticker. */
    private fun addSticker(position: Int): ImageView {
        val items = mActivity.findViewById<RecyclerView>(R.id.rv_sticker_sub_categories)
        // The grid must hold more than position children before item position exists to tap.
        assertTrue(TestPictures.idleUntil(20000) { items.childCount > position })
        val count = mFlStickers.childCount
        items.getChildAt(position).findViewById<View>(R.id.iv_rv_sticker_sub_categories).performClick()
        // Waits for exactly one new child that has also been laid out, since its width stays 0
        // until layout.
        assertTrue(TestPictures.idleUntil(20000) { mFlStickers.childCount == count + 1 && mFlStickers.getChildAt(count).width > 0 })
        // The new sticker sits at index count, after all earlier ones, so the frame draws it on
        // top.
        return mFlStickers.getChildAt(count) as ImageView
    }

    @Test
    fun listsCategoriesAndAddsTappedStickerFromServer() {
        start()
        val categories = JSONObject(File(seedDir, "sticker_categories.json").readText()).getJSONArray("categories")
        val rvCategories = mActivity.findViewById<RecyclerView>(R.id.rv_sticker_categories)
        assertTrue(TestPictures.idleUntil(20000) { rvCategories.adapter != null })
        // The adapter has one item per entry of the seed's categories array.
        assertEquals(categories.length(), rvCategories.adapter!!.itemCount)

        val sticker = addSticker(0)
        // The first category's stickers come from stickers_<id>.json, and the image field of its
        // first entry names an image file in seedDir.
        val first = JSONObject(File(seedDir, "stickers_${categories.getJSONObject(0).getString("id")}.json").readText())
            .getJSONArray("stickers").getJSONObject(0).getString("image")
        val expected = BitmapFactory.decodeFile(File(seedDir, first).path)
        val shown = (sticker.drawable as BitmapDrawable).bitmap
        // The width, the centre pixel and the top-left pixel must all match the seed image.
        assertEquals(expected.width, shown.width)
        assertEquals(expected.getPixel(expected.width / 2, expected.height / 2), shown.getPixel(shown.width / 2, shown.height / 2))
        assertEquals(expected.getPixel(0, 0), shown.getPixel(0, 0))
        // cl_sticker_action becomes visible once a sticker is added.
        assertEquals(View.VISIBLE, mActivity.findViewById<View>(R.id.cl_sticker_action).visibility)

        // Done hands back the photo with its sticker through "main", not the "other" file that
        // Paint and Erase reuse for the sticker alone
        val saved = TestPictures.done(mActivity)
        // Done's file must lie directly in filesDir/main.
        assertEquals(File(mActivity.filesDir, "main"), saved.parentFile)
        val photo = BitmapFactory.decodeFile(saved.path)
        assertEquals(200 to 240, photo.width to photo.height)
        // The photo keeps its 200 x 240 size and shows the sticker's centre at the photo's centre
        // (100, 120).
        assertEquals(expected.getPixel(expected.width / 2, expected.height / 2), photo.getPixel(100, 120))
    }

    private fun touch(action: Int, vararg points: Float) {
        // points holds x, y pairs, one pair per pointer, so four floats make two pointers.
        val n = points.size / 2
        // Pointer ids run from 0 to n - 1, in the order the pairs are given.
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        if (action == MotionEvent.ACTION_DOWN) mDownTime = SystemClock.uptimeMillis()
        // After the pointer arrays come meta state, button state, x and y precision of 1, then
        // device id, edge flags, source and flags, all 0.
        val event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        mFlStickers.dispatchTouchEvent(event)
        // Returns the event to the pool once the frame has handled it.
        event.recycle()
    }

    private fun tap(x: Float, y: Float) {
        // A down and an up at one point, with no move in between.
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    @Test
    fun stickersAreDraggedPinchedTwistedAndSelectedByTouch() {
        start()
        val a = addSticker(0)
        // a is added first and b second, so b lies above a in the frame.
        val b = addSticker(1)
        // Both are centred in the 200 x 240 photo; b lies on top.
        val cx = mFlStickers.width / 2f
        val cy = mFlStickers.height / 2f

        // One finger drags b by the finger's movement, in steps.
        touch(MotionEvent.ACTION_DOWN, cx, cy)
        // Moves give absolute finger positions: the second step adds (30, 35) to the first step's
        // (20, 25).
        touch(MotionEvent.ACTION_MOVE, cx + 20f, cy + 25f)
        touch(MotionEvent.ACTION_MOVE, cx + 50f, cy + 60f)
        touch(MotionEvent.ACTION_UP, cx + 50f, cy + 60f)
        // b's translation equals the whole finger movement (50, 60), not just the last step.
        assertEquals(50f, b.translationX, 0.01f)
        assertEquals(60f, b.translationY, 0.01f)
        assertEquals(0f, a.translationX, 0.01f)
        // A background marks the selected sticker, and only b has one after the drag.
        assertNotNull(b.background)
        assertNull(a.background)

        // The uncovered part of a now takes the touch: a becomes the selected one, b not.
        tap(cx - 30f, cy - 30f)
        assertNotNull(a.background)
        assertNull(b.background)

        // Two fingers on a: their span doubles and turns by 30 degrees about a fixed centre.
        touch(MotionEvent.ACTION_DOWN, cx - 20f, cy - 5f)
        // Pointer index 1 goes down, shifted into the action's index bits. The event carries both
        // pointers, 40 px apart on the row cy - 5.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20f, cy - 5f, cx + 20f, cy - 5f)
        // Each finger ends 40 px from the centre along a 30 degree line. The span grows from 40 to
        // 80 px and turns by 30 degrees, while the midpoint stays at (cx, cy - 5).
        val dx = 40f * Math.cos(Math.PI / 6).toFloat()
        val dy = 40f * Math.sin(Math.PI / 6).toFloat()
        touch(MotionEvent.ACTION_MOVE, cx - dx, cy - 5f - dy, cx + dx, cy - 5f + dy)
        // Pointer 1 lifts first, and then pointer 0 alone ends the gesture.
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - dx, cy - 5f - dy, cx + dx, cy - 5f + dy)
        touch(MotionEvent.ACTION_UP, cx - dx, cy - 5f - dy)
        assertEquals(2f, a.scaleX, 0.01f)
        assertEquals(2f, a.scaleY, 0.01f)
        // Rotation is checked within 0.5 degrees and scale within 0.01.
        assertEquals(30f, a.rotation, 0.5f)
        // b, which is not selected, keeps its scale.
        assertEquals(1f, b.scaleX, 0.01f)
    }

    @Test
    fun unreadablePictureFinishes() {
        // The activity comes from TestPictures.startWithUnreadablePicture, so start is not used.
        mActivity = TestPictures.startWithUnreadablePicture(StickersActivity::class.java)
        assertTrue(mActivity.isFinishing)
        // the sticker lists still load; their answers are awaited so that none lands in the next test
        val items = mActivity.findViewById<RecyclerView>(R.id.rv_sticker_sub_categories)
        assertTrue(TestPictures.idleUntil(20000) { items.childCount > 0 })
    }
}
