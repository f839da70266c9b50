/*
 * Builds the borderless main window, with a title bar, banner and news panel above a status bar,
 * all inside an outlined content panel. With no native frame, a glass pane takes mouse events
 * along the window edges, mouse listeners are attached to it, and resizeEdgeAt maps a point to a
 * resize cursor type. Bounds are read from the settings store at construction and written back one
 * second after the last move or resize. Launcher events arrive through the LauncherListener
 * methods and are passed on to the news panel and status bar.
 */
package com.nordevo.launcher;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class LauncherFrame extends JFrame implements LauncherListener {

    /**
     * Serves both as the window minimum and as the lower bound when restoring saved sizes.
     */
    static final Dimension MIN_SIZE = new Dimension(800, 500);

    private final BannerPanel banner;
    private final NewsPanel newsPanel;
    private final LauncherPanel statusBar;
    /**
     * Set only by closeToTray; null until the window is first sent to the tray.
     */
    private TrayIcon trayIcon;

    // Window drag + resize state
    int resizeEdge = -1; // -1=none, otherwise a java.awt.Cursor resize type
    Point dragStart;
    Rectangle dragBounds;

    public LauncherFrame() {
        setTitle("OblivionPS");
        setMinimumSize(MIN_SIZE);

        // With no native title bar or border, moving and resizing depend on the glass pane set up
        // in installGlassPane.
        setUndecorated(true);
        // Closing goes through WindowCloseHandler to shutdown, which removes any tray icon and
        // then calls System.exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setBackground(Theme.bgDarkest);

        // Either applies saved bounds or falls back to a centred 960x600 window.
        restoreWindowBounds();
        addWindowListener(new WindowCloseHandler(this));

        // A missing or unreadable logo leaves the default icon; closeToTray later reuses
        // getIconImage() for the tray icon.
        try {
            URL iconUrl = getClass().getResource("/logo.gif");
            if (iconUrl != null) setIconImage(ImageIO.read(iconUrl));
        } catch (Exception ignored) {}

        // ── Main content ──────────────────────────────────────────────
        JPanel content = new BorderedPanel(this, new BorderLayout());
        content.setBackground(Theme.bgDarkest);

        content.add(new TitleBar(this), BorderLayout.NORTH);

        JPanel topSection = new JPanel(new BorderLayout());
        topSection.setOpaque(false);

        banner = new BannerPanel();
        newsPanel = new NewsPanel();
        topSection.add(banner, BorderLayout.NORTH);
        topSection.add(newsPanel, BorderLayout.CENTER);

        content.add(topSection, BorderLayout.CENTER);

        // Play runs Launcher.launchClient, and the settings action opens the settings dialog.
        statusBar = new LauncherPanel(Launcher::launchClient, this::openSettings);
        content.add(statusBar, BorderLayout.SOUTH);

        setContentPane(content);
        installGlassPane();

        // Save window bounds on resize/move (debounced)
        Timer saveTimer = new Timer(1000, e -> saveWindowBounds());
        // Non-repeating and restarted on each move or resize, so bounds are written once, a second
        // after the last change, not on every event.
        saveTimer.setRepeats(false);
        addComponentListener(new ResizeRestartListener(this, saveTimer));
    }

    /**
     * A failure to remove the tray icon is ignored so the window is still disposed and the JVM
     * still exits.
     */
    final void shutdown() {
        if (trayIcon != null) {
            try { SystemTray.getSystemTray().remove(trayIcon); } catch (Exception ignored) {}
        }
        dispose();
        System.exit(0);
    }

    /**
     * Hides the window behind a tray icon of the logo; clicking the icon shows the window again.
     */
    void closeToTray() throws AWTException {
        // Each call creates a new icon; showFromTray and shutdown remove the one last stored.
        trayIcon = new TrayIcon(getIconImage(), getTitle());
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(new TrayIconListener(this));
        // If the tray is unsupported or adding fails, this throws before the window is hidden, so
        // the window stays visible.
        SystemTray.getSystemTray().add(trayIcon);
        setVisible(false);
    }

    /**
     * Expects closeToTray to have stored trayIcon first, since it removes that icon.
     */
    void showFromTray() {
        SystemTray.getSystemTray().remove(trayIcon);
        setVisible(true);
        toFront();
    }

    // ── Borderless window drag + resize ───────────────────────────────

    private void installGlassPane() {
        // Null layout: the pane holds no children and only receives mouse events in the edge band
        // that GlassPane.contains accepts.
        JPanel glass = new GlassPane(this, null);
        glass.setOpaque(false);
        setGlassPane(glass);
        // Glass panes start hidden, and a hidden one receives no mouse events.
        glass.setVisible(true);
        glass.addMouseListener(new FrameDragListener(this));
        glass.addMouseMotionListener(new FrameResizeListener(this, glass));
    }

    /**
     * Corners are tested first so a point in two bands gets a diagonal cursor: on an 800x500
     * window, (797, 2) is both top and right, giving NE_RESIZE_CURSOR. Points outside every band
     * give -1, the same value resizeEdge uses for none.
     */
    int resizeEdgeAt(Point p) {
        int w = getWidth(), h = getHeight();
        boolean top = p.y < GlassPane.RESIZE_BORDER;
        boolean bottom = p.y >= h - GlassPane.RESIZE_BORDER;
        boolean left = p.x < GlassPane.RESIZE_BORDER;
        boolean right = p.x >= w - GlassPane.RESIZE_BORDER;

        if (top && left) return Cursor.NW_RESIZE_CURSOR;
        if (top && right) return Cursor.NE_RESIZE_CURSOR;
        if (bottom && left) return Cursor.SW_RESIZE_CURSOR;
        if (bottom && right) return Cursor.SE_RESIZE_CURSOR;
        if (top) return Cursor.N_RESIZE_CURSOR;
        if (bottom) return Cursor.S_RESIZE_CURSOR;
        if (left) return Cursor.W_RESIZE_CURSOR;
        if (right) return Cursor.E_RESIZE_CURSOR;
        return -1;
    }

    // ── Window bounds persistence ─────────────────────────────────────

    private void restoreWindowBounds() {
        Properties settings = SettingsDialog.loadSettings();
        // Remembering is on when the setting is absent; any value other than a case-insensitive
        // "true" turns it off.
        boolean remember = Boolean.parseBoolean(
                settings.getProperty("remember_window", "true"));
        String sx = settings.getProperty("window_x", "");

        // Without a saved x there are no saved bounds yet, so the defaults are used.
        if (remember && !sx.isEmpty()) {
            try {
                // A missing window_y or a malformed number throws NumberFormatException, which is
                // caught below and leads to the defaults.
                int x = Integer.parseInt(settings.getProperty("window_x"));
                int y = Integer.parseInt(settings.getProperty("window_y"));
                int w = Integer.parseInt(settings.getProperty("window_width", "960"));
                int h = Integer.parseInt(settings.getProperty("window_height", "600"));

                // Saved sizes below MIN_SIZE are raised to it, so a stored 600x400 restores as
                // 800x500.
                int clampW = Math.max(MIN_SIZE.width, w);
                int clampH = Math.max(MIN_SIZE.height, h);
                Rectangle screen = GraphicsEnvironment
                        .getLocalGraphicsEnvironment().getMaximumWindowBounds();

                // Checks only the usable area's width and height, as if it began at 0,0: at least
                // 50 pixels must overlap on each axis. On a 1920x1040 area, x=1900 fails because
                // it is not below 1870.
                if (x + clampW > 50 && x < screen.width - 50
                        && y + clampH > 50 && y < screen.height - 50) {
                    setBounds(x, y, clampW, clampH);
                    return;
                }
            } catch (NumberFormatException ignored) {}
        }

        // Reached when remembering is off, nothing is saved, or the saved bounds are unusable;
        // passing null centres the window on screen.
        setSize(960, 600);
        setLocationRelativeTo(null);
    }

    private void saveWindowBounds() {
        // Reloads the stored settings first so keys other than the window bounds survive the
        // rewrite.
        Properties settings = SettingsDialog.loadSettings();
        boolean remember = Boolean.parseBoolean(
                settings.getProperty("remember_window", "true"));
        // With remembering off nothing is written, and earlier saved bounds stay in the store.
        if (!remember) return;

        Rectangle b = getBounds();
        settings.setProperty("window_x", String.valueOf(b.x));
        settings.setProperty("window_y", String.valueOf(b.y));
        settings.setProperty("window_width", String.valueOf(b.width));
        settings.setProperty("window_height", String.valueOf(b.height));
        SettingsDialog.storeSettings(settings);
    }

    private void openSettings() {
        new SettingsDialog(this).setVisible(true);
    }

    // ── LauncherListener ──────────────────────────────────────────────

    @Override
    public void onStatusChanged(LaunchStatus status, String detail) {
        // Updates run later on the Swing event thread via invokeLater.
        SwingUtilities.invokeLater(() -> {
            statusBar.setState(status, detail);
            // On ERROR, Play is re-enabled if the client jar already exists on disk, so the
            // existing client can still be started after a failure.
            if (status == LaunchStatus.ERROR && Files.exists(Launcher.clientJar)) {
                statusBar.setPlayEnabled(true);
            }
        });
    }

    @Override
    public void onProgressMessage(int percent, String detail) {
        // Unlike onStatusChanged and onNewsLoaded, this and onProgress update the status bar
        // directly on the calling thread.
        statusBar.setProgress(percent, detail);
    }

    @Override
    public void onProgress(int online) {
        // A negative count resets the online display; zero is still shown as a count.
        if (online >= 0) {
            statusBar.setOnlineCount(online);
        } else {
            statusBar.resetOnlineCount();
        }
    }

    @Override
    public void onNewsLoaded(LauncherConfig config) {
        SwingUtilities.invokeLater(() -> {
            newsPanel.setNews(config.getNews());
            statusBar.setLinks(config.getDiscordUrl(), config.getForumsUrl());
        });
    }
}
