package com.nordevo.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the bootstrap as the user would, in its own JVM with its own user.home (through
 * JAVA_TOOL_OPTIONS, which also reaches the jar it starts). The jar served as launcher.jar is the
 * client stand-in, which records in that home that it was started.
 */
class BootstrapTest {
    /**
     * A fresh home per test, passed to the child as user.home.
     */
    @TempDir
    Path home;
    private final byte[] jar;

    BootstrapTest() throws Exception {
        jar = Files.readAllBytes(Paths.get(System.getProperty("client.stub.jar")));
    }

    private Process start(String updateUrl) throws Exception {
        // Uses the java binary of the running JVM, so the child runs on the same runtime.
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "com.nordevo.launcher.Bootstrap");
        pb.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + home);
        pb.environment().put("OBLIVION_UPDATE_URL", updateUrl);
        // Child output goes to the test's own console.
        pb.inheritIO();
        return pb.start();
    }

    private void runBootstrap(String updateUrl) throws Exception {
        Process bootstrap = start(updateUrl);
        assertTrue(bootstrap.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, bootstrap.exitValue());
        Path record = home.resolve("stand-in-client.txt");
        // The bootstrap may exit before the started jar writes its record, so this polls up to 100
        // times at 100 ms, about 10 s.
        for (int i = 0; i < 100 && !Files.exists(record); i++) Thread.sleep(100);
        assertTrue(Files.exists(record), "launcher.jar was not started");
    }

    @Test
    void downloadsLauncherJarAndStartsIt() throws Exception {
        Map<String, byte[]> files = Map.of("/launcher-version.json", "{\"tag\": \"t1\"}".getBytes(), "/launcher.jar", jar);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Only the two mapped paths return 200; any other path gets 404 with length -1,
            // meaning no body.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            runBootstrap("http://127.0.0.1:" + server.getAddress().getPort());
        } finally {
            server.stop(0);
        }
        Path dir = home.resolve(".oblivion").resolve("launcher");
        assertArrayEquals(jar, Files.readAllBytes(dir.resolve("launcher.jar")));
        // The served tag is stored as plain text next to the jar.
        assertEquals("t1", Files.readString(dir.resolve("launcher-version.txt")));
    }

    @Test
    void startsThePresentJarWhenTheHostCannotBeReached() throws Exception {
        Path dir = Files.createDirectories(home.resolve(".oblivion").resolve("launcher"));
        Files.write(dir.resolve("launcher.jar"), jar);
        runBootstrap("http://127.0.0.1:1");
    }

    @Test
    void aFirstStartWithoutTheHostShowsTheErrorAndExitsOne() throws Exception {
        Process bootstrap = start("http://127.0.0.1:1");
        // Enter closes the error dialog through its focused OK button.
        Robot robot = new Robot();
        // Presses Enter every 300 ms, at most 100 times (about 30 s), while the bootstrap is
        // alive.
        for (int i = 0; i < 100 && bootstrap.isAlive(); i++) {
            Thread.sleep(300);
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
        }
        bootstrap.destroy();
        assertEquals(1, bootstrap.waitFor());
        // The bootstrap log must exist and must show the launch step was never reached.
        String log = Files.readString(home.resolve(".oblivion").resolve("launcher").resolve("bootstrap.log"));
        assertFalse(log.contains("Launching launcher.jar"), log);
    }
}
