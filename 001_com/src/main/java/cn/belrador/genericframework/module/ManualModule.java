package cn.belrador.genericframework.module;

import cn.belrador.genericframework.basic.ControllerData;

/**
 * Module whose data is set by hand.
 */
public class ManualModule extends AbstractModuleInfo {

  /**
   * All fields stay null until set; the getters return null then.
   */
  private ControllerData[] controllers = null;

  private String[] messages = null;

  private String moduleId = null;

  /**
   * 获取入口类名。
   *
   * @return 未设置时为null。
   */
  @Override
  public String getEntryClassName() {
    // The module id doubles as the entry class name.
    return moduleId;
  }

  /**
   * 设置模块id，作为入口类名返回。
   *
   * @param entryClassName Module id
   */
  public void setModuleId(String entryClassName) {
    this.moduleId = entryClassName;
  }

  /**
   * Set the controllers.
   *
   * @param controllers controller datas.
   */
  public void setControllers(ControllerData[] controllers) {
    this.controllers = controllers;
  }

  @Override
  public ControllerData[] getControllers() {
    return controllers;
  }

  /**
   * 设置消息id列表。
   *
   * @param messages Message ids.
   */
  public void setMessages(String[] messages) {
    this.messages = messages;
  }

  /**
   * Returns the message ids given to setMessages as the fragments.
   */
  @Override
  public String[] getFragments() {
    return messages;
  }

  @Override
  public int getType() {
    // Type 2 marks a manually set module; AnnotationModule uses 1.
    return 2;
  }
}
