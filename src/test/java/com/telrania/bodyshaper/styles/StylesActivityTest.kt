/*
 * Checks StylesActivity on saved test pictures: the mono style reached from StartActivity's Styles
 * entry, Original after another style, and closing with confirmation. open starts the tool
 * directly on a path stored under EXTRA. The first test instead takes the intent StartActivity
 * started, runs the tool on it and returns the tool's result to StartActivity.
 */
package com.telrania.bodyshaper.styles

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.start.StartActivity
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

@RunWith(RobolectricTestRunner::class)
class StylesActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun open(path: String): StylesActivity =
        Robolectric.buildActivity(StylesActivity::class.java,
            Intent(context, StylesActivity::class.java).putExtra(EXTRA, path)).setup().get()

    @Test
    fun monoStyleIsSavedAndStartShowsIt() {
        // StartActivity is started first, so Styles gets the path StartActivity hands over.
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(context, StartActivity::class.java)
            .putExtra(EXTRA, TestPictures.save(context, TestPictures.picture(200, 240)))).setup().get()
        val ivMain = start.findViewById<ImageView>(R.id.iv_main)
        // Styles is tapped only once the start picture is shown.
        assertTrue(TestPictures.idleUntil { ivMain.drawable != null })
        start.findViewById<LinearLayout>(R.id.ll_styles).performClick()
        val request = shadowOf(start).nextStartedActivityForResult
        assertEquals(StylesActivity::class.java.name, request.intent.component!!.className)
        // The picture Styles is given, decoded so it can be compared with the output.
        val input = BitmapFactory.decodeFile(request.intent.getStringExtra(EXTRA))

        val styles = Robolectric.buildActivity(StylesActivity::class.java, request.intent).setup().get()
        styles.findViewById<TextView>(R.id.tv_style_mono).performClick()
        val output = TestPictures.donePicture(styles)

        assertEquals(input.width, output.width)
        assertEquals(input.height, output.height)
        // Four sample points spread over the 200 x 240 picture.
        for ((x, y) in listOf(0 to 0, 150 to 30, 100 to 120, 20 to 200)) {
            val i = input.getPixel(x, y)
            val o = output.getPixel(x, y)
            // Each sample must be coloured, so a grey result shows that the style changed it.
            assertTrue(Color.red(i) != Color.blue(i))
            // grey at the picture's luminance
            assertEquals(Color.red(o), Color.green(o))
            assertEquals(Color.red(o), Color.blue(o))
            // The weights sum to 1.0. For a pixel (40, 30, 20) they give 8.52 + 21.45 + 1.44 =
            // 31.41, and the grey level must lie within 3 of that.
            val luminance = 0.213 * Color.red(i) + 0.715 * Color.green(i) + 0.072 * Color.blue(i)
            assertEquals(luminance, Color.red(o).toDouble(), 3.0)
        }

        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(styles).resultIntent)
        // StartActivity shows the styled picture exactly.
        assertTrue((ivMain.drawable as BitmapDrawable).bitmap.sameAs(output))
    }

    @Test
    fun originalAfterAStyleSavesThePhotoUnchanged() {
        val picture = TestPictures.picture(120, 90)
        val styles = open(TestPictures.save(context, picture))
        styles.findViewById<TextView>(R.id.tv_style_sepia).performClick()
        // Original after sepia must undo the sepia.
        styles.findViewById<TextView>(R.id.tv_style_original).performClick()
        // The saved result equals the untouched picture.
        assertTrue(TestPictures.donePicture(styles).sameAs(picture))
    }

    @Test
    fun closeAsksFirstAndExitCancels() {
        val styles = open(TestPictures.save(context, TestPictures.picture(120, 90)))
        styles.findViewById<TextView>(R.id.tv_style_warm).performClick()
        styles.findViewById<ImageView>(R.id.iv_close).performClick()
        // Close asks first, so the activity stays open until the answer.
        assertFalse(styles.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Finishing may happen later than the click, so the test waits for it.
        assertTrue(TestPictures.idleUntil { styles.isFinishing })
        // Leaving through the dialog cancels, so no styled picture is returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(styles).resultCode)
    }

    private companion object {
        /**
         * Literal extra key used for the picture path.
         */
        const val EXTRA = "android.intent.extra.IMAGE_PATH"
    }
}
