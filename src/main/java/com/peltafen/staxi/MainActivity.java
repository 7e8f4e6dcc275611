/*
 * Hosts the React Native screen named "AppKH" and paints the status bar with the main color when
 * it is created. It also relays activity results and runtime-permission results to a
 * PermissionsManager. NativeAppModule.checkPermissions hands that manager over through attach().
 * Until then, both callbacks reach only the superclass.
 */
package com.peltafen.staxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltafen.staxi.react.Permissions.PermissionListener;
import com.peltafen.staxi.react.Permissions.PermissionsManager;
import com.peltafen.staxi.utils.SupportVersion;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionListener {
  /**
   * Set by attach(). It stays null until a permission check has run, which is why each forwarding
   * callback tests it first.
   */
  private PermissionsManager permissionsManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarColor(ContextCompat.getColor(this,R.color.color_main));
  }

  @Override
  public void attach(PermissionsManager permissionsManager) {
    this.permissionsManager = permissionsManager;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionsManager != null) {
          permissionsManager.onActivityResult(requestCode, resultCode, data);
        }
  }


  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  public String getMainComponentName() {
    return "AppKH";
  }

  /**
   * Takes a resolved color int, not a resource id. When SupportVersion.lollipop() is false the
   * call does nothing.
   */
  public void setStatusBarColor(int color) {
    if (SupportVersion.lollipop()) {
      // clear FLAG_TRANSLUCENT_STATUS flag:
      Window window = getWindow();

      // The window has to draw system bar backgrounds and must not be translucent, or
      // setStatusBarColor shows no effect.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(color);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissionsManager != null) {
      permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

}
