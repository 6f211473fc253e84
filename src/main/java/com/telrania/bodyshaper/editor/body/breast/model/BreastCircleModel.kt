package com.telrania.bodyshaper.editor.body.breast.model

/**
 * Centre and radius of one breast circle. All values default to zero.
 */
class BreastCircleModel {
    var x = 0f
    var y = 0f
    var radius = 0f
}
