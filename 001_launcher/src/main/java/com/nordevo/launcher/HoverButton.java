/*
 * Paints a button as a green rounded rectangle with white centred text. It uses the hover shade
 * while its HoverButtonListener reports the pointer inside, and it skips the look-and-feel
 * painting entirely.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

class HoverButton extends JButton {
    boolean hovered = false;
    final SettingsDialog dialog;

    HoverButton(SettingsDialog dialog, String text) {
        super(text);
        this.dialog = dialog;
        addMouseListener(new HoverButtonListener(this));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(hovered ? Theme.buttonGreenHover : Theme.buttonGreen);
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
        g2.setColor(Color.WHITE);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        // Centres the text from font metrics: x = (width − text width) / 2 and baseline y =
        // (height + ascent − descent) / 2. For example, height 32, ascent 13 and descent 3 give a
        // baseline at 21.
        g2.drawString(getText(), (getWidth() - fm.stringWidth(getText())) / 2,
                (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        g2.dispose();
    }
}
