// Stand-in for React Native's ReactActivity: the host that loads this code can't run on a desktop JVM.
// It hands the running activity to the React context, which returns it as the current activity until
// the activity is destroyed.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  private ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactInstanceManager().onHostDestroy(this);
  }
}
