/*
 * Looks up, through the Parse SDK, the first AppXML record whose refCode matches and passes the
 * URL of its jsonFile to a listener, or an error message on failure. One query object is built per
 * instance and reused by every getJsonUrl call and by cancel, so each lookup adds its key
 * selection and refCode constraint to that same query.
 */
package com.telrania.bodyshaper.networking.utils

import android.util.Log
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

class NetworkUtils {
    private var query: ParseQuery<ParseObject>? = ParseQuery.getQuery("AppXML")

    interface OnJsonResponseListener {
        fun onFetched(url: String, refCode: Int)
        fun onError(message: String)
    }

    fun getJsonUrl(refCode: Int, onJsonResponseListener: OnJsonResponseListener) {
        try {
            query?.selectKeys(listOf("jsonFile", "jsonChangeTag"))
            query?.whereEqualTo("refCode", refCode)
            // The lookup runs in the background and done is called later, so the catch below only
            // sees exceptions raised while setting up or starting the query.
            query?.getFirstInBackground(object : GetCallback<ParseObject?> {
                override fun done(parseObject: ParseObject?, e: ParseException?) {
                    if (e == null) {
                        val file = parseObject?.get("jsonFile") as ParseFile
                        onJsonResponseListener.onFetched(file.url, refCode)
                        Log.e("url", file.url)
                    } else {
                        // Every Parse error is reported with the same fixed message, and the
                        // exception itself is not passed on.
                        onJsonResponseListener.onError("Server error")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            onJsonResponseListener.onError(e.message ?: "Server error")
        }
    }

    /**
     * Cancels whatever lookup is pending on the shared query.
     */
    fun cancel() { query?.cancel()}

}
