/*
 * Stand-in for Minecraft's platform helpers (the game cannot be had here): opening an address hands
 * it to the desktop's opener (xdg-open, open or the Windows shell).
 */
package net.minecraft;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks the OS from os.name and opens URIs with that OS's opener command; names without "win" or
 * "mac" give LINUX here, unlike Minecraft, which also has SOLARIS and UNKNOWN.
 */
public final class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

    private Util() {
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : OS.LINUX;
    }

    public enum OS {
        LINUX("xdg-open"),
        OSX("open"),
        WINDOWS("rundll32", "url.dll,FileProtocolHandler");

        private final String[] opener;

        OS(String... opener) {
            this.opener = opener;
        }

        public void openUri(URI uri) {
            LOGGER.info("Opening {}", uri);
            String[] command = java.util.Arrays.copyOf(opener, opener.length + 1);
            command[opener.length] = uri.toString();
            try {
                new ProcessBuilder(command).inheritIO().start();
            } catch (IOException e) {
                LOGGER.error("Couldn't open location '{}': {}", uri, e.getMessage());
            }
        }

        public void openUri(String uri) {
            openUri(URI.create(uri));
        }
    }
}
