/*
 * Tests the share screen on pictures stored in MediaStore, whose uri string is passed as the image
 * path extra. Share must open a chooser around an ACTION_SEND of the PNG stream. The rating dialog
 * must appear on each visit until its rating button is tapped, and not after that. Back must ask
 * for confirmation before finishing.
 */
package com.telrania.bodyshaper.share

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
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
class ShareActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /** A picture saved in MediaStore as StartActivity's save leaves it; its uri string is the path. */
    private fun savedPicture(): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "saved.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH places the row under Pictures/ followed by the app's name.
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + context.getString(R.string.app_name))
        }
        // insert returns null on failure; !! turns that into a test error instead of a later
        // confusing failure.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use {
            TestPictures.picture(300, 400).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return uri
    }

    /**
     * By default each call inserts a fresh picture, so repeated starts don't share one.
     */
    private fun start(path: String = savedPicture().toString()): ShareActivity =
        Robolectric.buildActivity(ShareActivity::class.java,
            Intent(context, ShareActivity::class.java).putExtra(StartActivity.EXTRA_IMAGE_PATH, path)).setup().get()

    @Test
    fun shareStartsAChooserWithTheImage() {
        val uri = savedPicture()
        val activity = start(uri.toString())
        activity.findViewById<View>(R.id.ll_share).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        // The stream must be the same MediaStore uri that was passed in as a string.
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun ratingDialogShowsUntilTapped() {
        start()
        // getLatestDialog returns the most recently shown dialog, so each start's dialog is read
        // right after that start.
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        // not tapped: the next visit asks again
        val activity = start()
        val second = ShadowDialog.getLatestDialog()
        // A different dialog object that is showing means the second visit raised its own prompt.
        assertTrue(second !== first && second.isShowing)

        // Tapping the rating text must dismiss the dialog and open the store page for this
        // package.
        second.findViewById<TextView>(R.id.tv_rating).performClick()
        assertFalse(second.isShowing)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=" + context.packageName, store.dataString)

        // Counting all shown dialogs before and after a third start proves no dialog appears once
        // rated.
        val shown = ShadowDialog.getShownDialogs().size
        start()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = start()
        activity.onBackPressed()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure want to exit?",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The dialog alone must not finish the screen; only its positive button does.
        assertFalse(activity.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the button's queued work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
