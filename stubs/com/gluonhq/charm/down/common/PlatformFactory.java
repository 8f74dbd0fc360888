package com.gluonhq.charm.down.common;

import java.io.File;
import java.io.IOException;

/**
 * STAND-IN: replaces the platform-services library, which cannot be had here. It gives only what
 * the cloud client calls, the application's private storage folder, as a real folder under the
 * user's home ({@code ~/.charm/private-storage}), created when missing.
 */
public class PlatformFactory {

    private static final StoragePlatform PLATFORM = new StoragePlatform();

    public static StoragePlatform getPlatform() {
        return PLATFORM;
    }

    public static class StoragePlatform {

        public File getPrivateStorage() throws IOException {
            File folder = new File(System.getProperty("user.home"), ".charm/private-storage");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create private storage folder " + folder);
            }
            return folder;
        }
    }
}
