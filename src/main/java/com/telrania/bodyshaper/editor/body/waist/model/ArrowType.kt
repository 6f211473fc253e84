/*
 * Lists the arrow positions, plus INSIDE and NONE, as one enum.
 */
package com.telrania.bodyshaper.editor.body.waist.model

enum class ArrowType{
    ARROW_LEFT, ARROW_RIGHT, ARROW_TOP, ARROW_BOTTOM, INSIDE, NONE
}
