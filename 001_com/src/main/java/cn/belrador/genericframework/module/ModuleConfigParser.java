/*
 * Contract for turning a module configuration stream into ModuleInfo records.
 */
package cn.belrador.genericframework.module;

import java.io.InputStream;

public interface ModuleConfigParser {
    ModuleInfo[] parseModules(InputStream inputStream);
}
