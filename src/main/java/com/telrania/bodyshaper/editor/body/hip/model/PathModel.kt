/*
 * Start and end coordinates of one segment, all zero until set.
 */
package com.telrania.bodyshaper.editor.body.hip.model

class PathModel {
    var startX = 0f
    var startY = 0f
    var endX = 0f
    var endY = 0f
}
