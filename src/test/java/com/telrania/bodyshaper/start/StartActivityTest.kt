/*
 * Drives StartActivity under Robolectric from a saved test picture. Each test starts it through
 * start, which puts the picture's path in EXTRA_IMAGE_PATH and waits until iv_main shows a bitmap;
 * shown then reads that bitmap back. The tests cover the first fit to the screen and its copy in
 * the "main" files folder, the round trip to an editor, a camera capture into a FileProvider file,
 * the Back confirmation, saving into MediaStore before ShareActivity, and the connectivity check
 * in front of Stickers. pixels flattens a bitmap row by row, so two bitmaps can be compared
 * exactly with assertArrayEquals.
 */
package com.telrania.bodyshaper.start

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.baseutils.SizeUtils
import com.telrania.bodyshaper.editor.body.waist.WaistActivity
import com.telrania.bodyshaper.share.ShareActivity
import com.telrania.bodyshaper.stickers.StickersActivity
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /**
     * The Robolectric application, through which the tests reach the test pictures, the files
     * folder, the package manager and the connectivity service.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Starts StartActivity as PreviewActivity does and waits until the picture is shown. */
    private fun start(picture: Bitmap): StartActivity {
        val intent = Intent(context, StartActivity::class.java)
            .putExtra(StartActivity.EXTRA_IMAGE_PATH, TestPictures.save(context, picture))
        val activity = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        // Fails the test at once if the picture never appears, rather than later on a null bitmap.
        assertTrue(TestPictures.idleUntil { shown(activity) != null })
        return activity
    }

    /**
     * Null while iv_main has no drawable, or has a drawable that is not a BitmapDrawable; start
     * polls on this.
     */
    private fun shown(activity: Activity): Bitmap? =
        (activity.findViewById<ImageView>(R.id.iv_main).drawable as? BitmapDrawable)?.bitmap

    /**
     * Copies all width times height ARGB values with a stride equal to the width, so a 300 x 400
     * bitmap gives 120000 ints in row order. Bitmaps of different sizes give arrays of different
     * lengths and fail the comparison.
     */
    private fun pixels(bitmap: Bitmap): IntArray =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    @Test
    fun pickedPictureIsResizedToTheScreenSavedUnderMainAndShown() {
        val activity = start(TestPictures.picture(300, 400))

        // a portrait picture fills the photo area's height: the screen less 2.5 toolbar heights
        val toolbar = SizeUtils.getActionBarHeight(activity)
        // With a toolbar of 56 px, the truncated 1.5 share is 84, so 140 px come off the display
        // height. The expected height depends on this exact rounding order.
        val height = activity.resources.displayMetrics.heightPixels - ((toolbar * 1.5f).toInt() + toolbar)
        val bitmap = shown(activity)!!
        assertEquals(height, bitmap.height)
        // The width comes from scaling and rounding, so only the ratio 0.75 is checked, within
        // 0.01.
        assertEquals(300f / 400f, bitmap.width.toFloat() / bitmap.height, 0.01f)
        // The centre pixel is expected to be rgb(40, 30, 20) after the resize.
        assertEquals(Color.rgb(40, 30, 20), bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))

        // single fails unless exactly one file exists in filesDir/main, and a missing folder makes
        // listFiles null and fails on the !!.
        val saved = File(context.filesDir, "main").listFiles()!!.single()
        val fromFile = BitmapFactory.decodeFile(saved.path)
        // The saved file must decode to exactly the shown pixels, at the resized size.
        assertArrayEquals(pixels(bitmap), pixels(fromFile))
    }

    @Test
    fun editorResultReplacesTheImage() {
        val activity = start(TestPictures.picture(300, 400))
        activity.findViewById<View>(R.id.ll_waist).performClick()

        // Takes and removes the intent StartActivity started for a result; the editor itself is
        // not run.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WaistActivity::class.java.name, started.intent.component!!.className)
        val mainPath = File(context.filesDir, "main").listFiles()!!.single().path
        // The editor is handed the resized copy in main, not the originally picked file.
        assertEquals(mainPath, started.intent.getStringExtra(StartActivity.EXTRA_IMAGE_PATH))

        val edited = TestPictures.save(context, TestPictures.picture(200, 120), "edited.png")
        // receiveResult matches the result to the request made with started.intent and delivers
        // the edited file's path as if the editor had returned it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(StartActivity.EXTRA_IMAGE_PATH, edited))
        val bitmap = shown(activity)!!
        // The edited 200 x 120 picture is shown at its own size, not refitted to the screen.
        assertEquals(200, bitmap.width)
        assertEquals(120, bitmap.height)
    }

    @Test
    fun cameraPhotoIsLoaded() {
        val activity = start(TestPictures.picture(300, 400))
        // The CAMERA permission is granted before the click, and the test expects the capture
        // intent to start right away.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // a camera app that answers ACTION_IMAGE_CAPTURE
        val camera = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.camera"
                name = "com.example.camera.CaptureActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.camera" }
            }
        }
        // Without this entry, the package manager resolves no activity for the capture intent.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)

        activity.findViewById<TextView>(R.id.tv_camera).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The result is matched against request code 1 when it comes back.
        assertEquals(1, started.requestCode)
        // the FileProvider uri names the file StartActivity created in external files' Pictures
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Only the uri's last segment is used, so the test relies on it being the bare file name.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        assertTrue(file.exists())
        // Writes the photo the camera would have taken: a 400 x 300 landscape JPEG at quality 95.
        FileOutputStream(file).use { TestPictures.picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 95, it) }

        // The result carries no data intent, so the photo exists only in the file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // the landscape photo is resized to the screen width
        assertTrue(TestPictures.idleUntil { shown(activity)!!.width > shown(activity)!!.height })
        val bitmap = shown(activity)!!
        assertEquals(activity.resources.displayMetrics.widthPixels, bitmap.width)
        assertEquals(400f / 300f, bitmap.width.toFloat() / bitmap.height, 0.02f)
    }

    @Test
    fun backWithAnImageAsksBeforeLeaving() {
        val activity = start(TestPictures.picture(300, 400))
        // the loaded image opened the editor sheet: the first Back closes it
        activity.onBackPressed()
        // getLatestDialog may also be null here; either way, no exit question is showing yet.
        assertTrue(ShadowDialog.getLatestDialog() !is AlertDialog)
        activity.onBackPressed()

        // The second Back raises the exit question as an AlertDialog, and the cast fails the test
        // otherwise.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Are you sure want to exit?",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The activity stays open until the question is answered.
        assertFalse(activity.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the posted click handling, so finish has taken effect before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun saveWritesTheFinalImageToMediaStoreAndOpensShare() {
        val activity = start(TestPictures.picture(300, 400))
        val shown = shown(activity)!!
        activity.findViewById<TextView>(R.id.tv_save).performClick()

        // Saving is awaited with the larger bound 20000 passed to idleUntil, until some activity
        // start is queued.
        assertTrue(TestPictures.idleUntil(20000) { shadowOf(activity).peekNextStartedActivity() != null })
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        // StartActivity finishes itself once ShareActivity is opened.
        assertTrue(activity.isFinishing)

        // on Android 10 and later the path is the MediaStore uri of a PNG in Pictures/<app_name>
        val uri = Uri.parse(share.getStringExtra(StartActivity.EXTRA_IMAGE_PATH))
        assertEquals("content", uri.scheme)
        // Dropping the last segment removes the row id, leaving the collection uri the row was
        // inserted into.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), uri.toString().substringBeforeLast('/'))
        val columns = arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE)
        context.contentResolver.query(uri, columns, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // Column 0 is RELATIVE_PATH and column 1 is MIME_TYPE, in the order of columns.
            assertEquals("Pictures/" + context.getString(R.string.app_name), it.getString(0))
            assertEquals("image/png", it.getString(1))
        }
        val saved = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertNotNull(saved)
        // PNG is lossless, so the stored image must match the shown bitmap pixel for pixel.
        assertArrayEquals(pixels(shown), pixels(saved))
    }

    /** Start's Stickers entry opens only when the network check says the device is connected. */
    @Test
    fun stickersEntryFollowsConnectivityState() {
        val start = start(TestPictures.picture(300, 400))
        // The shadow lets the test set the active network before each click.
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val stickers = start.findViewById<LinearLayout>(R.id.ll_stickers)

        // Both a missing network (null) and a DISCONNECTED one count as offline, and each must
        // show the toast and start nothing.
        for (offline in listOf(null, networkInfo(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED))) {
            connectivity.setActiveNetworkInfo(offline)
            stickers.performClick()
            assertEquals("please enable internet for stickers", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(start).nextStartedActivity)
            // Clears the latest toast, so the next round and the final check see only new toasts.
            ShadowToast.reset()
        }

        connectivity.setActiveNetworkInfo(networkInfo(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED))
        stickers.performClick()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(StickersActivity::class.java.name, next.component!!.className)
        assertEquals("stickers", next.getStringExtra(StickersActivity.EXTRA_MODE))
        // The toast was reset in the loop, so null here means the connected click showed none.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /**
     * The arguments are detailed state, network type, subtype, availability and state; only the
     * two states vary.
     */
    private fun networkInfo(detailed: NetworkInfo.DetailedState, state: NetworkInfo.State) =
        ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
}
