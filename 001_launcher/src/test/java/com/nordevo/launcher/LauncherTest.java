/*
 * Drives Launcher.update against a TestSupport.Host that serves a per-test temp folder, and checks
 * what a Recorder listener was told plus the files left under the program's home. Each test starts
 * from an emptied home. Tests that need a host build the full site with serve, then change single
 * files, such as deleting client.jar or rewriting status, before calling update. Tests without a
 * host use CLOSED, so every request fails and update takes its offline and error paths.
 */
package com.nordevo.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher's worker against a local host: config and news, online count, client update,
 * asset sync and the status it ends in.
 */
class LauncherTest {
    /**
     * Loopback port 1, where no server is expected to listen, so requests to it fail.
     */
    private static final String CLOSED = "http://127.0.0.1:1";

    /**
     * JUnit gives each test a new folder; serve writes the host's files into it and the Host
     * serves it as its root.
     */
    @TempDir
    Path site;
    /**
     * Served as client.jar and later compared byte for byte with the installed client jar.
     */
    private final byte[] clientBytes = new byte[300_000];

    /**
     * Runs before every test, so a jar, cached config or settings written by one test never reach
     * the next.
     */
    @BeforeEach
    void setUp() throws Exception {
        TestSupport.freshHome();
        // The fixed seed makes the client contents the same on every run.
        new Random(7).nextBytes(clientBytes);
    }

    /**
     * Lays out the host: three news items, two images (one named outside the images folder), a
     * count, client tag, client jar, one plugin, a cache archive.
     */
    private TestSupport.Host serve(String clientTag) throws Exception {
        // Started before the config is written, because the config embeds host.url() as its player
        // count address.
        TestSupport.Host host = new TestSupport.Host(site);
        // The second image is named "../outside.gif"; the main test checks that nothing lands
        // outside the images folder under that name.
        Files.writeString(site.resolve("launcher-config.json"), "{\"discord_url\": \"https://chat.example/x\","
                + " \"player_count_url\": \"" + host.url() + "/status\", \"images\": [{\"filename\": \"shot.gif\","
                + " \"caption\": \"c\"}, {\"filename\": \"../outside.gif\"}], \"news\": ["
                + "{\"date\": \"Dec\", \"title\": \"First\", \"body\": \"a\"},"
                + "{\"title\": \"Second\"}, {\"title\": \"Third\"}]}");
        // Reported as the single online count 57 in the main test.
        Files.writeString(site.resolve("status"), "{\"online\": 57}");
        Files.createDirectories(site.resolve("images"));
        Files.writeString(site.resolve("images/shot.gif"), "GIF89a");
        Files.writeString(site.resolve("outside.gif"), "GIF89a");
        // The served tag; the auto-update test serves v2 next to an installed jar.
        Files.writeString(site.resolve("client-version.json"), "{\"tag\": \"" + clientTag + "\"}");
        Files.write(site.resolve("client.jar"), clientBytes);
        byte[] plugin = "plugin".getBytes();
        Files.createDirectories(site.resolve("plugins"));
        Files.write(site.resolve("plugins/good.jar"), plugin);
        // A cache archive holding one entry, idx0, which the main test expects under clienthome in
        // the asset root.
        byte[] cache = TestSupport.zip("idx0", "cache");
        Files.write(site.resolve("cache.zip"), cache);
        // Both hashes are computed from the very bytes served, so the manifest matches its files.
        Files.writeString(site.resolve("manifest.json"), "{\"plugins\": [{\"name\": \"good.jar\", \"sha256\": \""
                + TestSupport.sha256(plugin) + "\"}], \"cache\": {\"archive\": \"cache.zip\", \"sha256\": \""
                + TestSupport.sha256(cache) + "\"}}");
        return host;
    }

    private static List<String> titles(LauncherConfig config) {
        return config.getNews().stream().map(n -> n.title).collect(Collectors.toList());
    }

    @Test
    void updateLoadsNewsDownloadsClientSyncsAssetsAndEndsReady() throws Exception {
        try (TestSupport.Host host = serve("v1")) {
            TestSupport.Recorder rec = new TestSupport.Recorder();
            // Called on the test thread; every assertion below reads the state left once it
            // returns.
            Launcher.update(rec, host.url());

            assertEquals(List.of("First", "Second", "Third"), titles(rec.config));
            assertEquals("https://chat.example/x", rec.config.getDiscordUrl());
            assertTrue(Files.exists(Launcher.baseDir.resolve("launcher-config.json")));
            assertEquals(List.of(57), rec.online);
            assertTrue(rec.statuses.contains(LaunchStatus.DOWNLOADING));
            // Requires at least three progress values, one of them 100, during the update.
            assertTrue(rec.percents.size() > 2 && rec.percents.contains(100), rec.percents.toString());
            assertArrayEquals(clientBytes, Files.readAllBytes(Launcher.clientJar));
            assertTrue(Files.exists(TestSupport.pluginsDir().resolve("good.jar")));
            assertTrue(Files.exists(AssetSync.getRoot().resolve("clienthome/idx0")));
            assertEquals("GIF89a", Files.readString(Launcher.imagesDir.resolve("shot.gif")));
            assertFalse(Files.exists(Launcher.baseDir.resolve("outside.gif")));
            assertEquals(LaunchStatus.READY, rec.last());

            // A second start with the same tag downloads nothing again.
            host.requests.clear();
            TestSupport.Recorder again = new TestSupport.Recorder();
            Launcher.update(again, host.url());
            assertFalse(host.requests.contains("/client.jar"), host.requests.toString());
            assertFalse(host.requests.contains("/images/shot.gif"), host.requests.toString());
            assertFalse(again.statuses.contains(LaunchStatus.DOWNLOADING));
            assertEquals(LaunchStatus.READY, again.last());
        }
    }

    /**
     * A cached config and an installed jar without a host should give the cached news, a failed
     * count and OFFLINE.
     */
    @Test
    void offlineWithJarUsesCachedConfig() throws Exception {
        // The cached config also points its count URL at the closed port, so the poll fails and
        // reports -1.
        Files.writeString(Launcher.baseDir.resolve("launcher-config.json"),
                "{\"player_count_url\": \"" + CLOSED + "/status\", \"news\": [{\"title\": \"Cached\"}]}");
        Files.createDirectories(Launcher.clientJar.getParent());
        Files.write(Launcher.clientJar, clientBytes);

        TestSupport.Recorder rec = new TestSupport.Recorder();
        Launcher.update(rec, CLOSED);

        assertEquals(List.of("Cached"), titles(rec.config));
        assertEquals(List.of(-1), rec.online);
        assertEquals(LaunchStatus.OFFLINE, rec.last());
    }

    /**
     * With neither cached config nor jar, the news matches LauncherConfig.createDefault() and the
     * run ends in ERROR, not OFFLINE.
     */
    @Test
    void withoutHostCacheOrJarItFallsBackToDefaultsAndErrors() throws Exception {
        TestSupport.Recorder rec = new TestSupport.Recorder();
        Launcher.update(rec, CLOSED);

        assertEquals(titles(LauncherConfig.createDefault()), titles(rec.config));
        assertEquals(List.of(-1), rec.online);
        assertEquals(LaunchStatus.ERROR, rec.last());
    }

    @Test
    void failedClientDownloadLeavesNoJarAndErrors() throws Exception {
        try (TestSupport.Host host = serve("v1")) {
            // The host now answers 404 for /client.jar, so the download fails; neither the jar nor
            // a client.jar.part may remain.
            Files.delete(site.resolve("client.jar"));
            TestSupport.Recorder rec = new TestSupport.Recorder();
            Launcher.update(rec, host.url());

            assertFalse(Files.exists(Launcher.clientJar));
            assertFalse(Files.exists(Launcher.clientJar.resolveSibling("client.jar.part")));
            assertEquals(LaunchStatus.ERROR, rec.last());
        }
    }

    @Test
    void autoUpdateOffKeepsAnInstalledClientButStillInstallsAMissingOne() throws Exception {
        // Turns auto_update off before any update runs, with an old jar already installed.
        Properties settings = SettingsDialog.loadSettings();
        settings.setProperty("auto_update", "false");
        SettingsDialog.storeSettings(settings);
        byte[] installed = "old client".getBytes();
        Files.createDirectories(Launcher.clientJar.getParent());
        Files.write(Launcher.clientJar, installed);

        try (TestSupport.Host host = serve("v2")) {
            Launcher.update(new TestSupport.Recorder(), host.url());
            // The installed jar survives even though the host offers tag v2.
            assertArrayEquals(installed, Files.readAllBytes(Launcher.clientJar));

            // With the jar gone, the same setting still lets update install the served client.
            Files.delete(Launcher.clientJar);
            TestSupport.Recorder rec = new TestSupport.Recorder();
            Launcher.update(rec, host.url());
            assertArrayEquals(clientBytes, Files.readAllBytes(Launcher.clientJar));
            assertEquals(LaunchStatus.READY, rec.last());
        }
    }

    @Test
    void onlineCountWithoutAnIntegerIsAFailedPoll() throws Exception {
        try (TestSupport.Host host = serve("v1")) {
            // A null count must make fetchOnlineCount return -1, the same value as a failed
            // connection.
            Files.writeString(site.resolve("status"), "{\"online\": null}");
            assertEquals(-1, Launcher.fetchOnlineCount(host.url() + "/status"));
        }
    }
}
