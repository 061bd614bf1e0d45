/*
 * Combines request handling and the module environment with reset and liveness checks.
 */
package cn.belrador.genericframework.basic;

import cn.belrador.genericframework.module.ModuleEnvironment;

public interface Connection extends RequestHandler, ModuleEnvironment {
    void reset();

    boolean isAlive();
}
