/*
 * Holds the application context for the unpacking code and resolves where its output lives: a
 * private libs directory, a persistent Metadata directory and a Csb directory under app_assets.
 * initialize checks that those are directories and then adds the libs directory to the app class
 * loader's native library search path. It returns false if any step fails. The other methods
 * resolve these paths, clean them and read the APK's assets, and all of them need initialize to
 * have stored the context first.
 */
package com.calteza.module_launcher.DCMPS;

import android.content.Context;
import android.content.res.AssetManager;

import bq.hok;

import com.calteza.module_launcher.Helper.HttpHelper;
import com.calteza.module_launcher.Soloader.LoadLibrary;
import com.calteza.module_launcher.Utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;

public class EnvironmentProvider {
    private static EnvironmentProvider singleton;
    Context mContext;

    private EnvironmentProvider() {
    }

    public static synchronized EnvironmentProvider getInstance() {
        if (singleton == null) {
            singleton = new EnvironmentProvider();
        }
        return singleton;
    }

    public boolean initialize(Context context) {
        mContext = context;
        // The context is stored even when preparation fails, so path lookups still work after a
        // false result.
        return prepareNativeLibSearchPath();
    }

    public boolean isAssetsFileExists() {
        // Requires initialize to have set mContext; otherwise this throws NullPointerException.
        AssetManager assetManager = mContext.getApplicationContext().getAssets();
        String fileName = "assetsInfo.json";
        boolean fileExists = FileUtils.checkFileExists(assetManager, fileName);
        return fileExists;
    }

    private boolean prepareNativeLibSearchPath() {
        boolean createAssetsState = createAssetsDirectory();
        if (!createAssetsState) {
            return false;
        }

        boolean pathState = false;

        ClassLoader classLoader = mContext.getApplicationContext().getClassLoader();
        if (null == classLoader) {
            hok.launcher.error(hok.launcher.cat.common, "init classloader is null");
            HttpHelper.getInstance().post("env_path", "init classloader is null");
            return pathState;
        }
        // Throwable is caught so that errors as well as exceptions from installing the path are
        // logged, posted and turned into false.
        try {
            LoadLibrary.installNativeLibraryPath(classLoader, FileUtils.getPrivateLibFile(mContext, "libs"));
            pathState = true;
        } catch (Throwable e) {
            hok.launcher.error(hok.launcher.cat.common, "installNativeLibraryPath fail");
            HttpHelper.getInstance().post("env_path", "installNativeLibraryPath fail");
        }


        return pathState;
    }

    private boolean createAssetsDirectory() {
        // Directories are checked in the order libs, Metadata, Csb. The first one that is not a
        // directory is logged, posted under "env_path", and ends the check with false.
        boolean state = true;
        File customLib = FileUtils.getPrivateLibFile(mContext, "libs");
        if (!customLib.isDirectory()) {
            hok.launcher.error(hok.launcher.cat.common, "createAssetsDirectory customLib fail");
            HttpHelper.getInstance().post("env_path", "create customLib fail");
            state = false;
            return state;
        }
        File metaData = FileUtils.createPersistentDir(mContext, "Metadata");
        if (!metaData.isDirectory()) {
            hok.launcher.error(hok.launcher.cat.common, "createAssetsDirectory metaData fail");
            HttpHelper.getInstance().post("env_path", "create metaData fail");
            state = false;
            return state;
        }
        File customCsbFile = FileUtils.getCustomCsbFile(mContext, "app_assets/Csb");
        if (!customCsbFile.isDirectory()) {
            hok.launcher.error(hok.launcher.cat.common, "createAssetsDirectory customCsb fail");
            HttpHelper.getInstance().post("env_path", "create customCsb fail");
            state = false;
            return state;
        }
        return state;
    }


    public boolean cleanAllLocalAssets() {
        boolean deleteLib = FileUtils.deleteFiles(FileUtils.getPrivateLibFile(mContext, "libs"));

        boolean deleteMetadata = FileUtils.deleteFiles(FileUtils.createPersistentDir(mContext, "Metadata"));

        boolean deleteCsbFile = FileUtils.deleteFiles(FileUtils.getCustomCsbFile(mContext, "app_assets/Csb"));

        // The non-short-circuit & runs all three deletions even if an earlier one fails; the
        // result is true only if all of them succeed.
        return deleteLib & deleteMetadata & deleteCsbFile;
    }

    public String getFilePathWithType(String type) {
        // A null type throws NullPointerException from the string switch, and any unrecognised
        // type falls through to the libs path.
        switch (type) {
            case "csb":
                return FileUtils.getCustomCsbFile(mContext, "app_assets/Csb").getPath();
            case "metadata":
                return FileUtils.createPersistentDir(mContext, "Metadata").getPath();
            default:
                return FileUtils.getPrivateLibFile(mContext, "libs").getPath();
        }
    }

    public String getBaseAPKPath() {
        return FileUtils.getAPKLibPath(mContext);
    }

    public String nativeLibraryDir() {
        return mContext.getApplicationInfo().nativeLibraryDir;
    }

    public ByteBuffer getAssetsByteBufferWithName(String type) {
        return FileUtils.getAssetsByteBuffer(mContext, type);
    }
}
