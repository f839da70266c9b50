/*
 * Paints a translucent rounded card whose fill and border brighten while the pointer is over it,
 * with a gold strip along the top edge. The constructor attaches a GlowHoverListener that flips
 * the shared hovered flag, and paintComponent reads that flag on each repaint.
 */
package com.nordevo.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

class GlowPanel extends JPanel {
    boolean hovered = false;
    final boolean accented;
    final NewsPanel owner;

    GlowPanel(NewsPanel owner, boolean accented) {
        this.owner = owner;
        this.accented = accented;
        addMouseListener(new GlowHoverListener(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth(), h = getHeight();

        int bgAlpha = hovered ? 30 : 18;
        // Same RGB as Theme.gold, so the fill and border are tints of the accent, with only the
        // alpha changing on hover.
        g2.setColor(new Color(202, 164, 77, bgAlpha));
        g2.fillRoundRect(0, 0, w, h, 10, 10);

        int borderAlpha = hovered ? 50 : 25;
        g2.setColor(new Color(202, 164, 77, borderAlpha));
        g2.setStroke(new BasicStroke(1f));
        // Width and height minus one keep the one-pixel stroke inside the component's bounds.
        g2.drawRoundRect(0, 0, w - 1, h - 1, 10, 10);

        if (accented) {
            // An accented card gets a gradient strip inset 8 pixels on each side, so a 300-pixel
            // card has a strip from x 8 to 292. Other cards get a fixed 40-pixel stub.
            GradientPaint gp = new GradientPaint(8, 0, Theme.gold, w - 8, 0, Theme.goldDim);
            g2.setPaint(gp);
            g2.fillRoundRect(8, 0, w - 16, 3, 2, 2);
        } else {
            g2.setColor(Theme.goldDim);
            g2.fillRoundRect(8, 0, 40, 2, 2, 2);
        }
        g2.dispose();
    }
}
