// Stand-in for React Native's ReadableArray: the host that loads this code can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);
}
