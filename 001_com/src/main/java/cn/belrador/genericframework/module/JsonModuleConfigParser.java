/*
 * Turns a JSON module configuration into ModuleInfo objects. fastjson parses the bytes into a
 * ModuleConfig, and each listed module becomes a ManualModule carrying its controllers, its
 * fragments and a new ModuleIdentity. Caught failures are printed and turned into a null result.
 */
package cn.belrador.genericframework.module;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JsonModuleConfigParser implements ModuleConfigParser {
    @Override
    public ModuleInfo[] parseModules(InputStream inputStream) {
        try {
            // The buffer is sized from available() and filled by a single read.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return parseModuleBytes(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ModuleInfo[] parseModuleBytes(byte[] bytes) {
        try {
            // A missing modules array leaves list null; the resulting exception is caught below
            // and the method returns null.
            ModuleConfig moduleConfig = JSON.parseObject(bytes, ModuleConfig.class);
            ArrayList<Module> list = moduleConfig.getModules();
            ManualModule[] manualModules = new ManualModule[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ManualModule manualModule = new ManualModule();

                manualModule.setControllers(list.get(i).getControllers());
                // The module's fragment names are stored through setMessages.
                manualModule.setMessages(list.get(i).getFragments());
                // The module's application field becomes its module id, and its id field becomes
                // the ModuleIdentity name used as the map key.
                manualModule.setModuleId(list.get(i).getApplication());
                ModuleIdentity moduleInfo = new ModuleIdentity();
                moduleInfo.setName(list.get(i).getId());
                moduleInfo.setVersion(list.get(i).getVersion());
                moduleInfo.setSignature(list.get(i).getSignature());
                manualModule.setModuleInfo(moduleInfo);
                manualModules[i] = manualModule;
            }
            return manualModules;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<Module> readModuleList(InputStream inputStream) {
        // Returns null when parsing fails or the config has no modules list.
        ArrayList<Module> list = null;
        try {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            ModuleConfig moduleConfig = JSON.parseObject(bytes, ModuleConfig.class);
            list = moduleConfig.getModules();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
