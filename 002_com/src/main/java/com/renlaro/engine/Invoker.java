package com.renlaro.engine;

import android.support.annotation.Keep;

import com.renlaro.util.Logger;

import java.lang.reflect.Method;
import java.util.Map;

@Keep
public interface Invoker {

  /**
   * Commands are dispatched by name, and each implementation decides what an unknown name returns.
   */
  Object invoke(String method, Map<String, Object> params);

  static void callback(Object invoker, String cmd, Map<String, Object> params) {
    if (invoker == null) {
      return;
    }
    // Use reflection so any object with a matching invoke method can be called
    try {
      Method m = invoker.getClass().getMethod("invoke", String.class, Map.class);
      m.invoke(invoker, cmd, params);
    } catch (Throwable t){
      Logger.error(t);
    }
  }
}
