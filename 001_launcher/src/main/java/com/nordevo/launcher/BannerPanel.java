/*
 * Draws an 85-pixel-high banner strip. It fills the strip dark, draws an optional classpath image
 * fitted inside it, then layers translucent gradients that darken the sides, top and bottom edges,
 * and adds a faint line along the bottom row. All painting happens in paintComponent on a copy of
 * the Graphics, which is disposed at the end.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BannerPanel extends JPanel {

    private final ImageIcon backgroundIcon;

    public BannerPanel() {
        // Width 0 leaves the width to the parent layout, so only the 85-pixel height acts as a
        // preference.
        setPreferredSize(new Dimension(0, 85));
        setOpaque(false);

        URL bgUrl = getClass().getResource("/banner.gif");
        // A missing resource leaves the icon null, and paintComponent then skips both the image
        // and its darkening overlay.
        backgroundIcon = bgUrl != null ? new ImageIcon(bgUrl) : null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy so the rendering hint and paint changes do not carry over to the
        // Graphics that Swing hands to other components.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int w = getWidth();
        int h = getHeight();

        g2d.setColor(Theme.bgDarkest);
        g2d.fillRect(0, 0, w, h);

        // Background image (scaled to fit, preserving aspect ratio, centered)
        if (backgroundIcon != null) {
            Image bgImage = backgroundIcon.getImage();
            int imgW = backgroundIcon.getIconWidth();
            int imgH = backgroundIcon.getIconHeight();
            // An icon whose image failed to load reports a non-positive size; skipping it avoids a
            // zero or negative scale.
            if (imgW > 0 && imgH > 0) {
                // The smaller ratio keeps the whole image inside the panel: a 1200x170 image in a
                // 960x85 panel gives min(0.8, 0.5)=0.5, so it is drawn 600x85 at x=180, y=0.
                double scale = Math.min((double) w / imgW, (double) h / imgH);
                int dw = (int) (imgW * scale);
                int dh = (int) (imgH * scale);
                int dx = (w - dw) / 2;
                int dy = (h - dh) / 2;
                // Passing the panel as the image observer lets it repaint as image data arrives.
                g2d.drawImage(bgImage, dx, dy, dw, dh, this);
            }

            // Darken slightly
            g2d.setColor(new Color(5, 4, 2, 60));
            g2d.fillRect(0, 0, w, h);
        }

        // Left fade
        int sideFade = Math.max(40, w / 12);

        // sideFade is a twelfth of the width but at least 40 pixels, so a 960-wide banner gets
        // 80-pixel side fades and a 400-wide one gets 40.
        g2d.setPaint(new GradientPaint(0, 0, new Color(5, 4, 2, 140),
                                        sideFade, 0, new Color(5, 4, 2, 0)));
        g2d.fillRect(0, 0, sideFade, h);

        // Right fade
        g2d.setPaint(new GradientPaint(w - sideFade, 0, new Color(5, 4, 2, 0),
                                        w, 0, new Color(5, 4, 2, 140)));
        g2d.fillRect(w - sideFade, 0, sideFade, h);

        // Bottom fade to content
        int fadeHeight = 30;
        g2d.setPaint(new GradientPaint(0, h - fadeHeight, new Color(5, 4, 2, 0),
                                        0, h, new Color(5, 4, 2, 220)));
        g2d.fillRect(0, h - fadeHeight, w, fadeHeight);

        // Top vignette
        g2d.setPaint(new GradientPaint(0, 0, new Color(5, 4, 2, 100),
                                        0, 15, new Color(5, 4, 2, 0)));
        g2d.fillRect(0, 0, w, 15);

        // Bottom gold accent line — fading edges
        g2d.setPaint(new GradientPaint(w * 0.1F, h - 1, new Color(202, 164, 77, 0),
                                        w * 0.5F, h - 1, new Color(202, 164, 77, 50)));
        // Drawn as two halves, each with its own gradient, because one GradientPaint only ramps
        // one way: alpha rises from 0 at 10% of the width to 50 at the middle, then falls back to
        // 0 at 90%.
        g2d.drawLine((int) (w * 0.1), h - 1, w / 2, h - 1);
        g2d.setPaint(new GradientPaint(w * 0.5F, h - 1, new Color(202, 164, 77, 50),
                                        w * 0.9F, h - 1, new Color(202, 164, 77, 0)));
        g2d.drawLine(w / 2, h - 1, (int) (w * 0.9), h - 1);

        g2d.dispose();
    }
}
