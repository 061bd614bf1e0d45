/*
 * Int constants for module status: ACTIVE is 1 and INACTIVE is 2.
 */
package cn.belrador.genericframework.module;

public interface ModuleStatus {

  int ACTIVE = 1;

  int INACTIVE = 2;
}
