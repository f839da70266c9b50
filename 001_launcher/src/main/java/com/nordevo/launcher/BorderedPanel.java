/*
 * Panel that paints its normal background and then a one-pixel translucent outline along its
 * edges.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class BorderedPanel extends JPanel {
    final LauncherFrame frame;

    BorderedPanel(LauncherFrame frame, LayoutManager layout) {
        super(layout);
        this.frame = frame;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(new Color(202, 164, 77, 25));
        // The -1 keeps the right and bottom lines inside the component, since drawRect covers
        // width+1 by height+1 pixels.
        g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
