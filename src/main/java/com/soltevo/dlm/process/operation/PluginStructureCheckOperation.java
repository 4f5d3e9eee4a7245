/*
 * Checks the layout of the plug-in directory and returns every problem found as a localized
 * message, rather than failing on the first. doExecute reports a missing root, or walks it with
 * check, which recurses by depth. At levels 0 to 2 entries must be directories, and at level 2
 * their names must be the pre, post or policy types. At level 3 entries must be readable files,
 * owned by the given user when one is given.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.PluginCheckResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Checks the plug-in directory: a directory per operation and sub-operation, each holding the
 * kinds pre, post and policy as directories of scripts; each script a readable file that belongs
 * to the given user (any user when none is given).
 */
public class PluginStructureCheckOperation extends NonOpCycleOperation<PluginCheckResult> {

    /**
     * The only names accepted at the third directory level.
     */
    private static final List<String> TYPES = Arrays.asList(PluginInterface.TYPE_PRE, PluginInterface.TYPE_POST,
            PluginInterface.TYPE_POLICY);

    private final String user;

    public PluginStructureCheckOperation(SnapManagerSession snapManagerSession, String user) {
        super(snapManagerSession, null);
        this.user = user;
    }

    /**
     * Nothing to validate: the user may be empty, and then ownership is not checked.
     */
    @Override
    public void validate() {
    }

    @Override
    protected PluginCheckResult doExecute() {
        List<String> problems = new ArrayList<String>();
        File root = PluginInterface.getPluginDirectory();
        if (!root.isDirectory()) {
            problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_MISSING_DIRECTORY, root));
        } else {
            check(root, 0, problems);
        }
        PluginCheckResult result = new PluginCheckResult();
        result.setOperationId(getOperationId());
        result.setProblems(problems);
        return result;
    }

    private void check(File directory, int depth, List<String> problems) {
        File[] entries = directory.listFiles();
        // Sorting makes the problems come out in a stable path order.
        Arrays.sort(entries);
        for (File entry : entries) {
            // The branch order matters. The directory test comes first, so a file at the type
            // level is reported as not a directory rather than as an unknown type. An unknown type
            // directory is reported and not descended into.
            if (depth < 3 && !entry.isDirectory()) {
                problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_NOT_DIRECTORY, entry));
            } else if (depth == 2 && !TYPES.contains(entry.getName())) {
                problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_UNKNOWN_TYPE, entry));
            } else if (depth < 3) {
                check(entry, depth + 1, problems);
            } else if (!entry.isFile() || !entry.canRead()) {
                problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_NOT_SCRIPT, entry));
            } else if (!Utils.isEmpty(user)) {
                String owner = owner(entry);
                if (!user.equals(owner)) {
                    problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_WRONG_OWNER, entry, owner, user));
                }
            }
        }
    }

    /**
     * An I/O error reading an owner ends the whole check with an OperationException, and the
     * problems gathered so far are not returned.
     */
    private static String owner(File file) {
        try {
            return Files.getOwner(file.toPath()).getName();
        } catch (IOException e) {
            throw new OperationException(e);
        }
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PLUGIN_CHECK_OPERATION_NAME);
    }
}
