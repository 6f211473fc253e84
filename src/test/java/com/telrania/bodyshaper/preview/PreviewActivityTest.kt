/*
 * Exercises the photo picker screen: the gallery tap, the read-permission request, handling of the
 * picked image, and the native ad over the splash. pick() grants storage read, taps Gallery,
 * checks the GET_CONTENT request for images and feeds a result back, so each test can then read
 * which activity started next. A supported pick ends in StartActivity, carrying a file path whose
 * decoded bitmap matches the source, with Preview finishing. An unsupported one shows only a
 * toast.
 */
package com.telrania.bodyshaper.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.start.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val mApplication = RuntimeEnvironment.getApplication()

    /** Opens Preview with read permission, taps Gallery and answers the image picking with [uri]. */
    private fun pick(uri: Uri): PreviewActivity {
        // Granting up front skips the permission prompt so the tap goes straight to the picker;
        // the ungranted path is covered separately.
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fab_gallery).performClick()
        val picking = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picking.action)
        assertEquals("image/*", picking.type)
        // receiveResult delivers the result as if the picker had returned, through the activity's
        // result handling.
        shadowOf(activity).receiveResult(picking, Activity.RESULT_OK, Intent().setData(uri))
        return activity
    }

    @Test
    fun galleryPickOpensStartWithThePicture() {
        val picture = TestPictures.picture(300, 400)
        val png = File(TestPictures.save(mApplication, picture)).readBytes()
        // No real provider backs this uri; registerInputStream makes the shadow content resolver
        // return the saved PNG's bytes for it.
        val uri = Uri.parse("content://com.example.gallery/images/photo.png")
        shadowOf(mApplication.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))

        val activity = pick(uri)
        val start = shadowOf(activity).nextStartedActivity
        assertEquals(StartActivity::class.java.name, start.component!!.className)
        // The picture is handed on as a file path extra, so decoding that file must give back the
        // same pixels.
        val picked = BitmapFactory.decodeFile(start.getStringExtra("android.intent.extra.IMAGE_PATH"))
        assertTrue(picked.sameAs(picture))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun gifAndUnreadableImagesAreUnsupported() {
        // a decodable 1x1 GIF: only its extension makes it unsupported
        val gif = File(mApplication.cacheDir, "anim.gif")
        gif.writeBytes(byteArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B))
        assertNotNull(BitmapFactory.decodeFile(gif.path))
        // This file has a .png name but text content, so it fails at decoding instead.
        val broken = File(mApplication.cacheDir, "broken.png").apply { writeText("not an image") }
        for (file in listOf(gif, broken)) {
            // Clearing toasts on each pass keeps the first file's message from satisfying the
            // second check.
            ShadowToast.reset()
            val activity = pick(Uri.fromFile(file))
            assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast())
            // Neither case may move on to another screen.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun galleryAsksForReadPermissionFirst() {
        // Without a grant, the tap must ask for permission before any picker starts.
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fab_gallery).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // the system answers: granted
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once the grant arrives through onRequestPermissionsResult, the picker intent follows.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun nativeAdHidesTheSplash() {
        // create() alone inflates the layout, and the splash must be showing at that point.
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).create().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_splash_screen).visibility)
        // Ad loading is asynchronous; idleUntil's result is not asserted, so a timeout shows up as
        // the visibility check failing.
        TestPictures.idleUntil { activity.findViewById<LinearLayout>(R.id.ll_native_ad).childCount > 0 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_splash_screen).visibility)
    }
}
