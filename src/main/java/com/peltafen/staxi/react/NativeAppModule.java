/*
 * Native bridge module registered as "NativeAppModule". It gives JavaScript build constants,
 * device and session details, network and Play-services checks, locale switching, a Firebase token
 * fetch, runtime-permission requests and a cancellable delay. Permission requests that cannot
 * finish at once park their Promise in mPromiseMap under CHECK_PERMISSION_KEY until the manager's
 * finish callback settles it. MainActivity forwards the system results to that manager. The
 * Firebase token is cached in Session, which getConstants and getSessionInfo read.
 */
package com.peltafen.staxi.react;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.peltafen.staxi.Session;
import com.peltafen.staxi.react.Permissions.PermissionListener;
import com.peltafen.staxi.react.Permissions.PermissionsManager;
import com.peltafen.staxi.utils.LogFile;
import com.peltafen.staxi.utils.SupportVersion;
import com.peltafen.staxi.utils.UiUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public class NativeAppModule extends RNBaseJavaModule {
    /**
     * A single key means a newer pending permission request replaces the Promise stored by an
     * earlier one.
     */
    private static final int CHECK_PERMISSION_KEY = 1;
    /**
     * Handler of the most recent postDelay call, cleared when its callback runs or by
     * removeCallbacksAndMessages.
     */
    private Handler handler;
    public NativeAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NativeAppModule";
    }

    /**
     * TOKEN_KEY is whatever Session holds when this runs, so it reflects only a token already
     * stored by getTokenKeyFireBase. PACKAGE_NAME and PACKAGE_ID carry the same value.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("VERSION_CODE", myApplication.getVersionCode());
        constants.put("VERSION_NAME", myApplication.getVersionName());
        constants.put("LIB_VERSION_CODE", myApplication.getLibVersionCode());
        constants.put("PACKAGE_NAME", mReactContext.getPackageName());
        constants.put("PACKAGE_ID", mReactContext.getPackageName());
        constants.put("TOKEN_KEY", Session.get().getTokenKeyFireBase());
        constants.put("BUILD_TYPE", myApplication.getBuildType());
        return constants;
    }

    /**
     * Resolves whether a database named by path, e.g. "react-taxi.db", exists in the app's
     * database directory. Rejects when there is no current activity or the lookup throws.
     */
    @ReactMethod
    public void isExistedDatabase(String path, Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(new NullPointerException("getCurrentActivity() null"));
            return;
        }
        try {
            promise.resolve(getCurrentActivity().getDatabasePath(path).exists());
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    /**
     * Any exception while gathering fields, such as from the UiUtils lookups, rejects the Promise
     * rather than returning a partial map.
     */
    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        try {
            WritableMap map = new WritableNativeMap();
            String imei = UiUtils.getIMEI(mReactContext);
            map.putString("imei", imei);
            map.putString("device", Build.DEVICE);
            map.putString("versionRelease", Build.VERSION.RELEASE);
            map.putString("model", Build.MODEL);
            map.putString("brand", Build.BRAND);
            map.putString("networkOperatorName", UiUtils.getNetworkOperatorName(mReactContext));
            map.putInt("apiLevel", Build.VERSION.SDK_INT);
            map.putString("manufacturer", Build.MANUFACTURER);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getSessionInfo(Promise promise) {
        try {
            WritableMap map = new WritableNativeMap();
            map.putString("TokenKey", Session.get().getTokenKeyFireBase());
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    @ReactMethod
    public void attachModuleToActivity(final Promise promise) {
        super.attachModuleToActivity(promise);
    }

    /**
     * When SupportVersion.marshmallow() is false, no runtime request is made and the Promise
     * resolves true at once.
     */
    @ReactMethod
    public void checkPermissions(final ReadableArray permissions, final Promise promise) {
        checkNullActivity();
        if (SupportVersion.marshmallow()) {
            PermissionsManager permissionsManager = new PermissionsManager(getCurrentActivity(), new PermissionsManager.PermissionsCheckerCallback() {
                @Override
                public String[] getRequiredPermissions() {
                    // The extra capacity leaves room for the storage permission added when
                    // isDebug() is true.
                    List<String> permissionArray = new ArrayList<>(permissions.size() + 1);
                    for (int i = 0; i < permissions.size(); i++) {
                        permissionArray.add(permissions.getString(i));
                    }
                    if (myApplication.isDebug()) {
                        permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    return permissionArray.toArray(new String[0]);
                }

                // If no Promise is stored, the activity is restarted. Otherwise logging is told
                // permission is granted, the Promise resolves true and its entry is removed from
                // the map.
                @Override
                public void finish() {
                    Promise promise = mPromiseMap.get(CHECK_PERMISSION_KEY);
                    if (promise == null) {
                        restartActivity();
                        return;
                    }
                    LogFile.setPermission(true);
                    promise.resolve(true);
                    mPromiseMap.remove(CHECK_PERMISSION_KEY);
                }
            });
            // Attaching lets MainActivity forward onRequestPermissionsResult and onActivityResult
            // to this manager.
            if (getCurrentActivity() instanceof PermissionListener) {
                ((PermissionListener) getCurrentActivity()).attach(permissionsManager);
            }
            // If everything is already granted the Promise resolves now; otherwise it waits in
            // mPromiseMap for finish().
            if (permissionsManager.checkPermission()) {
                LogFile.setPermission(true);
                promise.resolve(true);
            } else {
                mPromiseMap.put(CHECK_PERMISSION_KEY, promise);
            }
        } else {
            promise.resolve(true);
        }
    }

    /**
     * Language code 1 loads English, and any other value, e.g. 0 or 2, loads Vietnamese. Does
     * nothing without a current activity.
     */
    @ReactMethod
    public void setLocale(int language) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        String languageToLoad = "vi";
        if (language == 1) {
            languageToLoad = "en";
        }
        Resources resources = activity.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        // Configuration.setLocale exists only from API 17; on older devices the configuration is
        // written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(languageToLoad));
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Resolves false when there is no ConnectivityManager or no active network, and true for a
     * network that is connected or still connecting.
     */
    @ReactMethod
    public void isEnableNetwork(Promise promise) {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mReactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        promise.resolve(isNetworkAvailable);
    }

    /**
     * Resolves the token string on success and stores it in Session. Resolves null when the task
     * fails, has no result, or the instance-id call throws UnsupportedOperationException.
     */
    @ReactMethod
    public void getTokenKeyFireBase(final Promise promise) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        promise.resolve(null);
                        return;
                    }
                    String tokenKeyFirebase = task.getResult().getToken();
                    LogFile.e("tokenKeyFirebase received");
                    Session.get().setTokenKeyFireBase(tokenKeyFirebase);
                    promise.resolve(tokenKeyFirebase);
                }
            });
        } catch (UnsupportedOperationException e) {
            promise.resolve(null);
        }
    }

    /**
     * Only SERVICE_VERSION_UPDATE_REQUIRED yields false. Other failure codes are logged but still
     * resolve true.
     */
    @ReactMethod
    public void isCheckGoogleService(Promise promise) {
        boolean isCheck = true;
        int value = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mReactContext);
        if (value != ConnectionResult.SUCCESS) {
            LogFile.e("isCheckGoogleService = " + value);
            if (value == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                isCheck = false;
            }
        }
        promise.resolve(isCheck);
    }

    /**
     * new Handler() binds to the calling thread's looper, and the Promise resolves true after
     * timeDelay milliseconds. Each call replaces the handler field, so removeCallbacksAndMessages
     * reaches only the latest call's handler.
     */
    @ReactMethod
    public void postDelay(int timeDelay, Promise promise) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler = null;
                promise.resolve(true);
            }
        }, timeDelay);
    }

    /**
     * Cancels pending callbacks on the stored handler, whose Promises are then never settled.
     * Resolves true even when there is no handler.
     */
    @ReactMethod
    public void removeCallbacksAndMessages(Promise promise) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        promise.resolve(true);
    }
}
