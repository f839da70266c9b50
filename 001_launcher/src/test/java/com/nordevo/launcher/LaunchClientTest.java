/*
 * Each test starts from a fresh home, with the jar named by the client.stub.jar property copied to
 * Launcher.clientJar. A frame is built on the event thread and set as Launcher.frame, so
 * launchClient reports to it. Clicking PLAY runs the launch, and the started jar writes a record
 * under clienthome. The checks read that record and the panel's state.
 */
package com.nordevo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PLAY: the client stand-in is started with the settings, or the start fails into ERROR.
 */
class LaunchClientTest {
    private LauncherFrame frame;
    private LauncherPanel panel;
    private PlayButton play;
    private final Path clientHome = AssetSync.getRoot().resolve("clienthome");

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.freshHome();
        Files.createDirectories(AssetSync.getRoot());
        Files.copy(Paths.get(System.getProperty("client.stub.jar")), Launcher.clientJar);
        SwingUtilities.invokeAndWait(() -> {
            frame = new LauncherFrame();
            Launcher.frame = frame;
            panel = TestSupport.find(frame, LauncherPanel.class).get(0);
            play = TestSupport.find(frame, PlayButton.class).get(0);
        });
        // Setting READY directly is what enables PLAY here; the wait covers the frame applying it.
        frame.onStatusChanged(LaunchStatus.READY, null);
        TestSupport.waitFor(() -> play.isEnabled());
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private static void settings(String... pairs) {
        Properties p = SettingsDialog.loadSettings();
        // Pairs are read as key, then value, and are merged into the stored settings rather than
        // replacing them.
        for (int i = 0; i < pairs.length; i += 2) p.setProperty(pairs[i], pairs[i + 1]);
        SettingsDialog.storeSettings(p);
    }

    @Test
    void playStartsTheClientWithTheSettingsAndReturnsToReady() throws Exception {
        // close_after_launch false keeps the frame open; the padded jvm_args exercise the trimming
        // and splitting.
        settings("close_after_launch", "false", "max_memory", "1024", "jvm_args", " -Dstand.in=yes  -Xss2m ");
        Path plugins = TestSupport.pluginsDir();
        Files.createDirectories(plugins);
        Files.writeString(plugins.resolve("extra.jar"), "x");

        SwingUtilities.invokeAndWait(() -> play.doClick());
        Path record = clientHome.resolve("stand-in-client.txt");
        TestSupport.waitFor(() -> Files.exists(record) && panel.state == LaunchStatus.READY);

        String text = Files.readString(record);
        // The order follows launchClient: -Xmx first, then the JVM arguments, then -Duser.home.
        assertTrue(text.contains("jvm_args=[-Xmx1024m, -Dstand.in=yes, -Xss2m, -Duser.home=" + clientHome + "]"), text);
        assertTrue(text.contains("user.home=" + clientHome + "\n"), text);
        assertTrue(text.contains("plugins=[extra.jar]"), text);
    }

    @Test
    void aJavaThatCannotStartIsErrorWithPlayEnabledAgain() throws Exception {
        // A java path that does not exist makes ProcessBuilder.start throw, which sets ERROR.
        settings("close_after_launch", "false", "java_path", "/nonexistent/bin/java");
        SwingUtilities.invokeAndWait(() -> play.doClick());
        TestSupport.waitFor(() -> panel.state == LaunchStatus.ERROR && play.isEnabled());

        // An empty path falls back to the launcher's own java, so the second click starts the
        // client.
        settings("java_path", "");
        SwingUtilities.invokeAndWait(() -> play.doClick());
        Path record = clientHome.resolve("stand-in-client.txt");
        TestSupport.waitFor(() -> Files.exists(record) && panel.state == LaunchStatus.READY);
    }
}
