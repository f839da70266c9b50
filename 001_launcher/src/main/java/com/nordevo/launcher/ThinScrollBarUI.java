/*
 * Scroll bar look with a translucent thumb, a fully transparent track and arrow buttons that take
 * no space.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

class ThinScrollBarUI extends BasicScrollBarUI {
    final NewsPanel newsPanel;

    ThinScrollBarUI(NewsPanel newsPanel) {
        this.newsPanel = newsPanel;
    }

    @Override
    protected void configureScrollBarColors() {
        // BasicScrollBarUI calls this while installing its defaults, so these colours replace the
        // look-and-feel ones.
        this.thumbColor = new Color(202, 164, 77, 60);
        this.trackColor = new Color(0, 0, 0, 0);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return createZeroSizeButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createZeroSizeButton();
    }

    private JButton createZeroSizeButton() {
        JButton b = new JButton();
        // A zero preferred size leaves the arrow buttons no room, so the track and thumb span the
        // whole bar.
        b.setPreferredSize(new Dimension(0, 0));
        return b;
    }
}
