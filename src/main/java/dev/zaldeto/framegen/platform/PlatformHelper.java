/*
 * Abstracts loader services; implementations return the loader's configuration directory path.
 */
package dev.zaldeto.framegen.platform;

import java.nio.file.Path;

/**
 * Loader-specific services, such as locating the loader's config directory.
 */
public interface PlatformHelper {

    Path configDir();
}
