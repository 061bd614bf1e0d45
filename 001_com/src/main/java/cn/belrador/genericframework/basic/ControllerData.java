package cn.belrador.genericframework.basic;

/**
 * A controller class a module declares, with the message ids it answers.
 */
public class ControllerData {
    public String id;
    public String[] messages;
}
