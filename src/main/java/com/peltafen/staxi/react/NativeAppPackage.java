/*
 * React Native asks this package for its native modules and view managers. Each call builds a new
 * one-element list holding a new instance, so each NativeAppModule is bound to the context passed
 * to that call.
 */
package com.peltafen.staxi.react;

import com.peltafen.staxi.react.view.RippleBackground;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native module and view manager with React Native.
 */
public class NativeAppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new NativeAppModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view manager takes no context, and the tests look it up by the name
        // RCTRippleBackgroundView.
        return Collections.<ViewManager>singletonList(new RippleBackground());
    }
}
