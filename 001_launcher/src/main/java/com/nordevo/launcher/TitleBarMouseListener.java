/*
 * Records where in the frame a press landed, feeding TitleBar's shared drag state, and toggles
 * maximize on a double click.
 */
package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

class TitleBarMouseListener extends MouseAdapter {
    final TitleBar titleBar;
    final JFrame frame;

    TitleBarMouseListener(TitleBar titleBar, JFrame frame) {
        this.titleBar = titleBar;
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Screen point minus the frame origin. For example, a press at (500, 300) with the frame
        // at (400, 280) gives an offset of (100, 20).
        titleBar.dragOffset = e.getLocationOnScreen();
        titleBar.dragOffset.translate(-frame.getX(), -frame.getY());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the second click of a pair toggles. A single click does nothing beyond the offset
        // recorded on press.
        if (e.getClickCount() == 2) {
            titleBar.toggleMaximize();
        }
    }
}
