/*
 * Shows news as cards in a scrollable two-column grid under a header with an accent bar, over a
 * dark background with a faint glow at the top centre. It starts with one placeholder card.
 * setNews clears the grid and rebuilds it from a list, making the first item a full-width featured
 * card when there is more than one. Each card shows an optional date, a title and an optional
 * body; the first http or https address in a body is pulled out and shown as a separate underlined
 * label with its own mouse listener. Body and link text are HTML-escaped before going into HTML
 * labels.
 */
package com.nordevo.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NewsPanel extends JPanel {

    private final JPanel newsGrid;
    /**
     * Matches up to the next whitespace, so punctuation that directly follows an address becomes
     * part of it.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(https?://\\S+)");

    public NewsPanel() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // Header with "LATEST NEWS" + accent line
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.setBorder(BorderFactory.createEmptyBorder(14, 20, 8, 20));

        JLabel title = new JLabel("LATEST NEWS");
        title.setForeground(Theme.gold);
        title.setFont(new Font("SansSerif", Font.BOLD, 13));
        header.add(title, BorderLayout.WEST);

        // Gold accent line under header
        JPanel accentLine = new AccentBar(this);
        accentLine.setOpaque(false);
        // Width 0 lets BorderLayout stretch the bar; height 2 matches the strip AccentBar fills.
        accentLine.setPreferredSize(new Dimension(0, 2));

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        headerPanel.add(header, BorderLayout.CENTER);
        headerPanel.add(accentLine, BorderLayout.SOUTH);
        add(headerPanel, BorderLayout.NORTH);

        // Grid container for news cards
        newsGrid = new JPanel(new GridBagLayout());
        newsGrid.setOpaque(false);
        newsGrid.setBorder(BorderFactory.createEmptyBorder(4, 14, 14, 14));

        JScrollPane scrollPane = new JScrollPane(newsGrid);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Scrolls 16 pixels per unit step instead of the scroll bar's default of 1.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // A preferred width of 6 keeps the vertical bar thin; ThinScrollBarUI gives it zero-size
        // arrow buttons.
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(6, 0));
        scrollPane.getVerticalScrollBar().setUI(new ThinScrollBarUI(this));
        add(scrollPane, BorderLayout.CENTER);

        // Default news
        addNewsCard(0, "March 2026", "Beta Launch Incoming!",
                "OblivionPS is gearing up for its official beta release. Stay tuned!", true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy so the antialiasing hint does not carry over to other painting.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();

        g2d.setColor(Theme.bgDarkest);
        g2d.fillRect(0, 0, w, h);

        // Subtle radial gold glow from top-center
        int glowRadius = 300;
        // Ovals are centred on the top edge and twice as wide as tall, so only their lower halves
        // show; they shrink from radius 300 in steps of 4, and the overlapping fills build opacity
        // toward the centre.
        for (int i = glowRadius; i > 0; i -= 4) {
            // Truncated to an int: i=300 gives 0, i=152 gives (int)3.95=3, and i=4 gives 7.
            int alpha = (int) (8 * (1 - i / (float) glowRadius));
            g2d.setColor(new Color(202, 164, 77, alpha));
            g2d.fillOval(w / 2 - i, -i / 2, i * 2, i);
        }

        g2d.dispose();
    }

    /**
     * Swing components must be changed on the event thread; LauncherFrame calls this inside
     * invokeLater.
     */
    public void setNews(List<NewsItem> newsItems) {
        newsGrid.removeAll();

        // An empty list shows a single placeholder card that is not featured.
        if (newsItems.isEmpty()) {
            addNewsCard(0, "", "No news yet", "Check back soon!", false);
        } else {
            for (int i = 0; i < newsItems.size(); i++) {
                NewsItem item = newsItems.get(i);
                // A lone item is not featured, so it takes cell (0,0) with the default one-column
                // span.
                boolean featured = (i == 0 && newsItems.size() > 1);
                addNewsCard(i, item.date, item.title, item.body, featured);
            }
        }

        newsGrid.revalidate();
        newsGrid.repaint();
    }

    private void addNewsCard(int index, String date, String title, String body, boolean featured) {
        JPanel card = new GlowPanel(this, featured);
        card.setOpaque(false);
        card.setLayout(new BoxLayout(card, BoxLayout.Y_AXIS));
        card.setBorder(BorderFactory.createEmptyBorder(14, 16, 14, 16));
        card.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // A null or empty date leaves out both the label and its spacing, as for the placeholder
        // card.
        if (date != null && !date.isEmpty()) {
            JLabel dateLabel = new JLabel(date);
            dateLabel.setForeground(Theme.textMuted);
            dateLabel.setFont(Theme.fontSmall);
            dateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            card.add(dateLabel);
            card.add(Box.createVerticalStrut(4));
        }

        JLabel titleLabel = new JLabel(title);
        titleLabel.setForeground(Theme.goldLight);
        titleLabel.setFont(Theme.fontSubtitle);
        titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        card.add(titleLabel);

        if (body != null && !body.isEmpty()) {
            card.add(Box.createVerticalStrut(6));

            // Only the first address is extracted; any later ones stay in the body text.
            String extractedUrl = findUrl(body);
            String displayBody = body;
            if (extractedUrl != null) {
                // replace removes every occurrence of that address, and trim drops the spaces left
                // at the ends.
                displayBody = body.replace(extractedUrl, "").trim();
            }

            // A body that is only an address gets the link label and no body label.
            if (!displayBody.isEmpty()) {
                // Use HTML so the body text wraps at a fixed width
                JLabel bodyLabel = new JLabel("<html><div style='width:280px'>" + escapeHtml(displayBody) + "</div></html>");
                bodyLabel.setForeground(Theme.textSecondary);
                bodyLabel.setFont(Theme.fontSmall);
                bodyLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
                card.add(bodyLabel);
            }

            if (extractedUrl != null) {
                card.add(Box.createVerticalStrut(4));
                JLabel linkLabel = new JLabel("<html><u>" + escapeHtml(extractedUrl) + "</u></html>");
                linkLabel.setForeground(Theme.gold);
                linkLabel.setFont(Theme.fontSmall);
                linkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
                linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                linkLabel.addMouseListener(new LinkLabelListener(this, extractedUrl, linkLabel));
                card.add(linkLabel);
            }
        }

        GridBagConstraints gbc = new GridBagConstraints();
        // A card after the first always follows a featured one, so it starts at row 1, two per
        // row: index 3 lands at column 0, row 2.
        int slot = index > 0 ? index + 1 : 0;
        // Index 1 gives slot 2 (column 0, row 1) and index 2 gives slot 3 (column 1, row 1).
        gbc.gridx = slot % 2;
        gbc.gridy = slot / 2;
        // weightx 1 on every card shares extra width across the columns.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(4, 4, 4, 4);
        // The featured card takes row 0 across both columns.
        if (featured) {
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
        }

        newsGrid.add(card, gbc);
    }

    private static String escapeHtml(String text) {
        // & is replaced first; replacing it last would turn the &lt; and &gt; just inserted into
        // &amp;lt; and &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String findUrl(String text) {
        Matcher m = URL_PATTERN.matcher(text);
        // Returns the first match only, or null when the text has no http or https address.
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
