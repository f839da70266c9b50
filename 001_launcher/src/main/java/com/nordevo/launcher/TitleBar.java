/*
 * Draws a 36-pixel-high custom title bar for a frame. It shows the frame's icon and title text,
 * minimize, maximize and close buttons, and a gold hairline that fades out at both ends. Drag and
 * maximize state live in package-visible fields shared with TitleBarMouseListener, which records
 * the press offset and toggles on double click, and TitleBarDragListener, which moves the frame
 * and un-maximizes on drag.
 */
package com.nordevo.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitleBar extends JPanel {

    private final JFrame frame;
    /**
     * The cursor's position relative to the frame's top-left corner. It is set on mouse press and
     * read on every drag.
     */
    Point dragOffset;
    /**
     * Tracked here rather than through the frame's extended state, because maximizing is done by
     * setBounds.
     */
    boolean maximized = false;
    /**
     * The frame's bounds just before maximizing. It is null until the first maximize.
     */
    Rectangle restoreBounds;
    /**
     * Kept as a field so it can be repainted after every change of maximized.
     */
    JButton maximizeButton;

    public TitleBar(JFrame frame) {
        this.frame = frame;
        setPreferredSize(new Dimension(0, 36));
        setBackground(Theme.bgDarkest);
        setLayout(new BorderLayout());

        // Logo + title
        JLabel title = new JLabel("OblivionPS");
        title.setForeground(Theme.gold);
        title.setFont(new Font("SansSerif", Font.BOLD, 15));
        title.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        // The frame's icon must already be set when this constructor runs, or the title shows no
        // icon.
        Image icon = frame.getIconImage();
        if (icon != null) {
            title.setIcon(new ImageIcon(icon.getScaledInstance(18, 18, Image.SCALE_SMOOTH)));
            title.setIconTextGap(8);
        }
        add(title, BorderLayout.CENTER);

        // Window buttons
        JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        btns.setOpaque(false);

        JButton minBtn = createTitleButton("minimize");
        minBtn.addActionListener(e -> frame.setState(Frame.ICONIFIED));
        maximizeButton = createTitleButton("maximize");
        maximizeButton.addActionListener(e -> toggleMaximize());
        JButton closeBtn = createTitleButton("close");
        // Dispatching WINDOW_CLOSING instead of disposing runs the frame's default close operation
        // and window listeners, as a native close button would.
        closeBtn.addActionListener(e -> frame.dispatchEvent(
                new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

        btns.add(minBtn); btns.add(maximizeButton); btns.add(closeBtn);
        add(btns, BorderLayout.EAST);

        // Drag
        TitleBarMouseListener mouseListener = new TitleBarMouseListener(this, frame);
        TitleBarDragListener dragListener = new TitleBarDragListener(this, frame);
        addMouseListener(mouseListener);
        addMouseMotionListener(dragListener);
        title.addMouseListener(mouseListener);
        title.addMouseMotionListener(dragListener);
    }

    /**
     * Maximizing saves the current bounds, then fills the default screen's maximum window bounds,
     * the usable area that excludes system bars. Restoring puts the saved bounds back.
     */
    void toggleMaximize() {
        if (maximized) {
            frame.setBounds(restoreBounds);
            maximized = false;
        } else {
            restoreBounds = frame.getBounds();
            Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            frame.setBounds(b);
            maximized = true;
        }
        maximizeButton.repaint();
    }

    private JButton createTitleButton(String kind) {
        return new TitleButton(this, kind);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        int w = getWidth(), h = getHeight();
        GradientPaint gp = new GradientPaint(0, h - 1, new Color(202, 164, 77, 0),
                w * 0.3f, h - 1, new Color(202, 164, 77, 35));
        g2.setPaint(gp);
        g2.drawLine(0, h - 1, w / 2, h - 1);
        gp = new GradientPaint(w * 0.5f, h - 1, new Color(202, 164, 77, 35),
                w, h - 1, new Color(202, 164, 77, 0));
        g2.setPaint(gp);
        g2.drawLine(w / 2, h - 1, w, h - 1);
        g2.dispose();
    }
}
