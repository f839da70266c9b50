/*
 * Sets StyledButton.hovered as the pointer enters or leaves and repaints straight away, so the
 * fill colour change shows without waiting for another paint.
 */
package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StyledButtonHoverListener extends MouseAdapter {
    final StyledButton button;

    StyledButtonHoverListener(StyledButton button) {
        this.button = button;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        button.hovered = true;
        button.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        button.hovered = false;
        button.repaint();
    }
}
