/*
 * Paints a two-pixel accent strip starting 20 pixels in, fading from Theme.gold to fully
 * transparent.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class AccentBar extends JPanel {
    final NewsPanel newsPanel;

    AccentBar(NewsPanel newsPanel) {
        this.newsPanel = newsPanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        int w = getWidth();
        // Integer division, so a 600-pixel-wide bar gives a 200-pixel strip from x=20 to x=220.
        int seg = w / 3;
        g2d.setPaint(new GradientPaint(20, 0, Theme.gold, 20 + seg, 0, new Color(202, 164, 77, 0)));
        g2d.fillRect(20, 0, seg, 2);
        g2d.dispose();
    }
}
