/*
 * Draws a progress bar without the look and feel: a dark pill-shaped track and, when the value is
 * above zero, a gold gradient fill whose width follows value over maximum.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JProgressBar;

class GradientProgressBar extends JProgressBar {
    GradientProgressBar(int min, int max) {
        super(min, max);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();
        int arc = h;

        g2.setColor(new Color(30, 28, 22));
        g2.fillRoundRect(0, 0, w, h, arc, arc);

        if (getValue() > 0) {
            // With value 40, maximum 100 and width 300 the fill is 120 px; the minimum takes no
            // part in the formula.
            int fill = (int) ((double) getValue() / getMaximum() * w);
            g2.setPaint(new GradientPaint(0, 0, Theme.gold, fill, 0, Theme.goldLight));
            g2.fillRoundRect(0, 0, fill, h, arc, arc);
        }

        g2.dispose();
    }
}
