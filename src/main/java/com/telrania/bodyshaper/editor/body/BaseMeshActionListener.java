package com.telrania.bodyshaper.editor.body;

/**
 * Supplies bitmap dimensions to the mesh and asks for a redraw.
 */
public interface BaseMeshActionListener {
    int getBitmapWidth();
    int getBitmapHeight();
    void invalidateMesh();
}
