/*
 * Marks whether a touch landed inside, on the resize arrow, or neither.
 */
package com.telrania.bodyshaper.editor.body.hip.model

enum class HipTouchType {
    TOUCH_INSIDE,
    TOUCH_RESIZE_ARROW,
    TOUCH_NONE
}
