package com.peltafen.staxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  @Test
  public void startRegistersTheReactPackageWithTheRunningActivity() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    ReactInstanceManager host = application.getReactNativeHost().getReactInstanceManager();

    assertEquals(activity.getString(R.string.LOGFILE_FOLER), LogFile.folderName);
    assertEquals(ContextCompat.getColor(activity, R.color.color_main), activity.getWindow().getStatusBarColor());
    NativeAppModule module = host.getCurrentReactContext().getNativeModule(NativeAppModule.class);
    assertEquals("NativeAppModule", module.getName());
    assertEquals("RCTRippleBackgroundView", host.createViewManager("RCTRippleBackgroundView").getName());
    assertSame(activity, host.getCurrentReactContext().getCurrentActivity());

    controller.destroy();
    assertNull(host.getCurrentReactContext().getCurrentActivity());
  }
}
