/*
 * Robolectric tests drive NativeAppModule through the React context that the real app start
 * builds, recording each resolve and reject in RecordingPromise. Each test starts a new
 * MainActivity in startApp and fetches the module registered in the live context. Destroying the
 * controller detaches the activity, which several tests use to reach the rejection paths. Work
 * posted to the main looper runs only when a test idles the Robolectric looper, and that is how
 * the token, restart and delay cases move forward.
 */
package com.peltafen.staxi.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peltafen.staxi.MainActivity;
import com.peltafen.staxi.MainApplication;
import com.peltafen.staxi.Session;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAppModuleTest {
    /** Records what a call resolves or rejects, as the JS side's promise would. */
    static class RecordingPromise implements Promise {
        /**
         * Tells a resolve with a null value apart from no resolve at all.
         */
        boolean resolved;
        Object value;
        Throwable error;

        @Override
        public void resolve(Object value) {
            resolved = true;
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            // Only this overload records an error, so error stays null unless reject is called
            // with a Throwable.
            error = throwable;
        }
    }

    private Application application;
    private ActivityController<MainActivity> controller;
    private NativeAppModule module;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        application = RuntimeEnvironment.getApplication();
        // This is the module instance that NativeAppPackage registered in the live React context,
        // not a new one.
        module = ((MainApplication) application).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(NativeAppModule.class);
    }

    /**
     * Read again on each call, because recreating the activity changes what the React context
     * holds.
     */
    private Activity currentActivity() {
        return ((MainApplication) application).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCurrentActivity();
    }

    @Test
    public void constants() {
        // The token is set before getConstants runs so that TOKEN_KEY can carry it; the other
        // values come from the app's build and package.
        Session.get().setTokenKeyFireBase("token-1");
        Map<String, Object> constants = module.getConstants();
        assertEquals(4, constants.get("VERSION_CODE"));
        assertEquals("1.0.4", constants.get("VERSION_NAME"));
        assertEquals(4, constants.get("LIB_VERSION_CODE"));
        assertEquals("com.peltafen.staxi", constants.get("PACKAGE_NAME"));
        assertEquals("com.peltafen.staxi", constants.get("PACKAGE_ID"));
        assertEquals("token-1", constants.get("TOKEN_KEY"));
        assertEquals("full", constants.get("BUILD_TYPE"));
    }

    @Test
    public void isExistedDatabase() {
        RecordingPromise absent = new RecordingPromise();
        // Before the database is opened no file exists, so the promise resolves false instead of
        // rejecting.
        module.isExistedDatabase("react-taxi.db", absent);
        assertEquals(false, absent.value);

        SQLiteDatabase database = application.openOrCreateDatabase("react-taxi.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE trip (id INTEGER)");
        database.close();
        RecordingPromise present = new RecordingPromise();
        module.isExistedDatabase("react-taxi.db", present);
        assertEquals(true, present.value);

        // Once the activity is detached, the call rejects, and resolved stays false.
        controller.destroy();
        RecordingPromise detached = new RecordingPromise();
        module.isExistedDatabase("react-taxi.db", detached);
        assertFalse(detached.resolved);
        assertNotNull(detached.error);
    }

    @Test
    public void getDeviceInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setImei("356938035643809");
        shadowOf(telephonyManager).setNetworkOperatorName("Viettel");

        // The TelephonyManager shadow keeps READ_PHONE_STATE as a flag of its own.
        shadowOf(telephonyManager).setReadPhoneStatePermission(false);
        // With the flag off, reading the IMEI throws SecurityException, and that exception reaches
        // reject rather than escaping the call.
        RecordingPromise denied = new RecordingPromise();
        module.getDeviceInfo(denied);
        assertFalse(denied.resolved);
        assertTrue(denied.error instanceof SecurityException);

        shadowOf(telephonyManager).setReadPhoneStatePermission(true);
        RecordingPromise promise = new RecordingPromise();
        module.getDeviceInfo(promise);
        WritableNativeMap map = (WritableNativeMap) promise.value;
        assertEquals("356938035643809", map.getString("imei"));
        assertEquals("Viettel", map.getString("networkOperatorName"));
        assertEquals(Build.DEVICE, map.getString("device"));
        assertEquals(Build.VERSION.RELEASE, map.getString("versionRelease"));
        assertEquals(Build.MODEL, map.getString("model"));
        assertEquals(Build.BRAND, map.getString("brand"));
        assertEquals(Build.MANUFACTURER, map.getString("manufacturer"));
        // The expected 35 ties this check to the SDK level that Robolectric runs the test at.
        assertEquals(35, map.getInt("apiLevel"));
    }

    @Test
    public void tokenKeyFireBaseIsKeptInSession() {
        RecordingPromise first = new RecordingPromise();
        module.getTokenKeyFireBase(first);
        // The token is delivered asynchronously, so the main looper must idle before first.value
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String token = (String) first.value;
        assertFalse(token.isEmpty());

        RecordingPromise second = new RecordingPromise();
        module.getTokenKeyFireBase(second);
        shadowOf(Looper.getMainLooper()).idle();
        // A second call yields the same token as the first.
        assertEquals(token, second.value);

        RecordingPromise session = new RecordingPromise();
        module.getSessionInfo(session);
        // getSessionInfo exposes the same token under the key TokenKey.
        assertEquals(token, ((WritableNativeMap) session.value).getString("TokenKey"));
    }

    @Test
    public void attachModuleToActivity() {
        RecordingPromise attached = new RecordingPromise();
        module.attachModuleToActivity(attached);
        assertEquals(true, attached.value);

        controller.destroy();
        RecordingPromise detached = new RecordingPromise();
        module.attachModuleToActivity(detached);
        assertFalse(detached.resolved);
        assertNotNull(detached.error);
    }

    @Test
    public void checkPermissionsResolvesOnceGranted() {
        MainActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The same one-element array is used for the request and for granting it in the shadow
        // application.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        RecordingPromise granted = new RecordingPromise();
        module.checkPermissions(JavaOnlyArray.of((Object[]) location), granted);
        // The permission is not granted yet, so the module requests it and leaves the promise
        // pending.
        assertFalse(granted.resolved);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(application).grantPermissions(location);
        // Forwarding through the activity reaches PermissionsManager, which finds nothing missing,
        // calls finish() and so resolves true.
        activity.onRequestPermissionsResult(request.requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, granted.value);

        String[] camera = {Manifest.permission.CAMERA};
        RecordingPromise afterSettings = new RecordingPromise();
        module.checkPermissions(JavaOnlyArray.of((Object[]) camera), afterSettings);
        request = shadowActivity.getLastRequestedPermission();
        // A denial makes PermissionsManager open the app details settings screen with
        // startActivityForResult.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // While the user is in settings, the promise stays pending.
        assertFalse(afterSettings.resolved);
        shadowOf(application).grantPermissions(camera);
        // Returning from settings with CAMERA now granted makes checkPermission succeed, and
        // finish() resolves the pending promise.
        activity.onActivityResult(settings.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(true, afterSettings.value);

        RecordingPromise atOnce = new RecordingPromise();
        // CAMERA is already granted, so the promise resolves at once with no request.
        module.checkPermissions(JavaOnlyArray.of((Object[]) camera), atOnce);
        assertEquals(true, atOnce.value);

        // A finish() with no pending promise restarts the activity.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // recreate() completes only when the main looper idles; after that, the React context
        // holds a new activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, currentActivity());
    }

    @Test
    public void setLocale() {
        // Argument 1 is expected to give English and 0 Vietnamese, visible in the activity's own
        // resource configuration.
        module.setLocale(1);
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        module.setLocale(0);
        assertEquals("vi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void isEnableNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network info makes the module resolve true.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RecordingPromise connected = new RecordingPromise();
        module.isEnableNetwork(connected);
        assertEquals(true, connected.value);

        // With no active network info, the result is false rather than an error.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        RecordingPromise none = new RecordingPromise();
        module.isEnableNetwork(none);
        assertEquals(false, none.value);
    }

    @Test
    public void isCheckGoogleServiceWithoutPlayServices() {
        RecordingPromise promise = new RecordingPromise();
        // Under Robolectric, without Play services, the expected result is still true.
        module.isCheckGoogleService(promise);
        assertEquals(true, promise.value);
    }

    @Test
    public void postDelayAndCancel() {
        RecordingPromise delayed = new RecordingPromise();
        module.postDelay(500, delayed);
        // Idling 499 ms stops short of the 500 ms delay, and the next 1 ms reaches it exactly, so
        // the promise resolves at the delay and not earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(delayed.resolved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(true, delayed.value);

        RecordingPromise cancelled = new RecordingPromise();
        module.postDelay(500, cancelled);
        RecordingPromise cancel = new RecordingPromise();
        // Resolves true and drops the pending delayed resolve, so a full second later the earlier
        // promise has no value.
        module.removeCallbacksAndMessages(cancel);
        assertEquals(true, cancel.value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cancelled.resolved);
        assertNull(cancelled.value);
    }
}
