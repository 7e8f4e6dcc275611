// Stand-in for React Native's WritableMap: the host that loads this code can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface WritableMap {
  void putString(String key, String value);

  void putInt(String key, int value);
}
