/*
 * Stand-in for Minecraft's options (the game cannot be had here): the options FrameGen reads, kept
 * in options.txt in the game directory as key:value lines.
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Options {
    private static final Logger LOGGER = LoggerFactory.getLogger(Options.class);

    private final File file;
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);

    public Options(File gameDirectory) {
        this.file = new File(gameDirectory, "options.txt");
        load();
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] pair = line.split(":", 2);
                if (pair.length == 2 && pair[0].trim().equals("enableVsync")) {
                    enableVsync.set(Boolean.parseBoolean(pair[1].trim()));
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not read {}", file, e);
        }
    }

    public void save() {
        try {
            file.getParentFile().mkdirs();
            // This stub writes only the enableVsync line, so any other key the file held is lost,
            // unlike Minecraft, which writes every option back to options.txt.
            Files.write(file.toPath(), List.of("enableVsync:" + enableVsync.get()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not write {}", file, e);
        }
    }
}
