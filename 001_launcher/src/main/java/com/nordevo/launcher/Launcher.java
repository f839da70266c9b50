/*
 * Two threads share the static frame: main creates it on the event thread and starts one worker
 * there. The worker runs update once, then polls the player count with the config that update
 * returned. Within update, the fetched config decides whether the host counts as reached, and only
 * then are the jar, the images and the assets refreshed. The final status depends on whether
 * clientJar exists afterwards, not on whether a download worked. launchClient reads the same
 * settings store as update and reports to frame. log sends each message to stdout and appends it
 * to a file under baseDir.
 */
package com.nordevo.launcher;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.io.BufferedOutputStream;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * The launcher's start: opens the window and runs one background worker that loads the config and
 * news, polls the online count, keeps the client jar current, caches the config's images, syncs
 * the client's assets and sets the status. PLAY starts the client through launchClient.
 */
public class Launcher {

    /**
     * Launcher-owned files (config cache, log, images) live here, while the client jar and its
     * version file sit under AssetSync's root instead.
     */
    static final Path baseDir = Paths.get(System.getProperty("user.home"), ".oblivion", "launcher");
    static final Path imagesDir = baseDir.resolve("images");
    /**
     * Computed once at class initialisation from whatever AssetSync.getRoot() returns at that
     * moment.
     */
    static final Path clientJar = AssetSync.getRoot().resolve("client.jar");
    private static final Path CONFIG_FILE = baseDir.resolve("launcher-config.json");
    private static final Path CLIENT_VERSION_FILE = AssetSync.getRoot().resolve("client-version.txt");
    private static final Path LOG_FILE = baseDir.resolve("launcher.log");
    /**
     * 30000 ms is 30 seconds between polls; the first count comes from update itself.
     */
    private static final long ONLINE_POLL_MS = 30000;
    /**
     * Unsigned digits only: a body of "Online: 128 / 500" yields 128, and "-3" yields 3.
     */
    private static final Pattern FIRST_INTEGER = Pattern.compile("\\d+");

    /**
     * Assigned on the event thread before the worker is started there, and Thread.start makes that
     * write visible to the worker.
     */
    static LauncherFrame frame;

    public static void main(String[] args) {
        try {
            // A failure is only logged; later writes under baseDir then fail one by one, and log
            // still prints to stdout.
            Files.createDirectories(baseDir);
        } catch (IOException e) {
            log("Failed to create dirs: " + e);
        }
        // Request paths such as /launcher-config.json are appended straight onto this base.
        String baseUrl = System.getenv().getOrDefault("OBLIVION_UPDATE_URL",
                "https://updates.launcher-host.example");

        SwingUtilities.invokeLater(() -> {
            frame = new LauncherFrame();
            frame.setVisible(true);
            new Thread(() -> {
                LauncherConfig config = update(frame, baseUrl);
                // The online count keeps being polled while the launcher runs.
                while (true) {
                    try {
                        // Sleeping first avoids a second poll right after the one update already
                        // made.
                        Thread.sleep(ONLINE_POLL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop and with it the thread.
                        return;
                    }
                    // The config from the first pass is reused, so a changed count URL is only
                    // picked up on the next start; -1 reaches the frame when a poll fails.
                    frame.onProgress(fetchOnlineCount(config.getPlayerCountUrl()));
                }
            }, "Launcher-Update").start();
        });
    }

    // =========================================================================
    // Update Logic
    // =========================================================================

    /**
     * One pass of the worker. The host counts as reached when it served the config; without it
     * nothing is downloaded, and a client jar already present is played offline.
     */
    static LauncherConfig update(LauncherListener listener, String baseUrl) {
        listener.onStatusChanged(LaunchStatus.CHECKING, null);
        // A null body means the host was not reached; this one result decides online for the whole
        // pass.
        String fetched = AssetSync.fetchText(baseUrl + "/launcher-config.json");
        boolean online = fetched != null;
        LauncherConfig config = loadConfig(fetched);
        // News is shown even offline, from the cached or built-in config.
        listener.onNewsLoaded(config);
        listener.onProgress(fetchOnlineCount(config.getPlayerCountUrl()));

        if (online) {
            Properties settings = SettingsDialog.loadSettings();
            // auto_update parses to false when absent or not "true", and then only a missing jar
            // causes a download.
            if (Boolean.parseBoolean(settings.getProperty("auto_update")) || !Files.exists(clientJar)) {
                updateClient(listener, baseUrl);
            }
            cacheImages(config, baseUrl);
            // The sync callback gives (message, percent); the arguments are swapped into
            // onProgressMessage's (percent, message) order.
            new AssetSync(baseUrl).sync((message, percent) -> listener.onProgressMessage(percent, message));
        }

        // Checked after all downloads: online with a failed download but an old jar still present
        // ends READY, while offline with no jar ends ERROR.
        if (!Files.exists(clientJar)) {
            listener.onStatusChanged(LaunchStatus.ERROR, online
                    ? "Game client download failed"
                    : "Offline and no game client installed");
        } else {
            listener.onStatusChanged(online ? LaunchStatus.READY : LaunchStatus.OFFLINE, null);
        }
        return config;
    }

    /**
     * A fetched config is cached for the next start; without one the cached copy is used, and
     * without that the built-in defaults.
     */
    private static LauncherConfig loadConfig(String fetched) {
        if (fetched != null) {
            try {
                // Written before parsing, so the cached copy is exactly what the host served,
                // whether it parses or not.
                Files.writeString(CONFIG_FILE, fetched);
            } catch (IOException e) {
                log("Failed to cache config: " + e);
            }
            return LauncherConfig.parse(fetched);
        }
        try {
            if (Files.exists(CONFIG_FILE)) {
                log("Update server unreachable, using the cached config");
                // Reached only offline; an unreadable cache falls through to the defaults below.
                return LauncherConfig.parse(Files.readString(CONFIG_FILE));
            }
        } catch (IOException e) {
            log("Failed to read cached config: " + e);
        }
        log("Using the built-in config");
        return LauncherConfig.createDefault();
    }

    /**
     * The first integer in the status body, or -1 when the poll fails.
     */
    static int fetchOnlineCount(String url) {
        String body = AssetSync.fetchText(url);
        // A failed fetch becomes an empty string, which has no digits and so gives -1.
        Matcher m = FIRST_INTEGER.matcher(body != null ? body : "");
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /**
     * As Bootstrap updates launcher.jar: the remote tag against the one recorded with the jar, and
     * a download into a .part file that replaces the jar only once it is complete.
     */
    private static void updateClient(LauncherListener listener, String baseUrl) {
        String json = AssetSync.fetchText(baseUrl + "/client-version.json");
        // If client-version.json cannot be fetched, remoteTag stays null and the update is skipped
        // entirely.
        String remoteTag = json != null ? LauncherConfig.extractStringValue(json, "tag") : null;
        String localTag = null;
        try {
            if (Files.exists(CLIENT_VERSION_FILE)) localTag = Files.readString(CLIENT_VERSION_FILE).trim();
        } catch (IOException ignored) {}
        log("Local client version: " + localTag + ", remote: " + remoteTag);
        // A missing jar forces a download even when the tags match. Example: local "1.4" and
        // remote "1.5" downloads, while "1.5" on both sides with a jar present returns here.
        if (remoteTag == null || (Files.exists(clientJar) && remoteTag.equals(localTag))) {
            return;
        }

        listener.onStatusChanged(LaunchStatus.DOWNLOADING, "Downloading game client...");
        // The partial file sits next to client.jar, so the final move is a rename inside one
        // folder and a broken download never touches the jar in use.
        Path tempFile = clientJar.resolveSibling("client.jar.part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/client.jar").openConnection();
            // 10 s to connect and 60 s allowed between reads before the download fails.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            // Any status other than 200 goes to the catch below, which deletes the partial file.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the host sends no length; then the loop reports no progress at all.
            long totalSize = conn.getContentLengthLong();
            Files.createDirectories(clientJar.getParent());
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new BufferedOutputStream(Files.newOutputStream(tempFile))) {
                byte[] buf = new byte[8192];
                long written = 0;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    written += len;
                    if (totalSize > 0) {
                        // Long arithmetic keeps written * 100 from overflowing; 5,242,880 of
                        // 20,971,520 bytes gives 25 and "5.0 / 20.0 MB".
                        listener.onProgressMessage((int) (written * 100 / totalSize),
                                String.format("Downloading game client... %.1f / %.1f MB",
                                        written / (1024.0 * 1024.0), totalSize / (1024.0 * 1024.0)));
                    }
                }
            }
            conn.disconnect();
            // Runs after the try block has closed the output, so the jar is replaced only by a
            // fully written file.
            Files.move(tempFile, clientJar, StandardCopyOption.REPLACE_EXISTING);
            // The tag is recorded only after the move; if the move fails, the old tag stays and
            // the next pass downloads again.
            Files.writeString(CLIENT_VERSION_FILE, remoteTag);
            log("Client updated to " + remoteTag);
        } catch (IOException e) {
            log("Client download failed: " + e);
            try {
                Files.deleteIfExists(tempFile);
            } catch (IOException ignored) {}
        }
    }

    /**
     * Downloads the config's images that imagesDir does not hold yet. A name that would resolve
     * outside the folder is skipped, as AssetSync does with plugin names.
     */
    private static void cacheImages(LauncherConfig config, String baseUrl) {
        Path dir = imagesDir.normalize();
        for (ImageEntry image : config.getImages()) {
            Path target = dir.resolve(image.filename).normalize();
            // "../x.png" normalises to a path outside dir, and "" or "." normalises to dir itself;
            // both are skipped.
            if (!target.startsWith(dir) || target.equals(dir)) {
                log("Skipping image outside the images folder: " + image.filename);
            } else if (!Files.exists(target)) {
                try {
                    AssetSync.downloadFile(baseUrl + "/images/" + image.filename, target, null);
                    log("Cached image " + image.filename);
                } catch (IOException e) {
                    log("Image download failed: " + e);
                }
            }
        }
    }

    // =========================================================================
    // Launch
    // =========================================================================

    /**
     * Starts the client with the settings' Java, memory and arguments, its home under the client
     * root; then closes the launcher when close_after_launch is set, into the tray where it can.
     */
    static void launchClient() {
        frame.onStatusChanged(LaunchStatus.LAUNCHING, null);
        Properties settings = SettingsDialog.loadSettings();
        // A blank java_path means the java binary of the JVM running the launcher.
        String java = settings.getProperty("java_path", "").trim();
        if (java.isEmpty()) {
            java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        }
        List<String> command = new ArrayList<>();
        command.add(java);
        // max_memory is taken in megabytes: "1024" becomes -Xmx1024m.
        command.add("-Xmx" + settings.getProperty("max_memory") + "m");
        // Split on runs of whitespace after trimming: " -Da=1  -Xss2m " gives -Da=1 and -Xss2m; an
        // empty setting splits into one empty string, which the check drops.
        for (String arg : settings.getProperty("jvm_args", "").trim().split("\\s+")) {
            if (!arg.isEmpty()) command.add(arg);
        }
        // The client's user.home points into the client root, so its own files stay there.
        command.add("-Duser.home=" + AssetSync.getRoot().resolve("clienthome"));
        command.add("-jar");
        command.add(clientJar.toString());

        try {
            log("Launching client: " + command);
            // The working folder is the client root, the client's output goes to the launcher's
            // console, and the process is not waited on.
            new ProcessBuilder(command).directory(AssetSync.getRoot().toFile()).inheritIO().start();
        } catch (IOException e) {
            log("Failed to launch client: " + e);
            // A start failure, such as a missing java binary, reports ERROR and skips closing.
            frame.onStatusChanged(LaunchStatus.ERROR, "Failed to start the game: " + e.getMessage());
            return;
        }

        // READY as soon as the process starts; the client's later exit is not tracked.
        frame.onStatusChanged(LaunchStatus.READY, null);
        // Both close_after_launch and minimize_to_tray default to true when unset.
        if (Boolean.parseBoolean(settings.getProperty("close_after_launch", "true"))) {
            if (Boolean.parseBoolean(settings.getProperty("minimize_to_tray", "true"))
                    && SystemTray.isSupported()) {
                try {
                    // When the tray icon cannot be added, the AWTException falls through to a full
                    // shutdown.
                    frame.closeToTray();
                    return;
                } catch (AWTException e) {
                    log("Tray unavailable: " + e);
                }
            }
            frame.shutdown();
        }
    }

    static void log(String msg) {
        String line = "[" + LocalDateTime.now() + "] " + msg;
        System.out.println(line);
        try {
            // CREATE with APPEND makes the file on first use and adds to it afterwards; write
            // failures are ignored, leaving only the stdout copy.
            Files.writeString(LOG_FILE, line + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {}
    }
}
