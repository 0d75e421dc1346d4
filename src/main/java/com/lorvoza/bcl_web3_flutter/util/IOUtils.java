package com.lorvoza.bcl_web3_flutter.util;

import java.io.File;

/** File system helpers. */
public final class IOUtils {
    private IOUtils() {
    }

    /** Creates the folder and its parents when missing; answers whether it exists afterwards. */
    public static boolean createFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }
}
