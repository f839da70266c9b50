package com.nordevo.launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Hand-painted title bar button: a "minimize", "maximize" or "close" glyph over a hover highlight,
 * red for close. Hover tracking comes from HoverButton, which belongs to no dialog here.
 */
class TitleButton extends HoverButton {
    final TitleBar titleBar;
    final String kind;

    TitleButton(TitleBar titleBar, String kind) {
        // The glyph is painted in paintComponent, so the button carries no text.
        super(null, "");
        this.titleBar = titleBar;
        this.kind = kind;
        // Each button takes a fixed 46 by 36 slot in the title bar.
        setPreferredSize(new Dimension(46, 36));
        // Without the look-and-feel fill, border and focus ring only the custom painting shows.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting on a copy keeps the antialiasing hint and stroke out of later painting; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth(), h = getHeight();

        if (hovered) {
            g2.setColor("close".equals(kind) ? new Color(196, 43, 28) : Theme.bgHighlight);
            g2.fillRect(0, 0, w, h);
        }

        g2.setColor(hovered ? Color.WHITE : Theme.textSecondary);
        g2.setStroke(new BasicStroke(1.2f));
        // Glyphs are about 10 pixels across around the centre; in a 46 by 36 button that is (23,
        // 18).
        int cx = w / 2, cy = h / 2;
        switch (kind) {
            case "minimize":
                g2.drawLine(cx - 5, cy, cx + 5, cy);
                break;
            case "maximize":
                // While maximized the glyph shows "restore": a front square with another behind it.
                if (titleBar.maximized) {
                    g2.drawRect(cx - 5, cy - 3, 8, 8);
                    g2.drawPolyline(new int[] {cx - 3, cx - 3, cx + 5, cx + 5, cx + 3},
                            new int[] {cy - 3, cy - 5, cy - 5, cy + 3, cy + 3}, 5);
                } else {
                    g2.drawRect(cx - 5, cy - 5, 10, 10);
                }
                break;
            // Any kind other than minimize or maximize paints the close cross.
            default:
                g2.drawLine(cx - 5, cy - 5, cx + 5, cy + 5);
                g2.drawLine(cx + 5, cy - 5, cx - 5, cy + 5);
                break;
        }
        g2.dispose();
    }
}
