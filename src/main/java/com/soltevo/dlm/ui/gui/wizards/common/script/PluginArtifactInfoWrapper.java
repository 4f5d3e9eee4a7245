package com.soltevo.dlm.ui.gui.wizards.common.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plug-in script chosen for a task list: its name, its path on the server, and the parameters
 * it runs with, in order.
 */
public class PluginArtifactInfoWrapper {

    private final String name;
    private final String path;
    private final List<Map.Entry<String, String>> parameters;

    /**
     * @param name the script's name, or null
     * @param path the script's path
     * @param parameters the parameters' names and values (a value may be null), in order
     */
    public PluginArtifactInfoWrapper(String name, String path, LinkedHashMap<String, String> parameters) {
        this.name = name;
        this.path = path;
        this.parameters = new ArrayList<Map.Entry<String, String>>(parameters.entrySet());
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public String getParameterKey(int index) {
        return parameters.get(index).getKey();
    }

    public String getParameterValue(int index) {
        return parameters.get(index).getValue();
    }
}
