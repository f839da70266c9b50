package com.nordevo.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the tray icon brings the hidden launcher window back.
 */
class TrayIconListener extends MouseAdapter {
    final LauncherFrame frame;

    TrayIconListener(LauncherFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any click, with any button or count, brings the window back.
        frame.showFromTray();
    }
}
