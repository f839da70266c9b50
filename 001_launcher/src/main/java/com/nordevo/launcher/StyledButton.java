/*
 * Paints a flat rounded button in one of two fixed colours, switched by the hovered flag its
 * listener sets; the look-and-feel painting is replaced completely.
 */
package com.nordevo.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

class StyledButton extends JButton {
    final Color hoverColor;
    final Color baseColor;
    boolean hovered = false;

    StyledButton(String text, Color hoverColor, Color baseColor) {
        super(text);
        this.hoverColor = hoverColor;
        this.baseColor = baseColor;
        addMouseListener(new StyledButtonHoverListener(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();
        int r = 8;

        // Hover swaps the fill and raises the border alpha from 8 to 20; there is no separate
        // disabled look.
        g2.setColor(hovered ? hoverColor : baseColor);
        g2.fillRoundRect(0, 0, w, h, r, r);

        g2.setColor(new Color(255, 255, 255, hovered ? 20 : 8));
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(0, 0, w - 1, h - 1, r, r);

        // The label is always white and ignores the foreground colour, though the font still comes
        // from getFont.
        g2.setColor(Color.WHITE);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        int tx = (w - fm.stringWidth(getText())) / 2;
        int ty = (h + fm.getAscent() - fm.getDescent()) / 2;
        g2.drawString(getText(), tx, ty);

        g2.dispose();
    }
}
