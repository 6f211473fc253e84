package com.telrania.bodyshaper

import android.app.Application
import android.os.Handler
import android.os.Looper

import com.parse.Parse

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build()
        )
        // ApiService requests absolute @Url addresses, so the base URL only has to be valid
        // (Retrofit requires it to end in '/'). The Get* callers update views: their callbacks run
        // on the main thread.
        val mainHandler = Handler(Looper.getMainLooper())
        retrofitInstance = Retrofit.Builder()
            .baseUrl(getString(R.string.parse_server_url))
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    companion object {
        lateinit var retrofitInstance: Retrofit
    }
}
