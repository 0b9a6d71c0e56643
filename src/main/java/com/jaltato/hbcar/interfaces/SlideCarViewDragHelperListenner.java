/*
 * Drag callback reporting a percent value together with one of four direction events.
 */
package com.jaltato.hbcar.interfaces;

public interface SlideCarViewDragHelperListenner {

    enum SlideCarViewDragHelperEVENT {
        VIEW_TOP,
        VIEW_DOWN,
        VIEW_LEFT,
        VIEW_RIGHT
    }

    void SlideCarViewDragHelperDir(int percent, SlideCarViewDragHelperEVENT state);
}
