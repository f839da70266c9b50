/*
 * Holds the launcher's shared colours and fonts as static constants. The dialog, the title bar and
 * the custom-painted components read them directly.
 */
package com.nordevo.launcher;

import java.awt.Color;
import java.awt.Font;

public final class Theme {
    // Backgrounds
    public static final Color bgDarkest    = new Color(0x05, 0x04, 0x02);
    public static final Color bgPanel      = new Color(0x0D, 0x0F, 0x1A);
    public static final Color bgField      = new Color(0x16, 0x19, 0x2A);
    public static final Color bgHighlight  = new Color(0x23, 0x21, 0x1C);
    /**
     * Same RGB as gold with a low alpha, so borders blend with whatever panel lies underneath.
     */
    public static final Color borderGold   = new Color(0xCA, 0xA4, 0x4D, 0x1E);

    // Gold accent
    public static final Color gold         = new Color(0xCA, 0xA4, 0x4D);
    public static final Color goldLight    = new Color(0xF2, 0xDE, 0xA1);
    public static final Color goldDim      = new Color(0x96, 0x7A, 0x37);

    // Text
    public static final Color textPrimary  = new Color(0xEC, 0xF0, 0xFF);
    /**
     * textSecondary and textMuted are textPrimary with decreasing alpha. Lower emphasis comes from
     * translucency against the background, not from a different hue.
     */
    public static final Color textSecondary= new Color(0xEC, 0xF0, 0xFF, 0xC8);
    public static final Color textMuted    = new Color(0xEC, 0xF0, 0xFF, 0x78);

    // Action button (green)
    public static final Color buttonGreen  = new Color(0x2D, 0x78, 0x3C);
    public static final Color buttonGreenHover = new Color(0x37, 0x8C, 0x46);

    // Accent
    public static final Color discordBlue  = new Color(0x58, 0x65, 0xF2);
    public static final Color errorRed     = new Color(0xF8, 0x71, 0x71);
    public static final Color successGreen = new Color(0x4F, 0xD7, 0xA3);

    // Fonts
    public static final Font fontTitle     = new Font("SansSerif", Font.BOLD, 16);
    public static final Font fontSubtitle  = new Font("SansSerif", Font.BOLD, 14);
    public static final Font fontBody      = new Font("SansSerif", Font.PLAIN, 13);
    public static final Font fontSmall     = new Font("SansSerif", Font.PLAIN, 11);
    public static final Font fontHuge      = new Font("SansSerif", Font.BOLD, 36);
    public static final Font fontLarge     = new Font("SansSerif", Font.BOLD, 22);
}
