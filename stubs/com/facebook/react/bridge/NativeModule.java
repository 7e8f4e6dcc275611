// Stand-in for React Native's NativeModule: the host that loads this code can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
