/*
 * Builds controller data by reflection. Each id from getControllerIds is loaded as a class name,
 * and that class's ServiceRegistration annotation supplies its message ids. Fragments are always
 * null and the type is always 1.
 */
package cn.belrador.genericframework.module;

import android.text.TextUtils;

import cn.belrador.genericframework.basic.ControllerData;
import cn.belrador.genericframework.basic.ServiceRegistration;

/**
 * Module whose controller messages are read from class annotations.
 */
public abstract class AnnotationModule extends AbstractModuleInfo {

  @Override
  public ControllerData[] getControllers() {
    // A null or empty id array gives null, not an empty controller array.
    String[] resultList = getControllerIds();
    if (resultList == null || resultList.length == 0) {
      return null;
    }

    ControllerData[] controllers = new ControllerData[resultList.length];
    for (int i = 0; i < resultList.length; i++) {
      String id = resultList[i];
      controllers[i] = new ControllerData();
      controllers[i].id = id;
      // This is null when the class can't be loaded or lacks the annotation, but the controller is
      // still added with its id.
      controllers[i].messages = readAnnotationIds(id);
    }

    return controllers;
  }

  /**
   * Get controller ids.
   *
   * @return controller ids.
   */
  public abstract String[] getControllerIds();

  /**
   * Get message ids by class annotation.
   *
   * @param controllerClassName controller class name.
   * @return ids used for annotation registration.
   */
  private String []readAnnotationIds(String controllerClassName) {
    if (TextUtils.isEmpty(controllerClassName)) {
      return null;
    }

    try {
      // Any exception here, such as a class that can't be found, is caught below and gives null.
      Class<?> clazz = Class.forName(controllerClassName);
      if (clazz == null) {
        return null;
      }

      if (clazz.isAnnotationPresent(ServiceRegistration.class)) {
        ServiceRegistration registration = clazz.getAnnotation(ServiceRegistration.class);
        if (registration != null) {
          return registration.value();
        }
      }

      return null;

    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public String[] getFragments() {
    return null;
  }

  @Override
  public int getType() {
    return 1;
  }
}
