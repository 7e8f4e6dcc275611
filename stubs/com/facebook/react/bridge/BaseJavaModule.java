// Stand-in for React Native's BaseJavaModule: the host that loads this code can't run on a desktop JVM.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class BaseJavaModule implements NativeModule {
  @Nullable
  public Map<String, Object> getConstants() {
    return null;
  }
}
