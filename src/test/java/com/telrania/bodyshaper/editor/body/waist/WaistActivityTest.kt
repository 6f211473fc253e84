package com.telrania.bodyshaper.editor.body.waist

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.editor.body.BodyEditors
import com.telrania.bodyshaper.editor.body.BodyEditors.ACCENT
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// The arrows' curves bulge a fixed 125 px inwards, so they keep apart only on photos wider than about 500 px
// (on narrower ones, as on the default 320 px screen, they cross): a 540 x 960 phone screen, a 500 x 600 photo.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w540dp-h960dp")
class WaistActivityTest {
    private val picture = TestPictures.picture(500, 600)

    @Test
    fun arrowsFrameTheMiddleAndTheSliderPullsBothSidesIn() {
        val activity = BodyEditors.start(WaistActivity::class.java, picture)
        val view = activity.findViewById<WaistView>(R.id.body_view)
        val handler = BodyEditors.handlerOf<WaistHandler>(view, "mWaistHandler")
        assertEquals(500 to 600, view.width to view.height)
        // left/right a quarter in from the sides on the middle line; top/bottom half their span above and below it
        assertArrayEquals(floatArrayOf(125f, 300f, 375f, 300f, 250f, 175f, 250f, 425f, 100f, 275f),
            floatArrayOf(handler.leftArrowX, handler.leftArrowY, handler.rightArrowX, handler.rightArrowY,
                handler.topArrowX, handler.topArrowY, handler.bottomArrowX, handler.bottomArrowY,
                handler.leftArrowBitmapX, handler.leftArrowBitmapY), 0.01f)
        assertEquals(ACCENT, BodyEditors.drawn(view).getPixel(125, 340)) // inside the left arrow's circle

        val grid = handler.meshVerticesArray.clone()
        view.hideActions()
        val before = BodyEditors.drawn(view)
        BodyEditors.slideToEnd(activity)
        assertEquals("100", activity.findViewById<TextView>(R.id.tv_progress).text.toString())
        val moved = handler.meshVerticesArray
        val shifts = grid.indices.map { moved[it] - grid[it] }
        assertTrue(shifts.filterIndexed { i, _ -> i % 2 == 1 }.all { it == 0f }) // only x moves
        // intensity 10 moves the left curve's vertices right and the right curve's left, by up to 2.5 x 10
        assertEquals(25f, shifts.filterIndexed { i, _ -> i % 2 == 0 && grid[i] < 250 }.maxOrNull()!!, 0.01f)
        assertEquals(-25f, shifts.filterIndexed { i, _ -> i % 2 == 0 && grid[i] > 250 }.minOrNull()!!, 0.01f)
        view.hideActions()
        val edited = BodyEditors.drawn(view)
        assertFalse(edited.sameAs(before))

        // holding Revert shows the untouched photo without handles; letting go shows the edit again
        val revert = activity.findViewById<View>(R.id.iv_revert)
        TestPictures.touch(revert, MotionEvent.ACTION_DOWN, 5f, 5f)
        assertTrue(BodyEditors.drawn(view).sameAs(picture))
        TestPictures.touch(revert, MotionEvent.ACTION_UP, 5f, 5f)
        assertEquals(ACCENT, BodyEditors.drawn(view).getPixel(125, 340))
        view.hideActions()
        assertTrue(BodyEditors.drawn(view).sameAs(edited))
    }

    @Test
    fun doneSavesTheReshapedPhotoWithoutHandlesAndReturnsItsPath() {
        val activity = BodyEditors.start(WaistActivity::class.java, picture)
        val view = activity.findViewById<WaistView>(R.id.body_view)
        view.hideActions()
        val unedited = BodyEditors.drawn(view)
        BodyEditors.slideToEnd(activity)
        view.hideActions()
        val edited = BodyEditors.drawn(view)
        // the interstitial is loaded by now: Done shows it and its close continues the save
        val saved = BodyEditors.doneSaves(activity, edited, unedited) // the reshaped photo without the arrows
        assertEquals(500 to 600, saved.width to saved.height)
    }

    @Test
    fun closeAsksFirstAndOnlyExitLeaves() {
        val activity = BodyEditors.start(WaistActivity::class.java, picture)
        val close = activity.findViewById<View>(R.id.iv_close)
        close.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure want to exit?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing || activity.isFinishing)

        close.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(WaistActivity::class.java).isFinishing)
}
