package com.peltafen.staxi;

import com.peltafen.staxi.react.NativeAppModule;
import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in Robolectric (the Android host): MainApplication and the launcher MainActivity
 * from the manifest, then what the JS side takes from the React host on start-up. Run it with the
 * README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactInstanceManager host = ((MainApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager();
    NativeAppModule module = host.getCurrentReactContext().getNativeModule(NativeAppModule.class);
    System.out.println("main component: " + activity.getMainComponentName());
    System.out.println("native module: " + module.getName());
    System.out.println("view manager: " + host.createViewManager("RCTRippleBackgroundView").getName());
    System.out.println("constants: " + module.getConstants());
  }
}
