/*
 * Every test builds a visible frame at 100,100, sized 960 by 600, on a fresh home and disposes it
 * afterwards. mouse synthesises input and dispatches it straight to the bar or the glass pane, so
 * the listeners run without a real pointer. Option panes are answered through answer. Several
 * effects land later on the event thread, so checks mostly wait with TestSupport.waitFor instead
 * of asserting at once.
 */
package com.nordevo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The launcher window: title bar buttons and drag, edge resize, remembered bounds, the news grid
 * and the settings dialog.
 */
class LauncherFrameTest {
    private LauncherFrame frame;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.freshHome();
        SwingUtilities.invokeAndWait(() -> {
            frame = new LauncherFrame();
            frame.setBounds(100, 100, 960, 600);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** Sends a left-button mouse event to a component, at a point given on the screen. */
    private static void mouse(Component target, int id, int screenX, int screenY, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Point p = new Point(screenX, screenY);
            // Both coordinates matter: edge detection uses the component point, while resizing
            // measures travel with the screen point.
            SwingUtilities.convertPointFromScreen(p, target);
            // BUTTON1_DOWN_MASK is set only for drags, as a real drag carries a held button.
            target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                    p.x, p.y, screenX, screenY, clicks, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void titleBarButtonsAndDoubleClickMaximiseAndRestore() throws Exception {
        List<TitleButton> buttons = TestSupport.find(frame, TitleButton.class);
        // The test treats index 1 as the button that maximises.
        assertEquals(3, buttons.size());
        TitleBar bar = TestSupport.find(frame, TitleBar.class).get(0);
        Rectangle before = frame.getBounds();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        SwingUtilities.invokeAndWait(() -> buttons.get(1).doClick());
        // getMaximumWindowBounds is the screen's usable area, which need not be its full size.
        TestSupport.waitFor(() -> frame.getBounds().equals(screen));
        assertTrue(bar.maximized);

        Point p = bar.getLocationOnScreen();
        // A double click (click count 2) on the bar, away from its buttons, must restore the
        // bounds from before.
        mouse(bar, MouseEvent.MOUSE_CLICKED, p.x + 200, p.y + 10, 2);
        TestSupport.waitFor(() -> frame.getBounds().equals(before));
        assertFalse(bar.maximized);
    }

    @Test
    void titleBarDragMovesTheWindow() throws Exception {
        TitleBar bar = TestSupport.find(frame, TitleBar.class).get(0);
        Point start = frame.getLocation();
        mouse(bar, MouseEvent.MOUSE_PRESSED, start.x + 300, start.y + 10, 1);
        // The pointer moves by (50, 30), and the window must move by the same amount.
        mouse(bar, MouseEvent.MOUSE_DRAGGED, start.x + 350, start.y + 40, 0);
        TestSupport.waitFor(() -> frame.getLocation().equals(new Point(start.x + 50, start.y + 30)));
    }

    @Test
    void edgeDragResizesButNeverBelowTheMinimum() throws Exception {
        Component glass = frame.getGlassPane();
        Rectangle b = frame.getBounds();
        // Two pixels inside the left and bottom edges falls in the border band at the bottom-left
        // corner.
        int left = b.x + 2, bottom = b.y + b.height - 2;

        mouse(glass, MouseEvent.MOUSE_MOVED, left, bottom, 0);
        assertEquals(Cursor.SW_RESIZE_CURSOR, glass.getCursor().getType());

        // Dragging the bottom-left corner: the right edge and the top stay where they were.
        mouse(glass, MouseEvent.MOUSE_PRESSED, left, bottom, 1);
        // Here dx = -40 and dy = +30 from the press: the west edge moves out 40 (x - 40, width +
        // 40) and the south edge moves down 30.
        mouse(glass, MouseEvent.MOUSE_DRAGGED, left - 40, bottom + 30, 0);
        TestSupport.waitFor(() -> frame.getBounds().equals(new Rectangle(b.x - 40, b.y, b.width + 40, b.height + 30)));

        // Travel is measured from the press, not from the last drag. dx = 900 gives width 960 -
        // 900 = 60 and dy = -900 gives height -300. The expected rectangle has both clamped to
        // MIN_SIZE, with the right edge still at b.x + b.width.
        mouse(glass, MouseEvent.MOUSE_DRAGGED, left + 900, bottom - 900, 0);
        Rectangle min = new Rectangle(b.x + b.width - LauncherFrame.MIN_SIZE.width, b.y,
                LauncherFrame.MIN_SIZE.width, LauncherFrame.MIN_SIZE.height);
        TestSupport.waitFor(() -> frame.getBounds().equals(min));
        mouse(glass, MouseEvent.MOUSE_RELEASED, left + 900, bottom - 900, 1);
        // Release clears the edge, so later moves do not resize.
        assertEquals(-1, frame.resizeEdge);
    }

    @Test
    void sizeAndPlaceAreRememberedForTheNextStart() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.setBounds(120, 90, 900, 560));
        // Waits until the new width has reached the stored settings before a second frame reads
        // them.
        TestSupport.waitFor(() -> "900".equals(SettingsDialog.loadSettings().getProperty("window_width")));
        LauncherFrame[] next = new LauncherFrame[1];
        SwingUtilities.invokeAndWait(() -> next[0] = new LauncherFrame());
        // The next frame must take its bounds from the stored settings.
        assertEquals(new Rectangle(120, 90, 900, 560), next[0].getBounds());
        SwingUtilities.invokeAndWait(() -> next[0].dispose());
    }

    @Test
    void cardsAfterTheFeaturedOneShareTheRowBelowIt() throws Exception {
        NewsPanel news = TestSupport.find(frame, NewsPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> news.setNews(List.of(new NewsItem("", "First", ""),
                new NewsItem("", "Second", ""), new NewsItem("", "Third", ""))));
        TestSupport.waitFor(() -> TestSupport.find(news, GlowPanel.class).size() == 3);
        // Validating lays the cards out so their bounds can be compared.
        SwingUtilities.invokeAndWait(() -> frame.validate());
        List<GlowPanel> cards = TestSupport.find(news, GlowPanel.class);

        Rectangle featured = cards.get(0).getBounds();
        Rectangle second = cards.get(1).getBounds();
        Rectangle third = cards.get(2).getBounds();
        assertFalse(featured.intersects(second));
        assertTrue(second.y > featured.y);
        assertEquals(second.y, third.y);
        assertTrue(third.x > second.x);
    }

    @Test
    void settingsSaveStoresTheDialogAndCancelDoesNot() throws Exception {
        Properties stored = SettingsDialog.loadSettings();
        stored.setProperty("jvm_args", "-Dkept=yes");
        SettingsDialog.storeSettings(stored);

        // Cancel runs first, so its checks see only what freshHome and the stored jvm_args left;
        // Save then runs on the same store.
        for (String button : new String[] {"Cancel", "Save"}) {
            SwingUtilities.invokeAndWait(() -> {
                SettingsDialog dialog = new SettingsDialog(frame);
                // "2 GB" must be stored as 2048 megabytes.
                TestSupport.find(dialog, JComboBox.class).get(0).setSelectedItem("2 GB");
                TestSupport.find(dialog, JCheckBox.class).stream()
                        .filter(c -> c.getText().startsWith("Close launcher")).findFirst().get().setSelected(false);
                TestSupport.find(dialog, JTextField.class).get(0).setText(" /opt/java/bin/java ");
                TestSupport.find(dialog, JButton.class).stream()
                        .filter(b -> button.equals(b.getText())).findFirst().get().doClick();
            });
            Properties p = SettingsDialog.loadSettings();
            boolean saved = button.equals("Save");
            // After Cancel, the values are what loadSettings gives on a fresh home: 512, no
            // close_after_launch and an empty java_path.
            assertEquals(saved ? "2048" : "512", p.getProperty("max_memory"));
            assertEquals(saved ? "false" : null, p.getProperty("close_after_launch"));
            // Save must store the path trimmed.
            assertEquals(saved ? "/opt/java/bin/java" : "", p.getProperty("java_path"));
            // No field edits jvm_args here, so both runs keep the stored value.
            assertEquals("-Dkept=yes", p.getProperty("jvm_args"));
        }
    }

    /** Waits for a showing option pane and answers it. */
    private static void answer(Object value) throws Exception {
        // Polls until some showing window contains an option pane.
        TestSupport.waitFor(() -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isShowing() && !TestSupport.find(w, JOptionPane.class).isEmpty()));
        // Setting the value on a pane closes the dialog showing it and hands that value back to
        // the code that showed it.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .forEach(w -> TestSupport.find(w, JOptionPane.class).forEach(p -> p.setValue(value))));
    }

    @Test
    void clearCacheShowsAndDeletesImagesAndConfigButKeepsSettings() throws Exception {
        Files.createDirectories(Launcher.imagesDir);
        Files.writeString(Launcher.imagesDir.resolve("shot.gif"), "gif");
        Files.writeString(Launcher.baseDir.resolve("launcher-config.json"), "{}");
        // Writes the settings file so that its survival can be checked at the end.
        SettingsDialog.storeSettings(SettingsDialog.loadSettings());

        SettingsDialog[] dialog = new SettingsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new SettingsDialog(frame));
        // invokeLater, as with the click below, keeps the test thread free while the dialog and
        // its option panes show.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        TestSupport.waitFor(() -> dialog[0].isShowing());
        JButton clear = TestSupport.find(dialog[0], JButton.class).stream()
                .filter(b -> b.getText().startsWith("Clear Cached")).findFirst().get();
        // The visible rectangle equals the full size only when no part of the button is clipped.
        assertEquals(new Rectangle(clear.getSize()), clear.getVisibleRect());

        SwingUtilities.invokeLater(clear::doClick);
        // YES confirms the clearing; OK dismisses the message that follows.
        answer(JOptionPane.YES_OPTION);
        answer(JOptionPane.OK_OPTION);
        TestSupport.waitFor(() -> !Files.exists(Launcher.baseDir.resolve("launcher-config.json")));
        try (var left = Files.list(Launcher.imagesDir)) {
            assertEquals(0, left.count());
        }
        // settings.properties must survive the clearing.
        assertTrue(Files.exists(Launcher.baseDir.resolve("settings.properties")));
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
}
