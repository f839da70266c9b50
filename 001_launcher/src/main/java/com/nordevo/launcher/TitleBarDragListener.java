/*
 * Moves the frame so the grabbed point stays under the cursor. A maximized frame is first shrunk
 * to its restore size with the grab point kept at the same horizontal proportion.
 */
package com.nordevo.launcher;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;

class TitleBarDragListener extends MouseMotionAdapter {
    final TitleBar titleBar;
    final JFrame frame;

    TitleBarDragListener(TitleBar titleBar, JFrame frame) {
        this.titleBar = titleBar;
        this.frame = frame;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (titleBar.maximized) {
            // Keeps the cursor at the same fraction of the width. With offset 480 in a 1920-wide
            // frame the ratio is 0.25, which gives a new offset of 240 in a 960-wide restored
            // frame.
            double ratio = (double) titleBar.dragOffset.x / frame.getWidth();
            titleBar.restoreBounds = titleBar.restoreBounds != null ? titleBar.restoreBounds :
                    new Rectangle(0, 0, 960, 600);
            titleBar.maximized = false;
            frame.setSize(titleBar.restoreBounds.width, titleBar.restoreBounds.height);
            // e.getY() is relative to the component that received the drag, either the bar or the
            // title label.
            titleBar.dragOffset = new Point((int) (titleBar.restoreBounds.width * ratio), e.getY());
            titleBar.maximizeButton.repaint();
        }
        Point loc = e.getLocationOnScreen();
        // Relies on mousePressed having set dragOffset earlier in the same gesture.
        frame.setLocation(loc.x - titleBar.dragOffset.x, loc.y - titleBar.dragOffset.y);
    }
}
