/*
 * Robolectric tests of LipsOrEyesActivity in its eyes and lips modes, chosen through
 * EXTRA_AUTO_MODE. Each test waits for the detection dialog to close, moves sb_adjust and compares
 * what graphic_view draws with changedRows. That helper counts the rows with any differing pixel,
 * so a region counts as untouched when no row in its band changed. Further tests cover a picture
 * cut so the eyes sit in the mesh's top row, a missing or unreadable picture, and a single-colour
 * picture with no face.
 */
package com.telrania.bodyshaper.editor.body.eyesandlips

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.editor.body.BodyEditors.drawn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LipsOrEyesActivityTest {
    private val mPicture = TestPictures.picture(240, 300)

    /**
     * picture defaults to the shared 240 x 300 gradient, so the eye and lip rows the tests name
     * are the same in each test.
     */
    private fun start(mode: Int, picture: Bitmap = mPicture): LipsOrEyesActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, LipsOrEyesActivity::class.java)
            .putExtra("android.intent.extra.IMAGE_PATH", TestPictures.save(context, picture))
            .putExtra(LipsOrEyesActivity.EXTRA_AUTO_MODE, mode)
        return Robolectric.buildActivity(LipsOrEyesActivity::class.java, intent).setup().get()
    }

    /** Waits for the face's contours: the detection dialog is closed once they are in. */
    private fun awaitContours() =
        assertTrue(TestPictures.idleUntil { !ShadowDialog.getLatestDialog().isShowing })

    /** Rows in [top, bottom) where [a] and [b] differ. */
    private fun changedRows(a: Bitmap, b: Bitmap, top: Int = 0, bottom: Int = a.height) =
        (top until bottom).count { y -> (0 until a.width).any { x -> a.getPixel(x, y) != b.getPixel(x, y) } }

    @Test
    fun eyesSliderReshapesEyesAndDoneAfterTheAdSavesAndReturns() {
        val activity = start(LipsOrEyesActivity.MODE_EYES)
        awaitContours()
        assertEquals("Eyes", activity.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        val view = activity.findViewById<View>(R.id.graphic_view)
        // the mesh is built on the face and draws the picture unchanged
        val before = drawn(view)
        assertEquals(0, changedRows(before, mPicture))

        // Setting the progress from code still updates the label, where 100 reads as "50".
        activity.findViewById<SeekBar>(R.id.sb_adjust).progress = 100
        assertEquals("50", activity.findViewById<TextView>(R.id.tv_progress).text.toString())
        val after = drawn(view)
        // the eyes (rows 105-135) change, the lips (rows 204-231) do not
        assertTrue(changedRows(after, before, 100, 140) > 0)
        // Rows 200 to 300 hold the lips and everything below them, and none may differ.
        assertEquals(0, changedRows(after, before, 200, 300))

        // the interstitial has loaded by now: Done shows it, and the save (with its dialog) waits for its close
        activity.findViewById<View>(R.id.iv_done).performClick()
        // Right after the tap no dialog is showing, since the ad is on screen and the save has not
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(TestPictures.idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("android.intent.extra.IMAGE_PATH")!!
        assertEquals(File(activity.filesDir, "main"), File(path).parentFile)
        val saved = BitmapFactory.decodeFile(path)
        // The file must match the last drawn frame on every row, yet differ from the source
        // picture.
        assertEquals(0, changedRows(saved, after))
        assertTrue(changedRows(saved, mPicture) > 0)
    }

    @Test
    fun lipsSliderReshapesOnlyTheLips() {
        val activity = start(LipsOrEyesActivity.MODE_LIPS)
        awaitContours()
        assertEquals("Lips", activity.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        val view = activity.findViewById<View>(R.id.graphic_view)
        val before = drawn(view)

        // 20 shrinks the lips; the eyes (rows 105-135) stay as they are
        activity.findViewById<SeekBar>(R.id.sb_adjust).progress = 20
        val after = drawn(view)
        assertTrue(changedRows(after, before, 200, 240) > 0)
        // Rows 0 to 160 cover the eyes and everything above them, which the lips mode must leave
        // as drawn before.
        assertEquals(0, changedRows(after, before, 0, 160))
    }

    @Test
    fun eyesInTheTopRowOfTheMeshReshapeWithoutACrash() {
        // a strip cut just below the eyes: they lie in the mesh's top row, which has no row above
        val strip = TestPictures.picture(240, 32)
        // A 32-row picture keeps the whole face band in a single mesh row.
        val activity = start(LipsOrEyesActivity.MODE_EYES, strip)
        awaitContours()
        activity.findViewById<SeekBar>(R.id.sb_adjust).progress = 100
        // The test expects the view to redraw at the full 32 rows and the activity to stay open.
        assertEquals(32, drawn(activity.findViewById(R.id.graphic_view)).height)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun missingOrUnreadablePictureFinishes() {
        val context = RuntimeEnvironment.getApplication()
        val text = File(context.cacheDir, "notes.png").apply { writeText("not a picture") }
        // One intent has no path at all, the other points at a text file that BitmapFactory cannot
        // decode.
        for (intent in listOf(Intent(context, LipsOrEyesActivity::class.java),
                Intent(context, LipsOrEyesActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", text.path))) {
            val controller = Robolectric.buildActivity(LipsOrEyesActivity::class.java, intent).setup()
            assertTrue(controller.get().isFinishing)
            // Each controller is destroyed before the next intent starts a fresh activity.
            controller.destroy()
        }
    }

    @Test
    fun oneColourPictureHasNoFaceAndCancels() {
        // A picture of one flat colour gives detection nothing to find, so the activity is
        // expected to show the toast and finish with RESULT_CANCELED.
        val activity = start(LipsOrEyesActivity.MODE_LIPS, Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.rgb(200, 160, 140)) })
        assertTrue(TestPictures.idleUntil { activity.isFinishing })
        assertEquals("No face detected", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
