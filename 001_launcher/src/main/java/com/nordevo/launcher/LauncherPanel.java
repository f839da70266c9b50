/*
 * Builds the launcher's bottom bar and maps launch states onto it. setState decides whether PLAY
 * is enabled, what it says, whether the progress bar shows and whether the glow timer runs, while
 * setProgress, setOnlineCount and setPlayEnabled each adjust one widget. Every public setter
 * except setLinks posts its work with invokeLater, so background threads may call them, and the
 * changes take effect in call order. PlayButton reads the package-private state and glowPhase
 * fields while painting; here both are only written on the event thread.
 */
package com.nordevo.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The launcher's control bar: a navigation cluster on the left, the online count and a
 * green PLAY button with a pulsing gold glow aura on the right, and the sync status +
 * progress bar between them.
 */
public class LauncherPanel extends JPanel {
    private final JButton playButton;
    private final JProgressBar progressBar;
    private final JLabel statusLabel;
    private final JLabel onlineLabel;
    private final Timer glowTimer;
    /**
     * Advanced by the glow timer and used by PlayButton as the sine angle of the pulse; wrapped
     * back once it passes 2π.
     */
    float glowPhase = 0;

    // Current state
    LaunchStatus state = LaunchStatus.CHECKING;

    // Links
    private String discordUrl = "https://chat.example/invite";
    /**
     * Defaults used until setLinks supplies non-empty replacements.
     */
    private String websiteUrl = "https://www.launcher-site.example/";

    public LauncherPanel(Runnable onPlay, Runnable onSettings) {
        // A preferred width of 0 puts no width demand on the container; the height is fixed at 74
        // px.
        setPreferredSize(new Dimension(0, 74));
        // Non-opaque, yet paintComponent below fills the whole area with its own gradient.
        setOpaque(false);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 20));

        // === LEFT: navigation cluster ===
        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        leftPanel.setOpaque(false);

        // If the logo resource is absent the cluster starts with the buttons; when found it is
        // scaled to 42 by 42.
        URL logoUrl = getClass().getResource("/logo.gif");
        if (logoUrl != null) {
            ImageIcon logoIcon = new ImageIcon(logoUrl);
            Image scaled = logoIcon.getImage().getScaledInstance(42, 42, Image.SCALE_DEFAULT);
            leftPanel.add(new JLabel(new ImageIcon(scaled)));
        }

        // createNavButton takes the base colour first and the hover colour second.
        leftPanel.add(createNavButton("Discord", Theme.discordBlue,
                new Color(108, 121, 255), e -> openUrl(discordUrl)));
        leftPanel.add(createNavButton("Website", new Color(140, 114, 53), Theme.gold,
                e -> openUrl(websiteUrl)));
        leftPanel.add(createNavButton("Settings", new Color(40, 37, 28), new Color(60, 55, 38),
                e -> onSettings.run()));
        add(leftPanel, BorderLayout.WEST);

        // === CENTER: progress indicator ===
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.setOpaque(false);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(6, 20, 0, 20));

        statusLabel = new JLabel("Checking for updates...");
        statusLabel.setForeground(Theme.textSecondary);
        statusLabel.setFont(Theme.fontBody);
        statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        centerPanel.add(statusLabel);

        centerPanel.add(Box.createVerticalStrut(6));

        // A 0 to 100 range, so setProgress takes a percentage; the bar stays hidden until
        // setState(DOWNLOADING).
        progressBar = new GradientProgressBar(0, 100);
        progressBar.setPreferredSize(new Dimension(300, 8));
        progressBar.setMaximumSize(new Dimension(400, 8));
        progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
        progressBar.setOpaque(false);
        progressBar.setBorderPainted(false);
        progressBar.setVisible(false);
        centerPanel.add(progressBar);

        add(centerPanel, BorderLayout.CENTER);

        // === RIGHT: online count + play button ===
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 14, 0));
        rightPanel.setOpaque(false);

        JPanel onlinePanel = new JPanel();
        onlinePanel.setLayout(new BoxLayout(onlinePanel, BoxLayout.Y_AXIS));
        onlinePanel.setOpaque(false);
        onlinePanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

        JLabel onlineTitle = new JLabel("ONLINE");
        onlineTitle.setForeground(Theme.textMuted);
        onlineTitle.setFont(new Font("SansSerif", Font.BOLD, 9));
        onlineTitle.setAlignmentX(Component.RIGHT_ALIGNMENT);
        onlinePanel.add(onlineTitle);

        onlineLabel = new JLabel("0");
        onlineLabel.setForeground(Theme.successGreen);
        onlineLabel.setFont(new Font("SansSerif", Font.BOLD, 24));
        onlineLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        onlinePanel.add(onlineLabel);

        rightPanel.add(onlinePanel);

        // Passing this panel lets PlayButton read state and glowPhase when it paints.
        playButton = new PlayButton(this, "PLAY");
        playButton.setPreferredSize(new Dimension(150, 48));
        playButton.setFont(Theme.fontLarge);
        // Starts disabled; only setState with READY or OFFLINE, or setPlayEnabled, turns it on.
        playButton.setEnabled(false);
        playButton.setBorderPainted(false);
        playButton.setFocusPainted(false);
        playButton.setContentAreaFilled(false);
        playButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        playButton.addActionListener(e -> {
            // Rechecked because setPlayEnabled can enable the button in any state; onPlay runs
            // in READY or OFFLINE, and in ERROR, where the frame enables it only with a client jar.
            if (state == LaunchStatus.READY || state == LaunchStatus.OFFLINE || state == LaunchStatus.ERROR) {
                onPlay.run();
            }
        });
        rightPanel.add(playButton);

        add(rightPanel, BorderLayout.EAST);

        // Every 30 ms the phase grows by 0.05, so one pulse takes about 126 ticks, close to 3.8 s;
        // setState starts the timer only in READY and OFFLINE.
        glowTimer = new Timer(30, e -> {
            glowPhase += 0.05f;
            // Wrapping keeps the float small, so its precision does not drift while the launcher
            // stays open.
            if (glowPhase > Math.PI * 2) {
                glowPhase -= (float) (Math.PI * 2);
            }
            playButton.repaint();
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        // super.paintComponent is not called, so this gradient is the whole background.
        Graphics2D g2 = (Graphics2D) g.create();
        int w = getWidth();
        int h = getHeight();

        // Background gradient
        g2.setPaint(new GradientPaint(0, 0, new Color(12, 11, 8), 0, h, Theme.bgDarkest));
        g2.fillRect(0, 0, w, h);

        // Gold accent line at top
        g2.setPaint(new GradientPaint(0, 0, new Color(202, 164, 77, 0),
                w * 0.3f, 0, new Color(202, 164, 77, 40)));
        // The left half fades in: alpha climbs from 0 at x=0 to 40 at 30% of the width and, since
        // this GradientPaint is acyclic, stays 40 up to the middle; the right half fades from 40
        // back to 0 at the far edge.
        g2.drawLine(0, 0, w / 2, 0);
        g2.setPaint(new GradientPaint(w * 0.5f, 0, new Color(202, 164, 77, 40),
                w, 0, new Color(202, 164, 77, 0)));
        g2.drawLine(w / 2, 0, w, 0);

        g2.dispose();
    }

    public void setLinks(String discord, String website) {
        // Null or empty arguments keep the current link, so either one can be left out.
        if (discord != null && !discord.isEmpty()) discordUrl = discord;
        if (website != null && !website.isEmpty()) websiteUrl = website;
    }

    public void setOnlineCount(int count) {
        SwingUtilities.invokeLater(() -> {
            onlineLabel.setText(String.valueOf(count));
            // The count turns green again here, undoing the muted colour set by resetOnlineCount.
            onlineLabel.setForeground(Theme.successGreen);
        });
    }

    public void resetOnlineCount() {
        SwingUtilities.invokeLater(() -> {
            onlineLabel.setText("0");
            onlineLabel.setForeground(Theme.textMuted);
        });
    }

    private JButton createNavButton(String text, Color base, Color hover, ActionListener action) {
        // StyledButton's constructor takes hover before base, hence the swapped order.
        JButton btn = new StyledButton(text, hover, base);
        // Switching off the look-and-feel fill, border and focus ring leaves StyledButton's own
        // painting as the only visuals.
        btn.setContentAreaFilled(false);
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        btn.setForeground(Color.WHITE);
        btn.setFont(new Font("SansSerif", Font.BOLD, 11));
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btn.setPreferredSize(new Dimension(82, 32));
        btn.addActionListener(action);
        return btn;
    }

    private void openUrl(String url) {
        try {
            if (url != null && !url.isEmpty()) {
                // Any failure, such as a desktop without browse support or a malformed URI, is
                // swallowed and nothing opens.
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ignored) {}
    }

    public void setState(LaunchStatus newState, String message) {
        SwingUtilities.invokeLater(() -> {
            state = newState;
            statusLabel.setForeground(newState == LaunchStatus.ERROR ? Theme.errorRed : Theme.textSecondary);
            // A null message falls back to the state's own text; ERROR also turns the status text
            // red.
            statusLabel.setText(message != null ? message : newState.getMessage());

            // Only READY and OFFLINE enable PLAY and start the glow; ERROR disables it, and a
            // setPlayEnabled call made after setState still wins because both tasks run in call
            // order.
            switch (newState) {
                case CHECKING:
                    playButton.setEnabled(false);
                    playButton.setText("PLAY");
                    progressBar.setVisible(false);
                    glowTimer.stop();
                    break;
                case DOWNLOADING:
                    playButton.setEnabled(false);
                    playButton.setText("PLAY");
                    progressBar.setVisible(true);
                    // Determinate mode makes the bar draw the value passed to setProgress.
                    progressBar.setIndeterminate(false);
                    glowTimer.stop();
                    break;
                case READY:
                    playButton.setEnabled(true);
                    playButton.setText("PLAY");
                    progressBar.setVisible(false);
                    glowTimer.start();
                    break;
                case OFFLINE:
                    playButton.setEnabled(true);
                    playButton.setText("PLAY");
                    progressBar.setVisible(false);
                    glowTimer.start();
                    break;
                case LAUNCHING:
                    playButton.setEnabled(false);
                    // The new label is drawn by PlayButton, centred and muted while the button is
                    // disabled.
                    playButton.setText("LAUNCHING...");
                    progressBar.setVisible(false);
                    glowTimer.stop();
                    break;
                case ERROR:
                    playButton.setEnabled(false);
                    playButton.setText("PLAY");
                    progressBar.setVisible(false);
                    glowTimer.stop();
                    break;
            }
        });
    }

    public void setProgress(int percent, String message) {
        SwingUtilities.invokeLater(() -> {
            // The default model clamps the value into 0 to 100; a null message leaves the status
            // text unchanged, and visibility stays under setState's control.
            progressBar.setValue(percent);
            if (message != null) statusLabel.setText(message);
        });
    }

    public void setPlayEnabled(boolean enabled) {
        // Only the enabled flag changes; state stays as it is, so the play action still checks it
        // before running onPlay.
        SwingUtilities.invokeLater(() -> playButton.setEnabled(enabled));
    }
}
