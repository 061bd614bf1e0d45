/*
 * Holds the framework version string; as a constant, it is inlined into callers at compile time.
 */
package cn.belrador.genericframework.basic;

public class FrameworkVersion {
    public static final String VERSION = "2.1.0";
}
