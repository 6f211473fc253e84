package com.telrania.bodyshaper.editor.body.height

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

// The band between the lines stretches only when it spans more than two 40 px mesh rows, so on photos
// taller than about 600 px: a 540 x 960 phone screen and a 400 x 800 photo.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w540dp-h960dp")
class HeightActivityTest {
    private val picture = TestPictures.picture(400, 800)

    @Test
    fun linesMarkABandTheSliderStretchesItAndDoneSavesIt() {
        val activity = BodyEditors.start(HeightActivity::class.java, picture)
        val view = activity.findViewById<HeightView>(R.id.height_view)
        val handler = BodyEditors.handlerOf<HeightHandler>(view, "mHeightHandler")
        // full-width lines at 40 % and 60 % of the height; each resizer's icon 100 px in from the right end
        assertArrayEquals(floatArrayOf(0f, 320f, 400f, 320f, 0f, 480f, 400f, 480f, 300f, 295f, 300f, 455f),
            floatArrayOf(handler.getTopLineStartX(), handler.getTopLineStartY(), handler.getTopLineStopX(),
                handler.getTopLineStopY(), handler.getBottomLineStartX(), handler.getBottomLineStartY(),
                handler.getBottomLineStopX(), handler.getBottomLineStopY(), handler.getTopLineResizerBitmapX(),
                handler.getTopLineResizerBitmapY(), handler.getBottomLineResizerBitmapX(),
                handler.getBottomLineResizerBitmapY()), 0.01f)
        assertEquals(ACCENT, BodyEditors.drawn(view).getPixel(10, 320)) // on the top line

        val grid = handler.getMeshVerticesArray().clone()
        view.hideActions()
        val unedited = BodyEditors.drawn(view)
        BodyEditors.slideToEnd(activity)
        val moved = handler.getMeshVerticesArray()
        assertTrue(grid.indices.all { it % 2 == 1 || moved[it] == grid[it] }) // only y moves
        // intensity 10 (x 2): the band's rows part by up to 2 x 20 px, the rest of the photo moves away by 8
        val y = { row: Int -> moved[(row * 11 + 5) * 2 + 1] } // mid-photo; 10 x 20 blocks: 11 vertices a row
        assertEquals(-8f to 808f, y(0) to y(20))
        assertEquals(160f + 28f, y(12) - y(8)) // the rows of the bottom and the top line
        // each row moves as one, its first vertex too: no edge of the photo tears
        assertTrue((0..20).all { row -> (0..10).all { moved[(row * 11 + it) * 2 + 1] == y(row) } })
        view.hideActions()
        val edited = BodyEditors.drawn(view)

        BodyEditors.doneSaves(activity, edited, unedited)
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(HeightActivity::class.java).isFinishing)
}
