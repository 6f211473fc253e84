package com.telrania.bodyshaper

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.launch.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not one of the tests): launches LaunchActivity as Android would, lets it
 * hand over to MainActivity, prints the activity in front and saves a PNG of its screen.
 */
@RunWith(RobolectricTestRunner::class)
class HostStart {

    @Test
    fun start() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val intent = shadowOf(launch).nextStartedActivity
        val front = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(android.app.Activity::class.java), intent).setup().get()
        // lets the backend's answers and the images arrive
        TestPictures.idleUntil(20000) {
            front.findViewById<RecyclerView>(R.id.rv_more_apps)?.let { it.childCount > 0 } ?: true
        }
        TestPictures.idleUntil(1000) { false }
        val root = front.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("screen.png", "target/screen.png"))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Activity in front: ${front.javaClass.name}")
        println("Screen saved to: ${png.absolutePath}")
    }
}
