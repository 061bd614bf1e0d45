package cn.belrador.genericframework.exception;

import cn.belrador.genericframework.module.ModuleInfo2;

/**
 * Carries the module being handled when disk space ran out; the field stays null for the other
 * constructors.
 */
public class DiskFullException extends Exception {
    public ModuleInfo2 mModuleInfo;
    public DiskFullException() {
    }
    public DiskFullException(ModuleInfo2 pModuleInfo,String pMessage){
        super(pMessage);
        mModuleInfo = pModuleInfo;
    }
    public DiskFullException(String detailMessage) {
        super(detailMessage);
    }
}
