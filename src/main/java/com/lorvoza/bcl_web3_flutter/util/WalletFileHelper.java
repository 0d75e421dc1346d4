/*
 * Builds absolute paths inside the app's external files subfolder "wallet", where keystore files
 * are kept, and deletes a file given its path.
 */
package com.lorvoza.bcl_web3_flutter.util;

import android.content.Context;

import java.io.File;

/** Where the keystore files live: the app's external files folder "wallet". */
public final class WalletFileHelper {
    private WalletFileHelper() {
    }

    public static String getExternalWalletFileDir(Context context) {
        return context.getExternalFilesDir("wallet").getAbsolutePath();
    }

    public static String getExternalWalletFile(Context context, String fileName) {
        return new File(getExternalWalletFileDir(context), fileName).getAbsolutePath();
    }

    /**
     * Answers false when the file is missing or could not be removed; it throws nothing for that
     * case.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
