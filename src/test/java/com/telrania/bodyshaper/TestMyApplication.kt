package com.telrania.bodyshaper

import com.squareup.picasso.PicassoProvider
import com.telrania.hoststubs.media.MediaProviderStandIn
import org.robolectric.Robolectric

/**
 * Robolectric's stand-in for MyApplication in every test: Android creates the providers that the
 * manifest declares at start, Robolectric does not, so they are created here.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "$packageName.com.squareup.picasso")
        Robolectric.setupContentProvider(MediaProviderStandIn::class.java, "media") // Android's own, absent here
    }
}
