package cn.belrador.genericframework.module;

import java.util.ArrayList;

/**
 * The module list of a JSON module config: {"modules": [...]}.
 */
public class ModuleConfig {
    private ArrayList<Module> modules;

    public ArrayList<Module> getModules() {
        return modules;
    }

    public void setModules(ArrayList<Module> modules) {
        this.modules = modules;
    }
}
