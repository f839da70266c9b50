/*
 * Turns the button's shared hovered flag on when the pointer enters and off when it leaves, then
 * repaints so paintComponent picks the matching green.
 */
package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverButtonListener extends MouseAdapter {
    final HoverButton button;

    HoverButtonListener(HoverButton button) {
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
