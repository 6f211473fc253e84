/*
 * Runs MainActivity against a Parse Server seeded from JSON files, reading the same files to know
 * what the screen should show. The first test waits for the promo banner and the more-apps grid,
 * then taps the last grid item and checks the resulting store intent. The second opens the exit
 * dialog with back and checks its three-column layout at xhdpi. The third calls GetMoreApps and
 * NetworkUtils directly with a ref code the seed has no row for.
 */
package com.telrania.bodyshaper.main

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.TestPictures
import com.telrania.bodyshaper.networking.getdata.GetMoreApps
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.telrania.bodyshaper.networking.utils.NetworkUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Main's promo banner and more-apps grid against the running Parse Server and its seed. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The path is relative to the directory the tests run in, so the seed folder must be reachable
     * from there.
     */
    private fun seed(name: String) = JSONObject(File("stubs/parse-server/seed/files/$name").readText())

    @Test
    fun showsPromoAndGridFromServerAndGridTapOpensStore() {
        // Both seed files keep their entries under a promoAds array; the banner is expected to
        // show the first ad_apps entry.
        val promo = seed("ad_apps.json").getJSONArray("promoAds").getJSONObject(0)
        val apps = seed("more_apps.json").getJSONArray("promoAds")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.rv_more_apps)
        val tvAd = main.findViewById<TextView>(R.id.tv_ad)
        // Server replies arrive asynchronously, so this polls, with a limit of 20000, until the
        // grid holds one child per seed entry and the banner has text.
        assertTrue(TestPictures.idleUntil(20000) {
            grid.childCount == apps.length() && tvAd.text.isNotEmpty()
        })
        assertEquals(promo.getString("name"), tvAd.text.toString())

        val last = apps.length() - 1
        // A child index matches the adapter position here because the count check above means
        // every item is laid out.
        val item = grid.getChildAt(last)
        assertEquals(apps.getJSONObject(last).getString("name"),
            item.findViewById<TextView>(R.id.tv_rv_categories).text.toString())
        item.findViewById<ImageView>(R.id.iv_rv_more_apps).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The intent must target the store app's package and a details address built from the
        // entry's appId.
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=" + apps.getJSONObject(last).getString("appId"),
            store.dataString)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun backShowsTheWholeExitDialogAndExitLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // mMoreAppsModel is private; reflection reads it so the test waits for the exit list's
        // data before pressing back.
        val exitList = MainActivity::class.java.getDeclaredField("mMoreAppsModel").apply { isAccessible = true }
        assertTrue(TestPictures.idleUntil(20000) { exitList.get(main) != null })
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val grid = dialog.findViewById<RecyclerView>(R.id.rvExit)
        assertTrue(TestPictures.idleUntil { grid.childCount == 3 })
        // three columns in a row, each holding its 64 dp (128 px) icon whole, and each button's word on one line
        assertEquals(3, (0 until 3).map { grid.getChildAt(it).left }.distinct().size)
        // At xhdpi 1 dp is 2 px, hence 128 px for the 64 dp icon plus the item's horizontal
        // padding.
        for (item in (0 until 3).map { grid.getChildAt(it) }) assertTrue(item.width >= 128 + item.paddingLeft + item.paddingRight)
        for (id in listOf(R.id.tv_back, R.id.tv_exit)) assertEquals(1, dialog.findViewById<TextView>(id).lineCount)
        dialog.findViewById<TextView>(R.id.tv_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun refCodeWithoutRowNeverReachesTheGrid() {
        // The grid is filled only from GetMoreApps' callback; a code with no AppXML row must end
        // quietly in the URL lookup's error, without a callback or a crash.
        var called = false
        var error: String? = null
        // This GetMoreApps instance is built only for its side effect; its callback is expected
        // never to fire.
        GetMoreApps(UNUSED_REF_CODE, object : GetMoreApps.Callback {
            override fun onMoreAppsLoaded(moreAppsModel: MoreAppsModel?) {
                called = true
            }
        })
        // A separate URL lookup with the same code exposes the error message, which GetMoreApps'
        // callback does not report.
        NetworkUtils().getJsonUrl(UNUSED_REF_CODE, object : NetworkUtils.OnJsonResponseListener {
            override fun onFetched(url: String, refCode: Int) {
                error = "fetched $url"
            }

            override fun onError(message: String) {
                error = message
            }
        })
        assertTrue(TestPictures.idleUntil(20000) { error != null })
        // A short extra wait gives a late callback the chance to set called; its result is ignored
        // because a timeout is the expected outcome.
        TestPictures.idleUntil(500) { called }
        assertEquals("Server error", error)
        assertFalse(called)
    }

    companion object {
        private const val UNUSED_REF_CODE = 9999
    }
}
