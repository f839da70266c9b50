package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Starts an edge resize on press, recording the grabbed edge, the pointer and the bounds, and ends
 * it on release.
 */
class FrameDragListener extends MouseAdapter {
    final LauncherFrame frame;

    FrameDragListener(LauncherFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // resizeEdgeAt gives -1 off the border band, so a press elsewhere leaves mouseDragged
        // doing nothing until the next press.
        frame.resizeEdge = frame.resizeEdgeAt(e.getPoint());
        frame.dragStart = e.getLocationOnScreen();
        frame.dragBounds = frame.getBounds();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        frame.resizeEdge = -1;
    }
}
