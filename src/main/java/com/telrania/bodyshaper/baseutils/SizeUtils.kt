/*
 * Converts sizes to pixels with the context's display metrics: a dp value through TypedValue, and
 * the theme's action bar height, which is 0 when the theme does not resolve that attribute.
 */
package com.telrania.bodyshaper.baseutils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object SizeUtils {
    fun convertDpToPx(dp: Int, context: Context): Int {
        val resources: Resources = context.resources
        // The float result is truncated; e.g. 15dp at density 2.625 is 39.375, which becomes 39.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    fun getActionBarHeight(context: Context): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (context.theme.resolveAttribute(
                android.R.attr.actionBarSize,
                tv,
                true
            )
        ) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                context.resources.displayMetrics
            )
        }
        return actionBarHeight
    }
}
