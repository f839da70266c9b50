/*
 * Turns a close request on the frame into LauncherFrame.shutdown, which removes any tray icon and
 * exits the JVM.
 */
package com.nordevo.launcher;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
    final LauncherFrame frame;

    WindowCloseHandler(LauncherFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.shutdown();
    }
}
