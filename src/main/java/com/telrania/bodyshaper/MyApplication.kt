package com.telrania.bodyshaper

import android.app.Application

import com.parse.Parse

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyApplication : Application() {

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
        // (Retrofit requires it to end in '/').
        retrofitInstance = Retrofit.Builder()
            .baseUrl(getString(R.string.parse_server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    companion object {
        lateinit var retrofitInstance: Retrofit
    }
}
