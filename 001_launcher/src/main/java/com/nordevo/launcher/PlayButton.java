/*
 * Paints the PLAY button entirely by hand: a pulsing gold halo while it is enabled and the owning
 * panel is in READY or OFFLINE, a green or grey rounded body, and a centred label. Each paint
 * reads panel.state and panel.glowPhase, and the hover flag set by its listener selects the
 * lighter green.
 */
package com.nordevo.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

class PlayButton extends JButton {
    boolean hovered = false;
    final LauncherPanel panel;

    PlayButton(LauncherPanel panel, String text) {
        super(text);
        this.panel = panel;
        addMouseListener(new PlayButtonHoverListener(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();
        int r = 10;

        // A button enabled in ERROR through setPlayEnabled still gets the green body, but no halo.
        boolean active = isEnabled() && (panel.state == LaunchStatus.READY || panel.state == LaunchStatus.OFFLINE);

        // Outer glow (simulated with larger shape at low opacity)
        if (active) {
            // The sine swings the base alpha between 5 and 55; the six rings divide it by their
            // index, so at 55 the outer ring gets 9 and the inner 55, and ring i reaches 3·i px
            // past each edge.
            int glowAlpha = (int) (30 + 25 * Math.sin(panel.glowPhase));
            for (int i = 6; i > 0; i--) {
                g2.setColor(new Color(202, 164, 77, glowAlpha / i));
                g2.fillRoundRect(-i * 3, -i * 3, w + i * 6, h + i * 6, 16 + i * 2, 16 + i * 2);
            }
        }

        // Green gradient background
        Color topColor, bottomColor;
        if (!isEnabled()) {
            topColor = new Color(40, 38, 32);
            bottomColor = new Color(28, 26, 20);
        } else if (hovered) {
            topColor = new Color(60, 150, 78);
            bottomColor = new Color(42, 118, 55);
        } else {
            topColor = new Color(50, 132, 65);
            bottomColor = new Color(36, 100, 48);
        }

        g2.setPaint(new GradientPaint(0, 0, topColor, 0, h, bottomColor));
        g2.fillRoundRect(0, 0, w, h, r, r);

        // Inner top highlight
        if (isEnabled()) {
            g2.setColor(new Color(255, 255, 255, 18));
            g2.fillRoundRect(1, 1, w - 2, h / 2, r, r);
        }

        // Border
        g2.setColor(new Color(255, 255, 255, isEnabled() ? 12 : 5));
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(0, 0, w - 1, h - 1, r, r);

        // Text
        g2.setFont(Theme.fontLarge);
        FontMetrics fm = g2.getFontMetrics();
        String text = getText();
        int tx = (w - fm.stringWidth(text)) / 2;
        // Centres the baseline vertically: with height 48, ascent 20 and descent 5 it lands at (48
        // + 20 - 5) / 2 = 31.
        int ty = (h + fm.getAscent() - fm.getDescent()) / 2;

        if (isEnabled()) {
            g2.setColor(new Color(0, 0, 0, 60));
            g2.drawString(text, tx, ty + 1);
        }
        g2.setColor(isEnabled() ? Color.WHITE : Theme.textMuted);
        g2.drawString(text, tx, ty);

        g2.dispose();
    }
}
