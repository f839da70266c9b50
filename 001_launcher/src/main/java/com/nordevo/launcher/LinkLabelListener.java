/*
 * Makes a label act as a link. A click asks the desktop to open the stored URL in the default
 * browser, and hovering switches the label between gold and light gold.
 */
package com.nordevo.launcher;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

class LinkLabelListener extends MouseAdapter {
    final String url;
    final JLabel label;
    final NewsPanel owner;

    LinkLabelListener(NewsPanel owner, String url, JLabel label) {
        this.owner = owner;
        this.url = url;
        this.label = label;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            // A malformed URL or an unsupported desktop action throws here, and the catch below
            // drops the exception, so the click then has no visible effect.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ignored) {}
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        label.setForeground(Theme.goldLight);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        label.setForeground(Theme.gold);
    }
}
