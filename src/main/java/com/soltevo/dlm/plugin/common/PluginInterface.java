/*
 * Runs and lists the shell scripts kept under the plugins directory of the configuration
 * directory, laid out as <operation>/<sub-operation>/<kind>/<script>. executePolicyPlugins runs
 * every entry of a policy directory, and executePlugins runs one named script per task; both hand
 * each file to run. run starts /bin/sh with the operation's environment plus the task's
 * parameters, logs the exit code and output, and turns a missing script, a non-zero exit or an I/O
 * failure into an OperationException. listPlugins walks one sub-operation's directory and returns
 * its files as sorted paths relative to the plugins directory.
 */
package com.soltevo.dlm.plugin.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.soltevo.common.execution.EnvironmentVariable;
import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.process.common.specs.xmlbeans.ParameterType;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskType;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The plug-in scripts that operations run: the directory plugins in the configuration directory
 * holds a directory per operation and sub-operation, each with the kinds pre, post and policy. A
 * script runs with /bin/sh and the operation's environment; a non-zero exit fails it.
 */
public final class PluginInterface {

    /**
     * The directory levels a script path is built from, joined with the platform separator below
     * the plugins directory.
     */
    public static final String OPERATION_BACKUP = "backup";
    public static final String OPERATION_RESTORE = "restore";
    public static final String OPERATION_CLONE = "clone";
    public static final String SUB_OPERATION_CREATE = "create";
    public static final String TYPE_PRE = "pre";
    public static final String TYPE_POST = "post";
    public static final String TYPE_POLICY = "policy";

    public static final String SM_OPERATION_ID = "SM_OPERATION_ID";
    public static final String SM_PROFILE_NAME = "SM_PROFILE_NAME";
    public static final String SM_SID = "SM_SID";
    public static final String SM_HOST = "SM_HOST";
    public static final String SM_OS_USER = "SM_OS_USER";
    public static final String SM_OS_GROUP = "SM_OS_GROUP";
    public static final String SM_BACKUP_TYPE = "SM_BACKUP_TYPE";
    public static final String SM_BACKUP_LABEL = "SM_BACKUP_LABEL";
    public static final String SM_BACKUP_ID = "SM_BACKUP_ID";
    public static final String SM_BACKUP_RETENTION = "SM_BACKUP_RETENTION";
    public static final String SM_BACKUP_PROFILE = "SM_BACKUP_PROFILE";
    public static final String SM_ALLOW_DATABASE_SHUTDOWN = "SM_ALLOW_DATABASE_SHUTDOWN";
    public static final String SM_BACKUP_SCOPE = "SM_BACKUP_SCOPE";

    private static final NALogger logger = NALogger.getLogger(PluginInterface.class);

    private PluginInterface() {}

    public static File getPluginDirectory() {
        return new File(ConfigManager.getConfigDirectory(), "plugins");
    }

    /**
     * Runs the policy scripts of the operation, each of which may refuse it.
     */
    public static void executePolicyPlugins(String operation, String subOperation, List<EnvironmentVariable> environment) {
        // listFiles returns null when the directory is absent or unreadable, so the loop then runs
        // nothing. Any subdirectory listed here fails the isFile check in run and throws.
        File[] scripts = new File(getPluginDirectory(), operation + File.separator + subOperation + File.separator + TYPE_POLICY).listFiles();
        for (File script : scripts == null ? new File[0] : scripts) {
            run(script, new ArrayList<ParameterType>(), environment);
        }
    }

    /**
     * Runs the tasks, each a script of the kind in the operation's plug-in directory named by the
     * task, with its parameters added to the environment.
     *
     * @throws OperationException when a script is missing or ends with an error
     */
    public static void executePlugins(List<TaskType> tasks, String operation, String subOperation, String type,
            List<EnvironmentVariable> environment) {
        // Tasks run in list order, and the first failure propagates, so later tasks never run.
        for (TaskType task : tasks) {
            run(new File(getPluginDirectory(), operation + File.separator + subOperation + File.separator + type + File.separator
                    + task.getName()), task.getParameterList(), environment);
        }
    }

    private static void run(File script, List<ParameterType> parameters, List<EnvironmentVariable> environment) {
        // The check comes before any process starts, so a missing or non-regular file fails fast
        // with its full path in the message.
        if (!script.isFile()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.SERVER_PLUGIN_NOT_FOUND, script));
        }
        // Merging stderr into stdout lets one read capture both, and the child cannot stall on an
        // unread error pipe.
        ProcessBuilder process = new ProcessBuilder("/bin/sh", script.getAbsolutePath()).redirectErrorStream(true);
        environment.forEach(variable -> process.environment().put(variable.getName(), variable.getValue()));
        // Parameters are put after the environment, so a parameter wins over a variable of the
        // same name. A null value becomes "" because the ProcessBuilder environment map rejects
        // null values.
        parameters.forEach(parameter -> process.environment().put(parameter.getName(), parameter.getValue() == null ? ""
                : parameter.getValue()));
        try {
            Process running = process.start();
            // Reading the output to its end before waitFor keeps a child with much output from
            // blocking on a full pipe.
            String output = new String(running.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int exit = running.waitFor();
            logger.info(MsgKey.PLUGIN_COMMON_SCRIPT_RAN, script.getName(), exit, output);
            // Any non-zero exit, for example 2, fails the operation with the script's name, the
            // exit code and its trimmed output.
            if (exit != 0) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PLUGIN_COMMON_SCRIPT_FAILED, script.getName(), exit, output));
            }
        } catch (IOException | InterruptedException e) {
            // An I/O failure or an interrupt is reported with exit code -1 and the exception's
            // message as the output.
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PLUGIN_COMMON_SCRIPT_FAILED, script.getName(), -1,
                    e.getMessage()), e);
        }
    }

    /**
     * @return the scripts of the operation and sub-operation, as paths in the plug-in directory
     */
    public static List<String> listPlugins(String operation, String subOperation) {
        Path root = getPluginDirectory().toPath();
        Path directory = root.resolve(operation).resolve(subOperation);
        // A missing operation or sub-operation directory yields an empty list rather than an
        // error.
        if (!Files.isDirectory(directory)) {
            return new ArrayList<String>();
        }
        try (Stream<Path> scripts = Files.walk(directory)) {
            // The walk descends through every kind directory, and the stream is closed by
            // try-with-resources. Paths are relative to the plugins root, so for ("backup",
            // "create") an entry looks like backup/create/pre/check.sh, sorted as text.
            return scripts.filter(Files::isRegularFile).map(script -> root.relativize(script).toString()).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
