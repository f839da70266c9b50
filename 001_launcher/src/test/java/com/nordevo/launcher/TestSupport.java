package com.nordevo.launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helpers: an update host on 127.0.0.1 that serves a folder, a fresh .oblivion folder, and
 * ways to wait for the window and to find its parts.
 */
final class TestSupport {

    static {
        // MouseEvent's class initialiser takes the AWT lock; run first on the event thread while
        // the X toolkit thread makes its own first MouseEvent, the two deadlock. Run it here first.
        MouseEvent.getMouseModifiersText(0);
    }

    /** Serves the files of a folder and records the paths asked for. */
    static final class Host implements AutoCloseable {
        final HttpServer server;
        final List<String> requests = new CopyOnWriteArrayList<>();

        Host(Path root) throws IOException {
            // Port 0 lets the system pick a free port, read back in url(). Backlog 0 takes the
            // system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // The path is recorded before the lookup, so requests that get a 404 are counted
                // too.
                requests.add(path);
                // The leading slash is dropped, so the path resolves inside the served folder.
                Path file = root.resolve(path.substring(1));
                if (Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** What a LauncherListener was told, in order. */
    static final class Recorder implements LauncherListener {
        /**
         * Launcher threads may append to these while the test reads them, hence copy-on-write
         * lists and volatile fields.
         */
        final List<LaunchStatus> statuses = new CopyOnWriteArrayList<>();
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final List<Integer> online = new CopyOnWriteArrayList<>();
        volatile LauncherConfig config;
        volatile String lastDetail;

        @Override public void onStatusChanged(LaunchStatus status, String detail) {
            statuses.add(status);
            lastDetail = detail;
        }
        /**
         * The number given to onProgress is recorded as the online count. The percent given to
         * onProgressMessage is recorded as download progress.
         */
        @Override public void onProgress(int count) { online.add(count); }
        @Override public void onProgressMessage(int percent, String detail) { percents.add(percent); }
        @Override public void onNewsLoaded(LauncherConfig loaded) { config = loaded; }

        /**
         * Throws IndexOutOfBoundsException if no status was ever reported.
         */
        LaunchStatus last() { return statuses.get(statuses.size() - 1); }
    }

    /** Deletes everything the program keeps under user.home, then makes baseDir as main does. */
    static void freshHome() throws IOException {
        // The parent of baseDir is deleted as a whole, so settings stored beside baseDir go too.
        Path oblivion = Launcher.baseDir.getParent();
        if (Files.exists(oblivion)) {
            try (Stream<Path> walk = Files.walk(oblivion)) {
                // Reverse order deletes children before their folder, since Files.delete fails on
                // a folder that is not empty.
                for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        Files.createDirectories(Launcher.baseDir);
    }

    static Path pluginsDir() {
        return AssetSync.getRoot().resolve("clienthome").resolve(".runelite").resolve("sideloaded-plugins");
    }

    static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte gives 64 characters, the form the manifest carries.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A zip of one text entry. */
    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Polls for up to 15 s, letting the event queue drain between tries. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Returns only after the events queued before it have run on the event thread.
            SwingUtilities.invokeAndWait(() -> {});
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts, followed by every descendant, depth first.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) found.addAll(find(child, type));
        }
        return found;
    }

    private TestSupport() {}
}
