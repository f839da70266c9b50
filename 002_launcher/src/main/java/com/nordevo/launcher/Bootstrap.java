/*
 * Checks for and starts a separately packaged launcher jar kept in a per-user directory. main
 * shows an undecorated splash window on the Swing event thread and then starts a worker thread.
 * That thread reads a remote tag, compares it with the tag stored locally, and downloads the jar
 * when the jar is missing or the tags differ; it then starts the jar in a new JVM and exits. The
 * worker updates the splash only through invokeLater, so every Swing field is touched on the event
 * thread.
 */
package com.nordevo.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Lightweight bootstrap for OblivionPS Launcher.
 *
 * <h3>Flow</h3>
 * <ol>
 *     <li>Show a tiny splash window.</li>
 *     <li>Check <code>launcher-version.json</code> for a newer version.</li>
 *     <li>Download <code>launcher.jar</code> if missing or outdated.</li>
 *     <li>Launch <code>launcher.jar</code> via <code>javaw</code> (or <code>java</code> outside Windows).</li>
 *     <li>Exit.</li>
 * </ol>
 *
 * <h3>Visual Design</h3>
 * Minimal splash: brand name, single line of status text, thin progress bar.
 * 340x120px.
 */
public class Bootstrap {

    /**
     * Root for every file this class reads or writes: the jar, the stored tag, the temporary
     * download and the log.
     */
    private static final Path LAUNCHER_DIR = Paths.get(
            System.getProperty("user.home"), ".oblivion", "launcher");
    private static final Path LAUNCHER_JAR = LAUNCHER_DIR.resolve("launcher.jar");
    private static final Path VERSION_FILE = LAUNCHER_DIR.resolve("launcher-version.txt");
    private static final Path LOG_FILE = LAUNCHER_DIR.resolve("bootstrap.log");
    /**
     * Read once when the class loads. Both endpoints are appended to it with a leading slash, so
     * the override should not end in a slash.
     */
    private static final String UPDATE_URL = System.getenv().getOrDefault(
            "OBLIVION_UPDATE_URL", "https://updates.launcher-host.example");

    /**
     * Assigned by showSplash on the event thread; setStatus and updateProgress null-check them in
     * case they run before the splash exists.
     */
    private static JWindow splashWindow;
    private static JLabel statusLabel;
    private static JProgressBar progressBar;

    public static void main(String[] args) {
        try {
            // A failure here is only logged. log swallows its own file errors, so messages still
            // reach standard output.
            Files.createDirectories(LAUNCHER_DIR);
        } catch (IOException e) {
            log("Failed to create dirs: " + e);
        }

        SwingUtilities.invokeLater(() -> {
            showSplash();
            // Started inside the same event-thread task, after showSplash has returned, so the
            // splash is built before any status update is queued.
            new Thread(() -> {
                try {
                    checkForUpdates();
                } catch (Exception e) {
                    log("Bootstrap error: " + e);
                    // If an exception escapes the update check, an existing jar is still launched;
                    // without one the user sees a dialog and the process exits with status 1.
                    if (Files.exists(LAUNCHER_JAR)) {
                        launchLauncher();
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            JOptionPane.showMessageDialog(null,
                                    "Failed to download launcher: " + e.getMessage(),
                                    "OblivionPS", JOptionPane.ERROR_MESSAGE);
                            System.exit(1);
                        });
                    }
                }
            }, "Bootstrap-Update").start();
        });
    }

    // =========================================================================
    // Update Logic
    // =========================================================================

    private static void checkForUpdates() {
        setStatus("Checking for launcher updates...");

        // Null means the remote tag is unknown: the request failed, the status was not 200, or the
        // key was absent.
        String remoteTag = fetchRemoteVersion();

        String localVersion = readLocalVersion();
        log("Local launcher version: " + localVersion);
        log("Remote launcher version: " + remoteTag);

        boolean needsUpdate = false;
        // A missing jar forces a download whatever the tags say.
        if (!Files.exists(LAUNCHER_JAR)) {
            needsUpdate = true;
            log("No launcher.jar found, will download");
        } else if (remoteTag != null && !remoteTag.equals(localVersion)) {
            needsUpdate = true;
            log("Version mismatch, will update");
        }

        if (needsUpdate) {
            setStatus("Updating launcher...");
            // With an unknown remote tag no download is tried. This case is reachable only when
            // the jar is missing.
            boolean downloaded = remoteTag != null && downloadLauncher(remoteTag);
            if (downloaded) {
                // The tag is stored only after the new jar has been moved into place, so a failed
                // download keeps the old tag and is retried on the next run.
                writeLocalVersion(remoteTag);
                log("Launcher updated to " + remoteTag);
            } else if (!Files.exists(LAUNCHER_JAR)) {
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(null,
                            "Could not download the launcher. Please check your internet connection.",
                            "OblivionPS", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                });
                // Returning here stops the launch; the queued dialog exits the process once it is
                // dismissed.
                return;
            }
        }

        setStatus("Launching OblivionPS...");
        launchLauncher();
    }

    private static String fetchRemoteVersion() {
        try {
            URL url = new URL(UPDATE_URL + "/launcher-version.json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "OblivionPS-Bootstrap");
            // Timeouts are in milliseconds: 8 s to connect and 10 s per read.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(10000);

            if (conn.getResponseCode() != 200) {
                log("Version check returned HTTP " + conn.getResponseCode());
                conn.disconnect();
                return null;
            }

            // The whole body is buffered before the tag is extracted.
            String json = readStream(conn.getInputStream());
            conn.disconnect();
            return extractJsonValue(json, "tag");
        } catch (Exception e) {
            log("Failed to fetch remote tag: " + e);
            return null;
        }
    }

    private static boolean downloadLauncher(String tag) {
        try {
            String downloadUrl = UPDATE_URL + "/launcher.jar";

            log("Downloading launcher.jar from: " + downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setRequestProperty("User-Agent", "OblivionPS-Bootstrap");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);

            int code = conn.getResponseCode();
            if (code != 200) {
                log("Download failed: HTTP " + code);
                conn.disconnect();
                return false;
            }

            // This is -1 when the server sends no length. In that case no progress is shown and
            // the bar stays at zero.
            long totalSize = conn.getContentLengthLong();
            // The data is written to a sibling temp file so an interrupted transfer never replaces
            // a working jar. The default open options truncate any leftover temp file.
            Path tempFile = LAUNCHER_JAR.resolveSibling("launcher.jar.tmp");

            try (InputStream in = conn.getInputStream();
                 OutputStream out = new BufferedOutputStream(Files.newOutputStream(tempFile))) {
                byte[] buf = new byte[8192];
                long written = 0;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    written += len;
                    // Progress is computed for each chunk of up to 8192 bytes, and each update
                    // queues one event-thread task.
                    if (totalSize > 0) {
                        // Multiplying in long avoids overflow. Example: 3,145,728 of 12,582,912
                        // bytes gives 25, shown as "3.0 / 12.0 MB".
                        int pct = (int) (written * 100 / totalSize);
                        updateProgress(pct, String.format("Updating launcher... %.1f / %.1f MB",
                                written / (1024.0 * 1024.0), totalSize / (1024.0 * 1024.0)));
                    }
                }
            }
            conn.disconnect();

            // The try block has already closed the streams, so the buffered data is flushed before
            // the file is swapped in.
            Files.move(tempFile, LAUNCHER_JAR, StandardCopyOption.REPLACE_EXISTING);
            log("Downloaded launcher.jar: " + Files.size(LAUNCHER_JAR) + " bytes");
            return true;
        } catch (Exception e) {
            log("Download failed: " + e);
        }
        return false;
    }

    // =========================================================================
    // Launch
    // =========================================================================

    private static void launchLauncher() {
        try {
            String javaw = findJavaExecutable();
            log("Launching launcher.jar with: " + javaw);
            // The jar path is made absolute, and the working directory is set so the child
            // resolves relative paths inside the launcher directory.
            ProcessBuilder pb = new ProcessBuilder(javaw, "-jar", LAUNCHER_JAR.toAbsolutePath().toString());
            pb.directory(LAUNCHER_DIR.toFile());
            // The child shares this process's console streams.
            pb.inheritIO();
            pb.start();
            // The child is not waited on. The splash stays visible for 1.5 s, and then System.exit
            // ends this JVM while the child keeps running.
            Thread.sleep(1500);
            System.exit(0);
        } catch (Exception e) {
            log("Failed to launch launcher.jar: " + e);
            // Errors from start, such as an executable that cannot be found, end with a dialog and
            // exit status 1.
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(null,
                        "Failed to start launcher: " + e.getMessage(),
                        "OblivionPS", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            });
        }
    }

    /**
     * Finds javaw.exe (or java on Linux/macOS).
     * Checks known JDK 21 install paths first on Windows.
     */
    private static String findJavaExecutable() {
        boolean isWindows = System.getProperty("os.name", "").toLowerCase().contains("win");
        if (isWindows) {
            // Check JDK 21 paths
            String[] jdk21Paths = {
                    "C:\\Program Files\\Java\\jdk-21.0.10\\bin\\javaw.exe",
                    "C:\\Program Files\\Java\\jdk-21.0.10\\bin\\java.exe",
                    "C:\\Program Files\\Eclipse Adoptium\\jdk-21.0.9.10-hotspot\\bin\\javaw.exe",
            };
            // Fixed install locations are tried in array order, and the first one that exists is
            // used.
            for (String p : jdk21Paths) {
                if (Files.exists(Path.of(p))) {
                    log("Found Java: " + p);
                    return p;
                }
            }
            // Then try JDK 12 paths
            String[] jdk12Paths = {
                    "C:\\Program Files\\Java\\jdk-12.0.2\\bin\\javaw.exe",
                    "C:\\Program Files\\Java\\jdk-12.0.2\\bin\\java.exe",
            };
            for (String p : jdk12Paths) {
                if (Files.exists(Path.of(p))) {
                    log("Found Java: " + p);
                    return p;
                }
            }
        }
        // Try JAVA_HOME
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null) {
            // On Windows, javaw.exe is preferred over java.exe inside JAVA_HOME.
            if (isWindows) {
                Path javaw = Path.of(javaHome, "bin", "javaw.exe");
                if (Files.exists(javaw)) return javaw.toString();
                Path java = Path.of(javaHome, "bin", "java.exe");
                if (Files.exists(java)) return java.toString();
            } else {
                Path java = Path.of(javaHome, "bin", "java");
                if (Files.exists(java)) return java.toString();
            }
        }
        // Fallback: use whatever is on PATH
        String exe = isWindows ? "javaw" : "java";
        log("Falling back to " + exe + " on PATH");
        return exe;
    }

    // =========================================================================
    // Splash
    // =========================================================================

    private static void showSplash() {
        // A JWindow has no title bar or borders, so the panel supplies all framing.
        splashWindow = new JWindow();

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBackground(new Color(0x18, 0x14, 0x10));
        // The outer border is a 1-pixel line with alpha 60 (partly transparent); the inner empty
        // border pads the content.
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(0xCA, 0xA4, 0x4D, 60), 1),
                BorderFactory.createEmptyBorder(24, 32, 20, 32)));

        JLabel brand = new JLabel("OblivionPS", SwingConstants.CENTER);
        brand.setForeground(new Color(0xCA, 0xA4, 0x4D));
        brand.setFont(new Font("SansSerif", Font.BOLD, 20));
        panel.add(brand, BorderLayout.NORTH);

        statusLabel = new JLabel("Starting...", SwingConstants.CENTER);
        statusLabel.setForeground(new Color(0xA0, 0x9B, 0x91));
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        panel.add(statusLabel, BorderLayout.CENTER);

        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(false);
        // The preferred height of 4 pixels makes the bar a thin strip in the SOUTH slot.
        progressBar.setPreferredSize(new Dimension(280, 4));
        progressBar.setBackground(new Color(0x28, 0x24, 0x1E));
        progressBar.setForeground(new Color(0xCA, 0xA4, 0x4D));
        progressBar.setBorderPainted(false);
        panel.add(progressBar, BorderLayout.SOUTH);

        splashWindow.setContentPane(panel);
        splashWindow.setSize(340, 120);
        // Passing null centers the window on the screen.
        splashWindow.setLocationRelativeTo(null);
        splashWindow.setVisible(true);
    }

    /**
     * Callable from any thread, because the label change is queued to the event thread.
     */
    private static void setStatus(String text) {
        SwingUtilities.invokeLater(() -> {
            if (statusLabel != null) statusLabel.setText(text);
        });
    }

    private static void updateProgress(int percent, String status) {
        SwingUtilities.invokeLater(() -> {
            if (progressBar != null) progressBar.setValue(percent);
            if (statusLabel != null) statusLabel.setText(status);
        });
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static String extractJsonValue(String json, String key) {
        // This is a plain text scan, not a JSON parser. It takes the first occurrence of the
        // quoted key anywhere in the body, then the next quoted string after a colon. Example:
        // {"tag":"v1.4"} yields v1.4.
        String search = "\"" + key + "\"";
        int keyStart = json.indexOf(search);
        if (keyStart == -1) return null;
        int colonPos = json.indexOf(':', keyStart + search.length());
        if (colonPos == -1) return null;
        int qStart = json.indexOf('"', colonPos + 1);
        if (qStart == -1) return null;
        int qEnd = json.indexOf('"', qStart + 1);
        if (qEnd == -1) return null;
        return json.substring(qStart + 1, qEnd);
    }

    private static String readLocalVersion() {
        try {
            // Null here, or from a read error, makes any known remote tag count as different.
            if (!Files.exists(VERSION_FILE)) return null;
            // trim drops a trailing newline or spaces, so the comparison with the remote tag is
            // exact.
            return Files.readString(VERSION_FILE).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeLocalVersion(String version) {
        try {
            // This overwrites the previous tag and writes it without a newline.
            Files.writeString(VERSION_FILE, version);
        } catch (IOException e) {
            log("Failed to write version: " + e);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] tmp = new byte[4096];
        int len;
        while ((len = in.read(tmp)) != -1) buf.write(tmp, 0, len);
        // The body is decoded as UTF-8 regardless of any charset the server declares.
        return buf.toString("UTF-8");
    }

    private static void log(String msg) {
        // LocalDateTime.toString gives an ISO-style timestamp with no time zone.
        String line = "[" + LocalDateTime.now() + "] " + msg;
        System.out.println(line);
        try {
            // Each line is appended and the file is created on first use. IO errors are ignored,
            // so logging from either thread never throws.
            Files.writeString(LOG_FILE, line + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {}
    }
}
