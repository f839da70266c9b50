/*
 * Draws combo-box list entries in the theme's colours. The superclass call fills in the text, and
 * the same label is then recoloured and padded for each cell.
 */
package com.nordevo.launcher;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ComboItemRenderer extends DefaultListCellRenderer {
    final SettingsDialog dialog;

    ComboItemRenderer(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                                   int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // These are set after the superclass call because that call applies the list's own
        // selection colours, and these must replace them.
        setBackground(isSelected ? Theme.bgHighlight : Theme.bgField);
        setForeground(Theme.textPrimary);
        setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        return this;
    }
}
