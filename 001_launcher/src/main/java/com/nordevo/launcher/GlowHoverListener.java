/*
 * Sets the panel's shared hovered flag as the pointer enters or leaves, then repaints, so
 * GlowPanel's paintComponent swaps between its resting and brighter alpha values.
 */
package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GlowHoverListener extends MouseAdapter {
    final GlowPanel panel;

    GlowHoverListener(GlowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.hovered = true;
        panel.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        panel.hovered = false;
        panel.repaint();
    }
}
