/*
 * Drives the erase-and-crop screen under Robolectric. A horizontal finger stroke across one row of
 * a sticker must clear that row's alpha and leave a row 30 px away unchanged, and the result must
 * come back through Done. This is checked both for a sticker reached through the shared
 * editReplacesStickerInPlace helper and for a JPEG that decodes without alpha. eraseRow maps a
 * bitmap row to view coordinates the way a fit-centred display places it, so it needs the view's
 * final size. The other tests cover the close confirmation and finishing on an unreadable picture.
 */
package com.telrania.bodyshaper.erase

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.stickers.paint.StickerPaintActivityTest.Companion.editReplacesStickerInPlace
import com.telrania.bodyshaper.stickers.paint.StickerPaintActivityTest.Companion.stroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class EraseCropActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun erasedStickerReplacesTheStickerInPlace() {
        // The lambda gets the erase activity and the sticker's bitmap and returns the saved result
        // for the helper to check; the helper's return value is read as the intent that opened the
        // erase screen.
        val started = editReplacesStickerInPlace(R.id.iv_sticker_erase, EraseCropActivity::class.java) { erase, original ->
            val row = original.height / 2
            // The middle pixel must start opaque, or a zero alpha after the stroke would prove
            // nothing.
            assertEquals(255, Color.alpha(original.getPixel(original.width / 2, row)))
            eraseRow(erase, original, row)
            val erased = TestPictures.donePicture(erase)

            for (x in listOf(30, 48, 66)) assertEquals(0, Color.alpha(erased.getPixel(x, row)))
            // A row 30 px above the stroke must survive pixel for pixel, which bounds how far the
            // erase may spread vertically.
            val far = row - 30
            for (x in 0 until original.width) assertEquals(original.getPixel(x, far), erased.getPixel(x, far))
            erased
        }
        // The erase screen must have been opened in request mode, the same extra the two direct
        // launches below set by hand.
        assertTrue(started.getBooleanExtra("android.intent.extra.REQUEST_MODE", false))
    }

    @Test
    fun opaqueStickerComesBackWithTransparentHoles() {
        // a photo sticker (JPEG) decodes without alpha
        val file = File(app.cacheDir, "sticker.jpg")
        // JPEG stores no alpha, so the decoded bitmap is opaque; for the hole at (60, 45) to read
        // zero alpha, the saved result has to carry an alpha channel.
        FileOutputStream(file).use { TestPictures.picture(120, 90).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val opaque = BitmapFactory.decodeFile(file.path)
        assertFalse(opaque.hasAlpha())
        val erase = Robolectric.buildActivity(
            EraseCropActivity::class.java,
            Intent(app, EraseCropActivity::class.java).putExtra(IMAGE_PATH, file.path)
                .putExtra("android.intent.extra.REQUEST_MODE", true)
        ).setup().get()
        // Row 45 is the middle of the 90 px tall picture, and x = 60 the middle of its 120 px
        // width.
        eraseRow(erase, opaque, 45)
        assertEquals(0, Color.alpha(TestPictures.donePicture(erase).getPixel(60, 45)))
    }

    @Test
    fun closeAsksFirst() = TestPictures.closeAsksFirst(
        Robolectric.buildActivity(
            EraseCropActivity::class.java,
            Intent(app, EraseCropActivity::class.java)
                .putExtra(IMAGE_PATH, TestPictures.save(app, TestPictures.picture(96, 96), "sticker.png"))
                .putExtra("android.intent.extra.REQUEST_MODE", true)
        ).setup().get()
    )

    /** A finger across row [row] of [bitmap] as the erase view shows it (fitted and centred). */
    private fun eraseRow(erase: EraseCropActivity, bitmap: Bitmap, row: Int) {
        // Runs pending main-thread work so the erase view's size is settled before it is used for
        // the mapping.
        shadowOf(Looper.getMainLooper()).idle()
        val view = erase.findViewById<View>(R.id.erase_view)
        // Fit scale is the smaller axis ratio, so the whole bitmap fits; e.g. a 120 x 90 bitmap in
        // a 480 x 800 view gives min(4, 8.9) = 4.
        val s = min(view.width / bitmap.width.toFloat(), view.height / bitmap.height.toFloat())
        // Centring offsets: in that example left = (480 - 480) / 2 = 0 and the bitmap's top sits
        // at (800 - 360) / 2 = 220, so row 45 lands at y = 220 + 180 = 400.
        val left = (view.width - bitmap.width * s) / 2
        val y = (view.height - bitmap.height * s) / 2 + row * s
        // The stroke runs exactly from the bitmap's left edge to its right edge at the row's
        // height.
        stroke(view, left, y, left + bitmap.width * s, y)
    }

    companion object {
        const val IMAGE_PATH = "android.intent.extra.IMAGE_PATH"
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(EraseCropActivity::class.java).isFinishing)
}
