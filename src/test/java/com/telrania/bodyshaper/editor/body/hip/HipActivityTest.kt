package com.telrania.bodyshaper.editor.body.hip

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.editor.body.BodyEditors
import com.telrania.bodyshaper.editor.body.BodyEditors.ACCENT
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp") // the shape starts 500 px wide: a phone-sized screen and photo
class HipActivityTest {
    private val picture = TestPictures.picture(800, 600)

    @Test
    fun shapeSitsOnThePhotoTheSliderWidensTheHipsAndDoneSavesThem() {
        val activity = BodyEditors.start(HipActivity::class.java, picture)
        val view = activity.findViewById<HipView>(R.id.hip_view)
        val handler = BodyEditors.handlerOf<HipHandler>(view, "mHipHandler")
        // centred, 500 px wide and 0.6 times that high, curves bulging a fifth of the width outwards,
        // the resizer's icon 50 px right of the shape at its bottom
        assertArrayEquals(floatArrayOf(150f, 150f, 50f, 300f, 150f, 450f, 650f, 150f, 750f, 700f, 450f),
            floatArrayOf(handler.getLeftPathStartX(), handler.getLeftPathStartY(), handler.getLeftPathCenterX(),
                handler.getLeftPathCenterY(), handler.getLeftPathEndX(), handler.getLeftPathEndY(),
                handler.getRightPathStartX(), handler.getRightPathStartY(), handler.getRightPathCenterX(),
                handler.getResizerBitmapX(), handler.getResizerBitmapY()), 0.01f)
        assertEquals(ACCENT, BodyEditors.drawn(view).getPixel(730, 470)) // inside the resizer's circle

        val grid = handler.getMeshVerticesArray().clone()
        view.hideActions()
        val unedited = BodyEditors.drawn(view)
        BodyEditors.slideToEnd(activity)
        val shifts = grid.indices.map { handler.getMeshVerticesArray()[it] - grid[it] }
        assertTrue(shifts.filterIndexed { i, _ -> i % 2 == 1 }.all { it == 0f }) // only x moves
        // intensity 10 moves the left curve's vertices left and the right curve's right, by up to 2 x 10
        val left = shifts.filterIndexed { i, _ -> i % 2 == 0 && grid[i] < 400 }
        val right = shifts.filterIndexed { i, _ -> i % 2 == 0 && grid[i] > 400 }
        assertTrue(left.all { it in -20f..0f } && left.any { it < 0f })
        assertTrue(right.all { it in 0f..20f } && right.any { it > 0f })
        view.hideActions()
        val edited = BodyEditors.drawn(view)

        BodyEditors.doneSaves(activity, edited, unedited)
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(HipActivity::class.java).isFinishing)
}
