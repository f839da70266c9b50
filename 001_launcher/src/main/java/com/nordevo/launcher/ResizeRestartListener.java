/*
 * Restarts the given timer on each resize or move of the watched component, so a non-repeating
 * timer fires only once changes have stopped for its full delay.
 */
package com.nordevo.launcher;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

class ResizeRestartListener extends ComponentAdapter {
    final Timer timer;
    final LauncherFrame frame;

    ResizeRestartListener(LauncherFrame frame, Timer timer) {
        this.frame = frame;
        this.timer = timer;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        timer.restart();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        timer.restart();
    }
}
