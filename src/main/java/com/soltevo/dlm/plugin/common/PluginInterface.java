package com.soltevo.dlm.plugin.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.soltevo.dlm.utilities.ConfigManager;

/**
 * The plug-in scripts that operations run: the directory plugins in the configuration directory
 * holds a directory per operation and sub-operation, each with the kinds pre, post and policy.
 */
public final class PluginInterface {

    public static final String OPERATION_BACKUP = "backup";
    public static final String SUB_OPERATION_CREATE = "create";
    public static final String TYPE_PRE = "pre";
    public static final String TYPE_POST = "post";
    public static final String TYPE_POLICY = "policy";

    private PluginInterface() {}

    public static File getPluginDirectory() {
        return new File(ConfigManager.getConfigDirectory(), "plugins");
    }

    /**
     * @return the scripts of the operation and sub-operation, as paths in the plug-in directory
     */
    public static List<String> listPlugins(String operation, String subOperation) {
        Path root = getPluginDirectory().toPath();
        Path directory = root.resolve(operation).resolve(subOperation);
        if (!Files.isDirectory(directory)) {
            return new java.util.ArrayList<String>();
        }
        try (Stream<Path> scripts = Files.walk(directory)) {
            return scripts.filter(Files::isRegularFile).map(script -> root.relativize(script).toString()).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
