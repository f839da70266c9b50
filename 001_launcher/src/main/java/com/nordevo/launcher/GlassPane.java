/*
 * Transparent overlay whose contains() accepts only a 6-pixel band along each edge, so mouse
 * events elsewhere go to the components beneath.
 */
package com.nordevo.launcher;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class GlassPane extends JPanel {
    static final int RESIZE_BORDER = 6;

    final LauncherFrame frame;

    GlassPane(LauncherFrame frame, LayoutManager layout) {
        super(layout);
        this.frame = frame;
    }

    @Override
    public boolean contains(int x, int y) {
        int w = getWidth(), h = getHeight();
        return x < RESIZE_BORDER || x >= w - RESIZE_BORDER
                || y < RESIZE_BORDER || y >= h - RESIZE_BORDER;
    }
}
