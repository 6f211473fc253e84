package com.telrania.bodyshaper.editor.body.breast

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

@RunWith(RobolectricTestRunner::class)
class BreastActivityTest {
    private val picture = TestPictures.picture(300, 400)

    @Test
    fun circlesSitOnThePhotoTheSliderSwellsThemAndDoneSavesThem() {
        val activity = BodyEditors.start(BreastActivity::class.java, picture)
        val view = activity.findViewById<BreastView>(R.id.breast_view)
        val handler = BodyEditors.handlerOf<BreastHandler>(view, "mBreastHandler")
        // circles of radius 50 a quarter in from the sides at 40 % of the height; the left resizer's icon
        // 50 px left of and below the circle's 135 degree point, the right one 50 px below its 45 degree point
        assertArrayEquals(floatArrayOf(75f, 160f, 50f, 225f, 160f, 50f, -10.36f, 245.36f, 260.36f, 245.36f),
            floatArrayOf(handler.getLeftBreastCircleX(), handler.getLeftBreastCircleY(),
                handler.getLeftBreastCircleRadius(), handler.getRightBreastCircleX(), handler.getRightBreastCircleY(),
                handler.getRightBreastCircleRadius(), handler.getLeftResizerBitmapX(), handler.getLeftResizerBitmapY(),
                handler.getRightResizerBitmapX(), handler.getRightResizerBitmapY()), 0.01f)
        assertEquals(ACCENT, BodyEditors.drawn(view).getPixel(285, 310)) // inside the right resizer's circle

        val grid = handler.getMeshVerticesArray().clone()
        view.hideActions()
        val unedited = BodyEditors.drawn(view)
        BodyEditors.slideToEnd(activity) // the mesh follows the slider when the finger lifts
        val shifts = grid.indices.map { handler.getMeshVerticesArray()[it] - grid[it] }
        // intensity 10 moves the vertices at the circles' outlines by up to 10: those above the centres
        // up, those below down; rows further than a cell from the circles stay
        val ys = grid.indices.filter { it % 2 == 1 }
        assertTrue(shifts.all { Math.abs(it) <= 10f } && shifts.any { Math.abs(it) == 10f })
        assertTrue(ys.all { grid[it] in 70f..250f || shifts[it] == 0f && shifts[it - 1] == 0f })
        assertTrue(ys.all { grid[it] >= 160f || shifts[it] <= 0f } && ys.all { grid[it] <= 160f || shifts[it] >= 0f })
        view.hideActions()
        val edited = BodyEditors.drawn(view)

        BodyEditors.doneSaves(activity, edited, unedited)
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(BreastActivity::class.java).isFinishing)
}
