package com.telrania.bodyshaper.baseutils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    /**
     * True when the active network is connected. No active network gives false.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
}
