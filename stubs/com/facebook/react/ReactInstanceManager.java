// Stand-in for React Native's ReactInstanceManager: the bridge and JS engine are native libraries that
// can't load on a desktop JVM. It creates the React context with each package's native modules and view
// managers, hands them out, and tells the context which activity runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final ReactApplicationContext mReactContext;
  private final Map<String, ViewManager> mViewManagers = new HashMap<>();

  ReactInstanceManager(Context application, List<ReactPackage> packages) {
    mReactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
      for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
        mViewManagers.put(viewManager.getName(), viewManager);
      }
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mReactContext;
  }

  public ViewManager createViewManager(String viewManagerName) {
    return mViewManagers.get(viewManagerName);
  }

  public void onHostResume(Activity activity) {
    mReactContext.setCurrentActivity(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (mReactContext.getCurrentActivity() == activity) {
      mReactContext.setCurrentActivity(null);
    }
  }
}
