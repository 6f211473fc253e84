package com.telrania.bodyshaper.editor.body.utils

import android.graphics.Point

object MeshUtils{

    fun isInBounds(currentX: Float, currentY: Float, nextX: Float, nextY: Float, targetX: Float, targetY: Float): Boolean {
        // The ranges are half-open, so a point on a shared edge falls into exactly one cell.
        return targetX >= currentX && targetX < nextX && targetY >= currentY && targetY < nextY
    }

    /**
     * Picks the corner of the cell nearest to (x, y). vertexIndex is the top-left vertex index and
     * each vertex takes two floats. A row holds meshWidth + 1 vertices. For example, meshWidth 4 and
     * vertexIndex 6 give corner offsets 12, 14, 22 and 24. The result's x and y are the array indices
     * of the chosen X and Y. Ties go to top-left, then top-right, then bottom-left.
     */
    fun getNearestIndex(x: Float, y: Float, vertexIndex: Int, arrVertices: FloatArray, meshWidth: Int): Point {
        val topLeftIndex = vertexIndex * 2
        val topRightIndex = topLeftIndex + 2
        val bottomLeftIndex = topLeftIndex + (meshWidth + 1) * 2
        val bottomRightIndex = bottomLeftIndex + 2

        val topLeftX = arrVertices[topLeftIndex]
        val topLeftY = arrVertices[topLeftIndex + 1]

        val topRightX = arrVertices[topRightIndex]
        val topRightY = arrVertices[topRightIndex + 1]

        val bottomLeftX = arrVertices[bottomLeftIndex]
        val bottomLeftY = arrVertices[bottomLeftIndex + 1]

        val bottomRightX = arrVertices[bottomRightIndex]
        val bottomRightY = arrVertices[bottomRightIndex + 1]

        // Signed distances, assuming the point lies inside the cell
        val topLeftDiff = x - topLeftX + (y - topLeftY)
        val topRightDiff = topRightX - x + (y - topRightY)
        val bottomLeftDiff = x - bottomLeftX + (bottomLeftY - y)
        val bottomRightDiff = bottomRightX - x + (bottomRightY - y)
        val returnPoint = Point()
        if (topLeftDiff <= topRightDiff && topLeftDiff <= bottomLeftDiff && topLeftDiff <= bottomRightDiff) {
            returnPoint.x = topLeftIndex
            returnPoint.y = topLeftIndex + 1
        } else if (topRightDiff <= topLeftDiff && topRightDiff <= bottomLeftDiff && topRightDiff <= bottomRightDiff) {
            returnPoint.x = topRightIndex
            returnPoint.y = topRightIndex + 1
        } else if (bottomLeftDiff <= topLeftDiff && bottomLeftDiff <= topRightDiff && bottomLeftDiff <= bottomRightDiff) {
            returnPoint.x = bottomLeftIndex
            returnPoint.y = bottomLeftIndex + 1
        } else {
            returnPoint.x = bottomRightIndex
            returnPoint.y = bottomRightIndex + 1
        }

        return returnPoint
    }
    /**
     * Chooses only between the cell's right-hand corners: the vertex at vertexIndex + 1 is the top
     * one, and vertexIndex + meshWidth + 2 is the one below it. For meshWidth 4 and vertexIndex 6
     * these are offsets 14 and 24. A tie picks the top corner.
     */
    fun getNearestIndexForLeft(x: Float, y: Float, vertexIndex: Int, arrVertices: FloatArray, meshWidth: Int): Point {
        val topLeftIndex = vertexIndex * 2
        val topRightX = arrVertices[topLeftIndex + 2]
        val topRightY = arrVertices[topLeftIndex + 3]

        val bottomRightIndex = topLeftIndex + (2 + meshWidth) * 2
        val bottomRightX = arrVertices[bottomRightIndex]
        val bottomRightY = arrVertices[bottomRightIndex + 1]

        val topRightDiff = topRightX - x + (y - topRightY)
        val bottomRightDiff = bottomRightX - x + (bottomRightY - y)

        val returnPoint = Point()

        if (topRightDiff <= bottomRightDiff) {
            returnPoint.x = topLeftIndex + 2
            returnPoint.y = topLeftIndex + 3
        } else {
            returnPoint.x = bottomRightIndex
            returnPoint.y = bottomRightIndex + 1
        }
        return returnPoint
    }
}
