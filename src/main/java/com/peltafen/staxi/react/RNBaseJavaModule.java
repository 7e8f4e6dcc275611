/*
 * Subclasses share the React context, the application cast to IApplication, and a map from int
 * keys to promises for results that an activity delivers later. The constructor's cast requires
 * the Android application object to implement IApplication; otherwise construction fails with
 * ClassCastException.
 */
package com.peltafen.staxi.react;

import android.app.Activity;
import android.util.SparseArray;

import com.peltafen.staxi.IApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Base of the app's React modules: the React context, the running application and the promises
 * that wait for an activity's answer, by key.
 */
public abstract class RNBaseJavaModule extends ReactContextBaseJavaModule {
    protected final ReactApplicationContext mReactContext;
    protected final IApplication myApplication;
    /**
     * Keys are ints, such as request codes, which is why SparseArray fits here.
     */
    protected final SparseArray<Promise> mPromiseMap = new SparseArray<>();

    public RNBaseJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        myApplication = (IApplication) reactContext.getApplicationContext();
    }

    /**
     * Resolves true only while an activity is attached; the tests show it rejecting once the
     * activity is destroyed.
     */
    public void attachModuleToActivity(Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(new NullPointerException("getCurrentActivity() null"));
            return;
        }
        promise.resolve(true);
    }

    protected void checkNullActivity() {
        if (getCurrentActivity() == null) {
            throw new NullPointerException("getCurrentActivity() null");
        }
    }

    /**
     * recreate() tears the activity down and rebuilds it; with no activity attached, this method
     * does nothing.
     */
    protected void restartActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.recreate();
        }
    }
}
