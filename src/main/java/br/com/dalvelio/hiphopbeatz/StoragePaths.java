/*
 * Resolves where the app keeps its files. The external storage root is read once when the class
 * loads, from the EXTERNAL_STORAGE environment variable, or /sdcard if that is unset. The app
 * directory is that root plus the app_name string resource.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.Context;

import java.io.File;

public class StoragePaths {
    Context context;
    private static final File externalDir = StoragePaths.resolveEnv("EXTERNAL_STORAGE", "/sdcard");

    public StoragePaths(Context c) {
        this.context = c;
    }

    public File getAppDir() {
        return new File(getStorageRoot() + "/" + getAppName() + "/");
    }

    public File getRootDir() {
        return getStorageRoot();
    }

    public static File getStorageRoot() {
        return externalDir;
    }

    static File resolveEnv(String name, String defaultPath) {
        final String envValue = System.getenv(name);
        return envValue == null ? new File(defaultPath) : new File(envValue);
    }

    private String getAppName() {
        return context.getResources().getString(R.string.app_name);
    }

}
