// Stand-in for React Native's Promise: the host that loads this code can't run on a desktop JVM.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
