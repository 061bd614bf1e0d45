/*
 * Registration data ModuleManager reads for each module: its type, identity, entry class name,
 * controllers and fragment names.
 */
package cn.belrador.genericframework.module;

import cn.belrador.genericframework.basic.ControllerData;

public interface ModuleInfo {
    int getType();

    ModuleIdentity getModuleInfo();

    String getEntryClassName();

    ControllerData[] getControllers();

    String[] getFragments();
}
