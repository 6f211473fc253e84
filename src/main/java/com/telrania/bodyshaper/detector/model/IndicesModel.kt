/*
 * Holds a point paired with an integer type code as one value.
 */
package com.telrania.bodyshaper.detector.model

import android.graphics.Point

data class IndicesModel(val mIndices: Point, val mType: Int)
