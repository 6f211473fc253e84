package com.telrania.bodyshaper.erase

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.stickers.paint.StickerPaintActivityTest.Companion.startedBy
import com.telrania.bodyshaper.stickers.paint.StickerPaintActivityTest.Companion.stickersWithSticker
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class EraseCropActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun erasedStickerReplacesTheStickerInPlace() {
        val stickers = stickersWithSticker()
        val sticker = stickers.findViewById<FrameLayout>(R.id.fl_stickers).getChildAt(0) as ImageView
        val placed = listOf(sticker.translationX, sticker.translationY, sticker.scaleX, sticker.imageAlpha.toFloat())

        val started = startedBy(stickers, R.id.iv_sticker_erase)
        assertEquals(EraseCropActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("android.intent.extra.REQUEST_MODE", false))
        // read now: every save into "other" reuses one file
        val original = BitmapFactory.decodeFile(started.getStringExtra(IMAGE_PATH))
        assertTrue((sticker.drawable as BitmapDrawable).bitmap.sameAs(original))
        val row = original.height / 2
        assertEquals(255, Color.alpha(original.getPixel(original.width / 2, row)))

        val erase = Robolectric.buildActivity(EraseCropActivity::class.java, started).setup().get()
        eraseRow(erase, original, row)
        val erased = TestPictures.donePicture(erase)

        for (x in listOf(30, 48, 66)) assertEquals(0, Color.alpha(erased.getPixel(x, row)))
        val far = row - 30
        for (x in 0 until original.width) assertEquals(original.getPixel(x, far), erased.getPixel(x, far))

        shadowOf(stickers).receiveResult(started, Activity.RESULT_OK, shadowOf(erase).resultIntent)
        assertTrue((sticker.drawable as BitmapDrawable).bitmap.sameAs(erased))
        assertEquals(placed, listOf(sticker.translationX, sticker.translationY, sticker.scaleX, sticker.imageAlpha.toFloat()))
    }

    @Test
    fun opaqueStickerComesBackWithTransparentHoles() {
        // a photo sticker (JPEG) decodes without alpha
        val file = File(app.cacheDir, "sticker.jpg")
        FileOutputStream(file).use { TestPictures.picture(120, 90).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val opaque = BitmapFactory.decodeFile(file.path)
        assertFalse(opaque.hasAlpha())
        val erase = Robolectric.buildActivity(
            EraseCropActivity::class.java,
            Intent(app, EraseCropActivity::class.java).putExtra(IMAGE_PATH, file.path)
                .putExtra("android.intent.extra.REQUEST_MODE", true)
        ).setup().get()
        eraseRow(erase, opaque, 45)
        assertEquals(0, Color.alpha(TestPictures.donePicture(erase).getPixel(60, 45)))
    }

    @Test
    fun closeAsksFirst() {
        val erase = Robolectric.buildActivity(
            EraseCropActivity::class.java,
            Intent(app, EraseCropActivity::class.java)
                .putExtra(IMAGE_PATH, TestPictures.save(app, TestPictures.picture(96, 96), "sticker.png"))
                .putExtra("android.intent.extra.REQUEST_MODE", true)
        ).setup().get()
        erase.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(erase.isFinishing)
        erase.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(erase.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(erase).resultCode)
    }

    /** A finger across row [row] of [bitmap] as the erase view shows it (fitted and centred). */
    private fun eraseRow(erase: EraseCropActivity, bitmap: Bitmap, row: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = erase.findViewById<View>(R.id.erase_view)
        val s = min(view.width / bitmap.width.toFloat(), view.height / bitmap.height.toFloat())
        val left = (view.width - bitmap.width * s) / 2
        val y = (view.height - bitmap.height * s) / 2 + row * s
        stroke(view, left, y, left + bitmap.width * s, y)
    }

    companion object {
        const val IMAGE_PATH = "android.intent.extra.IMAGE_PATH"
    }

    @Test
    fun unreadablePictureFinishes() =
        assertTrue(TestPictures.startWithUnreadablePicture(EraseCropActivity::class.java).isFinishing)
}
