/*
 * Keeps PlayButton.hovered in step with the pointer and repaints at once, since paintComponent
 * reads the flag to pick the lighter green.
 */
package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PlayButtonHoverListener extends MouseAdapter {
    final PlayButton button;

    PlayButtonHoverListener(PlayButton button) {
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
