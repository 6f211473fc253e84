package com.telrania.bodyshaper.editor.body;

/**
 * Contract for touch-driven mesh deformers; implementors expose mesh vertices and dimensions for
 * drawing.
 */
public abstract class BaseHandler {
    public static final float TOUCH_BITMAP_SIZE = 50f;

    public abstract float[] getMeshVerticesArray();
    public abstract boolean isMeshDrawable();
    public abstract int getMeshWidth();
    public abstract int getMeshHeight();

    public abstract boolean shouldHandleTouch(float touchX, float touchY);
    public abstract boolean handleTouch(float touchX, float touchY);
    public abstract void onViewReady();
    public abstract void onTouchStopped();
}
