// Stand-in for the game client. It starts no game: it prints, and writes to stand-in-client.txt in
// its user.home, what the launcher started it with, so a run shows what the client was handed.

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StandInClient {

    public static void main(String[] args) throws IOException {
        Path home = Paths.get(System.getProperty("user.home"));
        // The sideloaded plugins folder that the launcher's asset sync fills under the client home.
        List<String> plugins = new ArrayList<>();
        Path pluginsDir = home.resolve(".runelite").resolve("sideloaded-plugins");
        if (Files.isDirectory(pluginsDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(pluginsDir, "*.jar")) {
                for (Path jar : stream) {
                    plugins.add(jar.getFileName().toString());
                }
            }
        }
        Collections.sort(plugins);

        String record = "jvm_args=" + ManagementFactory.getRuntimeMXBean().getInputArguments() + "\n"
                + "args=" + Arrays.toString(args) + "\n"
                + "max_memory_mb=" + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "\n"
                + "user.home=" + home + "\n"
                + "plugins=" + plugins + "\n";
        System.out.print(record);
        Files.createDirectories(home);
        // Written aside and moved into place, so a reader never sees half a record.
        Path part = Files.writeString(home.resolve("stand-in-client.txt.part"), record);
        Files.move(part, home.resolve("stand-in-client.txt"), StandardCopyOption.REPLACE_EXISTING);
    }
}
