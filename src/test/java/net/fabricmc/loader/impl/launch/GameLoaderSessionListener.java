/*
 * Runs the tests inside the launch's transforming class loader: bootstraps Mixin as the Fabric
 * start does (without starting the client) and makes that loader the context loader while JUnit
 * discovers and runs tests, so test classes and all they touch see the transformed game classes.
 */
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class GameLoaderSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        ClassLoader gameLoader = FabricClientLauncher.boot();
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(gameLoader);
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
