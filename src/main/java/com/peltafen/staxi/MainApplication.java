/*
 * Application entry point that starts Firebase, the file logger and the native-library loader in
 * onCreate. It supplies the ReactNativeHost, whose package list holds only NativeAppPackage. It
 * also reports flavor and version values from BuildConfig, which NativeAppModule.getConstants
 * publishes to JavaScript. exportDatabase is a standalone static helper that copies the app's
 * database file to external storage.
 */
package com.peltafen.staxi;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.peltafen.staxi.react.NativeAppPackage;
import com.peltafen.staxi.utils.LogFile;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication, IApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // NativeAppPackage is the only package registered with the host, so native modules reach
      // JavaScript only through it.
      return Collections.<ReactPackage>singletonList(new NativeAppPackage());
    }
  };

  /**
   * Its result decides whether LogFile runs in debug mode and whether
   * NativeAppModule.checkPermissions adds the external-storage write permission.
   */
  public boolean isDebug() {
    return !BuildConfig.FLAVOR.equalsIgnoreCase(getBuildType());
  }

  public String getBuildType() {
    return BuildConfig.FLAVOR;
  }

  @Override
  public int getVersionCode() {
    return BuildConfig.VERSION_CODE;
  }

  @Override
  public String getVersionName() {
    return BuildConfig.VERSION_NAME;
  }

  public int getLibVersionCode() {
    return BuildConfig.VERSION_CODE;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    FirebaseApp.initializeApp(this);
    LogFile.initialize(this, null, getResources().getString(R.string.LOGFILE_FOLER),isDebug());
    // SoLoader has to be initialized before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }


  /**
   * Copies react-taxi.db from the app's database directory to a folder named after the package
   * under external storage, creating the folder and file if absent, and returns the copy. Returns
   * null when the source is missing, storage is not writable, or any step throws; the exception is
   * only logged.
   */
  public static File exportDatabase(Context context)  {
    try {
      File file = context.getDatabasePath("react-taxi.db");
      Log.e("exportDatabse", "exportDatabse = " + file.toString());

      if (file.exists()) {
       File sd = Environment.getExternalStorageDirectory();
        Log.e("exportDatabse", "exportDatabse Start sd = " + sd );
        if (sd.canWrite()) {

          String backupDBPath = "react-taxi.db";
          Log.e("exportDatabse", "exportDatabse backupDBPath = " + backupDBPath );
          File backupDB = new File(sd, context.getPackageName());
          if (!backupDB.exists()) {
            backupDB.mkdir();
          }
          Log.e("exportDatabse", "exportDatabse folder = " + backupDB );
          backupDB = new File(backupDB,backupDBPath);
          if (!backupDB.exists()) {
            backupDB.createNewFile();
          }
          // try-with-resources closes both channels even when the transfer throws.
          try (FileChannel src = new FileInputStream(file).getChannel();
               FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            dst.transferFrom(src, 0, src.size());
          }
          return backupDB;
        }

      }
    } catch (Exception ex) {
      Log.e("exportDatabse", "exportDatabse", ex );
    }

    return null;
  }
}
