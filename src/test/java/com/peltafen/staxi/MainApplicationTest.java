/*
 * Robolectric tests boot the real MainApplication and the launcher MainActivity, then inspect the
 * React host. The start-up test checks the log folder, the status bar colour, the registered
 * module and view manager, and attaching and detaching the activity. The export test checks that
 * exportDatabase returns null when there is no database and copies the file byte for byte once one
 * exists.
 */
package com.peltafen.staxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.peltafen.staxi.react.NativeAppModule;
import com.peltafen.staxi.utils.LogFile;
import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  @Test
  public void startRegistersTheReactPackageWithTheRunningActivity() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    // RuntimeEnvironment returns the application that Robolectric built from the manifest, cast to
    // the app's own class.
    MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    ReactInstanceManager host = application.getReactNativeHost().getReactInstanceManager();

    // Start-up is expected to point LogFile at the folder named by this string resource.
    assertEquals(activity.getString(R.string.LOGFILE_FOLER), LogFile.folderName);
    assertEquals(ContextCompat.getColor(activity, R.color.color_main), activity.getWindow().getStatusBarColor());
    NativeAppModule module = host.getCurrentReactContext().getNativeModule(NativeAppModule.class);
    assertEquals("NativeAppModule", module.getName());
    assertEquals("RCTRippleBackgroundView", host.createViewManager("RCTRippleBackgroundView").getName());
    assertSame(activity, host.getCurrentReactContext().getCurrentActivity());

    // Destroying the activity must clear the React context's current activity, which the modules'
    // null-activity checks depend on.
    controller.destroy();
    assertNull(host.getCurrentReactContext().getCurrentActivity());
  }

  @Test
  public void exportDatabaseCopiesTheDatabase() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    Context context = RuntimeEnvironment.getApplication();
    // This call comes before the database is created, so the expected result is null rather than
    // an empty copy.
    assertNull(MainApplication.exportDatabase(context));

    SQLiteDatabase database = context.openOrCreateDatabase("react-taxi.db", Context.MODE_PRIVATE, null);
    database.execSQL("CREATE TABLE trip (id INTEGER)");
    database.execSQL("INSERT INTO trip VALUES (?)", new Object[]{1});
    database.close();
    File copy = MainApplication.exportDatabase(context);
    // The copy goes into a folder named after the package under external storage, with the same
    // file name.
    assertEquals(new File(Environment.getExternalStorageDirectory(), "com.peltafen.staxi/react-taxi.db"), copy);
    assertArrayEquals(Files.readAllBytes(context.getDatabasePath("react-taxi.db").toPath()), Files.readAllBytes(copy.toPath()));
  }
}
