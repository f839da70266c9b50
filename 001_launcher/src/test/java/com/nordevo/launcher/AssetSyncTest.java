/*
 * Each test gets a fresh home and a TestSupport.Host over the temporary folder site. It writes a
 * manifest and the files that manifest names into site, then runs one or more syncs against the
 * host. It then checks the installed folders and the paths the host was asked for. Progress is
 * ignored, so only the results on disk and in host.requests count.
 */
package com.nordevo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AssetSync's rules: the plugin whitelist, checksums, archives applied once, and names that would
 * land outside their folder.
 */
class AssetSyncTest {
    @TempDir
    Path site;
    private TestSupport.Host host;
    /**
     * Resolved when JUnit builds the test instance, which happens before setUp calls freshHome.
     */
    private final Path plugins = TestSupport.pluginsDir();

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.freshHome();
        host = new TestSupport.Host(site);
        // The host-side plugins folder must exist before tests write jars into it.
        Files.createDirectories(site.resolve("plugins"));
    }

    @AfterEach
    void tearDown() {
        host.close();
    }

    private void manifest(String json) throws Exception {
        Files.writeString(site.resolve("manifest.json"), json);
    }

    private void sync() {
        new AssetSync(host.url()).sync((message, percent) -> {});
    }

    @Test
    void whitelistPurgesOtherJarsOnlyWhenItListsPlugins() throws Exception {
        Files.createDirectories(plugins);
        Files.writeString(plugins.resolve("old.jar"), "old");
        Files.writeString(plugins.resolve("notes.txt"), "kept");
        manifest("{\"plugins\": []}");
        sync();
        // An empty plugin list purges nothing, so old.jar survives.
        assertTrue(Files.exists(plugins.resolve("old.jar")));

        byte[] jar = "new".getBytes();
        Files.write(site.resolve("plugins/new.jar"), jar);
        // The checksum is taken from the same bytes the host serves, so the download verifies.
        manifest("{\"plugins\": [{\"name\": \"new.jar\", \"sha256\": \"" + TestSupport.sha256(jar) + "\"}]}");
        sync();
        // Now the list is not empty: old.jar goes, notes.txt stays because it is not a jar, and
        // new.jar is installed.
        assertFalse(Files.exists(plugins.resolve("old.jar")));
        assertTrue(Files.exists(plugins.resolve("notes.txt")));
        assertTrue(Files.exists(plugins.resolve("new.jar")));
    }

    @Test
    void checksumMismatchInstallsNothing() throws Exception {
        Files.writeString(site.resolve("plugins/bad.jar"), "tampered");
        // The manifest promises the hash of bytes other than the ones served.
        manifest("{\"plugins\": [{\"name\": \"bad.jar\", \"sha256\": \"" + TestSupport.sha256("real".getBytes()) + "\"}]}");
        sync();
        assertFalse(Files.exists(plugins.resolve("bad.jar")));
        assertFalse(Files.exists(plugins.resolve("bad.jar.part")));
    }

    @Test
    void archiveIsAppliedOnceUntilItsShaChanges() throws Exception {
        byte[] v1 = TestSupport.zip("fire.txt", "v1");
        Files.write(site.resolve("particles.zip"), v1);
        manifest("{\"particles\": {\"archive\": \"particles.zip\", \"sha256\": \"" + TestSupport.sha256(v1) + "\"}}");
        sync();
        sync();
        // The second sync finds this sha already applied and does not request the archive again.
        assertEquals(1, host.requests.stream().filter("/particles.zip"::equals).count());
        // The archive under the particles key unpacks into a folder next to plugins.
        Path fire = plugins.resolveSibling("particles").resolve("fire.txt");
        assertEquals("v1", Files.readString(fire));

        byte[] v2 = TestSupport.zip("fire.txt", "v2");
        Files.write(site.resolve("particles.zip"), v2);
        manifest("{\"particles\": {\"archive\": \"particles.zip\", \"sha256\": \"" + TestSupport.sha256(v2) + "\"}}");
        sync();
        assertEquals("v2", Files.readString(fire));
    }

    @Test
    void namesOutsideTheirFolderAreRefused() throws Exception {
        byte[] jar = "evil".getBytes();
        Files.write(site.resolve("evil.jar"), jar);
        // A zip entry whose name climbs out of its target folder.
        byte[] slip = TestSupport.zip("../escaped.txt", "x");
        Files.write(site.resolve("cache.zip"), slip);
        manifest("{\"plugins\": [{\"name\": \"../evil.jar\", \"sha256\": \"" + TestSupport.sha256(jar) + "\"}],"
                + " \"cache\": {\"archive\": \"cache.zip\", \"sha256\": \"" + TestSupport.sha256(slip) + "\"}}");
        sync();
        assertFalse(host.requests.contains("/plugins/../evil.jar"));
        assertFalse(Files.exists(plugins.resolveSibling("evil.jar")));
        assertFalse(Files.exists(AssetSync.getRoot().resolve("escaped.txt")));
        // The test expects no assets-state.properties under the launcher folder once the archive
        // is refused.
        assertFalse(Files.exists(Launcher.baseDir.resolve("assets-state.properties")));
    }
}
