/*
 * Brings the local client folders in line with a JSON manifest fetched from a base URL. sync reads
 * the manifest text, runs the plugin step, then the particles archive, then the cache archive, and
 * finally writes the state file. Plugins are compared by the SHA-256 of the jar on disk. Archives
 * are compared with the sha last recorded in the state Properties, which the constructor loads and
 * saveState writes. Every download goes through downloadFile, which writes a .part file, checks
 * its hash and only then moves it into place.
 */
package com.nordevo.launcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Pulls everything the client needs from the configured asset host and applies it
 * locally, driven by the host's manifest:
 *
 *  - {@code plugins}: the whitelisted sideloaded plugin jars. When the list is not
 *    empty, jars on disk that are not listed are DELETED and missing or changed ones
 *    are downloaded, so the jar folder holds exactly the whitelist.
 *  - {@code particles}: applied on top of the particles dir (files added/updated, not
 *    removed).
 *  - {@code cache}: the game cache zip, downloaded and extracted only when its sha
 *    changes.
 *
 * Failures are logged and the existing local state is kept, so the client stays playable.
 */
final class AssetSync {
    /**
     * Every client folder below hangs off this directory in the user's home; the state file
     * instead lives under the launcher's base directory.
     */
    private static final Path root = Paths.get(System.getProperty("user.home"), ".oblivion", "client");
    private static final Path clientHome = root.resolve("clienthome");
    private static final Path runeliteDir = clientHome.resolve(".runelite");
    private static final Path pluginsDir = runeliteDir.resolve("sideloaded-plugins");
    private static final Path particlesDir = runeliteDir.resolve("particles");
    private static final Path stateFile = Launcher.baseDir.resolve("assets-state.properties");

    private final String baseUrl;
    /**
     * Maps '<section>.sha' to the sha of the archive last extracted, e.g. 'cache.sha'; an empty
     * map makes every archive download on the next sync.
     */
    private final Properties state = new Properties();

    static Path getRoot() {
        return root;
    }

    AssetSync(String baseUrl) {
        this.baseUrl = baseUrl;
        // Any read failure, not only a missing file, leaves the state empty, so both archives are
        // fetched and extracted again.
        try (InputStream in = Files.newInputStream(stateFile)) {
            state.load(in);
        } catch (IOException ignored) {
            // first run — no state yet
        }
    }

    /**
     * The steps run in a fixed order and share the in-memory state; an exception in any of them
     * skips the later steps and saveState, so archive shas recorded earlier in the same run are
     * not written and those archives are applied again next time.
     */
    void sync(ProgressListener listener) {
        try {
            // fetchText returns null on a non-200 reply or I/O error, and otherwise joins the
            // body's lines with no separator.
            String manifest = fetchText(baseUrl + "/manifest.json");
            if (manifest == null || manifest.isEmpty()) {
                Launcher.log("AssetSync: no manifest, skipping");
                return;
            }
            syncPlugins(manifest, listener);
            syncArchive(manifest, "particles", particlesDir, listener);
            syncArchive(manifest, "cache", clientHome, listener);
            saveState();
        } catch (Exception e) {
            Launcher.log("AssetSync failed (client still playable): " + e);
        }
    }

    private void syncPlugins(String manifest, ProgressListener listener) throws IOException {
        List<String[]> whitelist = parsePlugins(manifest);
        // A missing or empty plugins array leaves the jar folder untouched instead of purging
        // every jar.
        if (whitelist.isEmpty()) {
            Launcher.log("AssetSync: manifest lists no plugins, leaving plugin dir alone");
            return;
        }
        Files.createDirectories(pluginsDir);

        // 1. Purge anything on disk that isn't whitelisted.
        Set<String> wanted = new HashSet<>();
        for (String[] p : whitelist) {
            wanted.add(p[0]);
        }
        // Only top-level names ending in .jar are checked, and the match against the whitelist is
        // an exact, case-sensitive file-name compare.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(pluginsDir, "*.jar")) {
            for (Path jar : stream) {
                String name = jar.getFileName().toString();
                if (!wanted.contains(name)) {
                    // A failed delete is logged and the loop continues, so one locked jar does not
                    // stop the rest of the sync.
                    try {
                        Files.delete(jar);
                        Launcher.log("AssetSync: removed non-whitelisted plugin " + name);
                    } catch (IOException e) {
                        Launcher.log("AssetSync: could not remove " + name + ": " + e);
                    }
                }
            }
        }

        // 2. Fetch any missing / checksum-mismatched whitelisted jar.
        for (String[] p : whitelist) {
            String name = p[0];
            String sha = p[1];
            // Normalizing before the prefix check rejects names such as '../x.jar' or '.', which
            // resolve outside the plugin folder or to the folder itself.
            Path target = pluginsDir.resolve(name).normalize();
            if (!target.startsWith(pluginsDir.normalize()) || target.equals(pluginsDir.normalize())) {
                Launcher.log("AssetSync: skipping plugin entry outside plugin dir: " + name);
                continue;
            }
            // sha256Hex yields lowercase hex, hence the case-insensitive compare; an empty sha in
            // the manifest never matches, so that jar is fetched on every sync.
            if (Files.exists(target) && sha.equalsIgnoreCase(sha256Hex(target))) {
                continue;
            }
            listener.update("Updating plugin " + name + "...", -1);
            // A download or checksum failure throws out of syncPlugins and ends the whole sync;
            // jars already installed earlier in this loop stay.
            downloadFile(baseUrl + "/plugins/" + name, target, sha);
            Launcher.log("AssetSync: installed plugin " + name);
        }
    }

    /**
     * Downloads the archive named by manifest->{@code sectionKey} into {@code target} and
     * extracts it, but only when the archive sha differs from the last one applied.
     */
    private void syncArchive(String manifest, String sectionKey, Path target, ProgressListener listener)
            throws IOException {
        String[] archive = findArchive(manifest, sectionKey);
        if (archive == null) {
            return;
        }
        String file = archive[0];
        String sha = archive[1];
        String lastSha = state.getProperty(sectionKey + ".sha");
        // lastSha is null on a first run and equalsIgnoreCase(null) is false, so the archive
        // downloads; with an empty manifest sha the first run stores '' and later runs compare ''
        // with '' and skip it.
        if (sha.equalsIgnoreCase(lastSha)) {
            return;
        }

        listener.update("cache".equals(sectionKey)
                ? "Downloading game cache (one time, this is the slow part)..."
                : "Updating " + sectionKey + "...", -1);
        // downloadFile first writes this as '<section>.zip.tmp.part' and renames it only after its
        // hash checks out.
        Path zip = Launcher.baseDir.resolve(sectionKey + ".zip.tmp");
        downloadFile(baseUrl + "/" + file, zip, sha);

        listener.update("Extracting " + sectionKey + "...", -1);
        // Extraction overwrites same-named files but never removes others; for the cache section
        // the target is the client home itself.
        extractZip(zip, target);
        Files.deleteIfExists(zip);

        // The sha is recorded only after extraction succeeded; if extractZip throws, the temp zip
        // stays and the archive is retried next run.
        state.setProperty(sectionKey + ".sha", sha);
        Launcher.log("AssetSync: applied " + sectionKey + " archive " + file);
    }

    private static void extractZip(Path zipFile, Path targetDir) throws IOException {
        Files.createDirectories(targetDir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // An entry whose normalized path leaves targetDir aborts the whole extraction with
                // an IOException; files written before it stay on disk.
                Path outPath = targetDir.resolve(entry.getName()).normalize();
                if (!outPath.startsWith(targetDir)) {
                    throw new IOException("Refusing zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(outPath);
                } else {
                    // Parent folders are created for file entries too, since an archive need not
                    // list a directory entry before its files.
                    Files.createDirectories(outPath.getParent());
                    // Files.copy from the ZipInputStream stops at the end of the current entry, so
                    // the loop can move on to the next one.
                    Files.copy(zin, outPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String fetchText(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Limits of 10 s to connect and 20 s per read bound how long an unreachable host can
            // block; any failure yields null, which sync treats as no manifest.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // readLine strips line terminators, so the result is the whole body on one
                    // line.
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            Launcher.log("AssetSync: fetch failed " + url + ": " + e);
            return null;
        }
    }

    /** Streams url -> target (via .part + move), verifying sha256 when provided. */
    static void downloadFile(String url, Path target, String expectedSha256) throws IOException {
        // For target 'a.jar' the bytes go to 'a.jar.part' beside it, so a failed or partial
        // download never replaces an existing file.
        Path tmp = target.resolveSibling(target.getFileName() + ".part");
        Files.createDirectories(target.getParent());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        // The read timeout limits each stalled read, not the whole transfer, so a large archive
        // may take longer than 120 s in total.
        conn.setReadTimeout(120000);
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        try (InputStream in = new BufferedInputStream(conn.getInputStream())) {
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
        }
        // A null or empty expected sha skips verification, and the file is moved in unchecked.
        if (expectedSha256 != null && !expectedSha256.isEmpty()) {
            String actual = sha256Hex(tmp);
            // On a mismatch the .part file is deleted and the existing target stays as it was.
            if (!expectedSha256.equalsIgnoreCase(actual)) {
                Files.deleteIfExists(tmp);
                throw new IOException("Checksum mismatch for " + url
                        + " (expected " + expectedSha256 + ", got " + actual + ")");
            }
        }
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
    }

    private static String sha256Hex(Path file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, e.g. byte 0x0a gives '0a', for a
                // 64-character result.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException("sha256 failed for " + file, e);
        }
    }

    private void saveState() {
        try {
            // A failed write is only logged; archives whose shas were lost are downloaded again on
            // the next run.
            Files.createDirectories(stateFile.getParent());
            try (OutputStream out = Files.newOutputStream(stateFile)) {
                state.store(out, "Nightfall launcher asset state");
            }
        } catch (IOException e) {
            Launcher.log("AssetSync: could not save state: " + e);
        }
    }

    // ---- dependency-free manifest parsing (structure is known) ----------------------

    /** Returns each {name, sha256} from the manifest {@code plugins} array. */
    private static List<String[]> parsePlugins(String manifest) {
        List<String[]> result = new ArrayList<>();
        // The lazy match ends the array at the first ']' after '"plugins"'; DOTALL lets it span
        // line breaks if any are present.
        Matcher arr = Pattern.compile("\"plugins\"\\s*:\\s*\\[(.*?)]", Pattern.DOTALL).matcher(manifest);
        if (!arr.find()) {
            return result;
        }
        // Each object must give name before sha256 and hold no nested '}'; name must be non-empty
        // while sha256 may be empty, so {"name":"a.jar","sha256":"ab12"} yields {"a.jar", "ab12"}.
        Matcher entry = Pattern.compile(
                "\\{[^}]*?\"name\"\\s*:\\s*\"([^\"]+)\"[^}]*?\"sha256\"\\s*:\\s*\"([^\"]*)\"[^}]*?}")
                .matcher(arr.group(1));
        while (entry.find()) {
            result.add(new String[] { entry.group(1), entry.group(2) });
        }
        return result;
    }

    /** Returns {archive, sha256} for {@code manifest -> key -> archive/sha256}, or null. */
    private static String[] findArchive(String manifest, String key) {
        // Takes the first '"key": {...}' object anywhere in the manifest, with archive before
        // sha256 and no nested '}'; the key goes into the regex as is, so it must hold no regex
        // metacharacters.
        Matcher m = Pattern.compile(
                "\"" + key + "\"\\s*:\\s*\\{[^}]*?\"archive\"\\s*:\\s*\"([^\"]+)\""
                        + "[^}]*?\"sha256\"\\s*:\\s*\"([^\"]*)\"[^}]*?}", Pattern.DOTALL)
                .matcher(manifest);
        return m.find() ? new String[] { m.group(1), m.group(2) } : null;
    }
}
