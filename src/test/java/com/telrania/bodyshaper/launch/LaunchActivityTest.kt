/*
 * Follows start-up: the launch screen must forward to MainActivity and finish itself, and the
 * intent it fired must then start a MainActivity whose layout holds the start button and the
 * more-apps list.
 */
package com.telrania.bodyshaper.launch

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Test
    fun launchOpensMainActivityAndFinishes() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The shadow records started activities instead of launching them, so the intent is
        // replayed by hand below.
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(launch.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<ImageView>(R.id.iv_start))
        assertNotNull(main.findViewById<RecyclerView>(R.id.rv_more_apps))
    }
}
