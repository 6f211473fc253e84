/*
 * Names which part of a line a touch hit, or none.
 */
package com.telrania.bodyshaper.editor.body.height.model

enum class LineTouchType {
    TOP_RESIZER_ARROW,BOTTOM_RESIZER_ARROW, TOUCH_INSIDE, NONE
}
