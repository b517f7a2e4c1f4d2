/*
 * Pairs a view with two flags for the axes of its 3D flip. The fields are set only in the
 * constructor, and nothing here stops both flags from being true.
 */
package com.priberix.garouter.navigator;

import android.view.View;

/**
 * A magic-move element with the axis it flips around.
 */
public class MagicMoveCell {
    private View view;
    private boolean rotate3DByX;
    private boolean rotate3DByY;

    public MagicMoveCell(View view, boolean rotate3DByX, boolean rotate3DByY) {
        this.view = view;
        this.rotate3DByX = rotate3DByX;
        this.rotate3DByY = rotate3DByY;
    }

    public View getView() {
        return view;
    }

    public boolean isRotate3DByX() {
        return rotate3DByX;
    }

    public boolean isRotate3DByY() {
        return rotate3DByY;
    }
}
