/*
 * Enumerates four breast handle touch targets plus a NONE value.
 */
package com.telrania.bodyshaper.editor.body.breast.model

enum class BreastTouchType {
    BREAST_LEFT_CIRCLE,
    BREAST_RIGHT_CIRCLE,
    LEFT_RESIZE_ARROW,
    RIGHT_RESIZE_ARROW,
    NONE
}
