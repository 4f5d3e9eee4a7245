/*
 * Loads the split's record by label or id and takes its progress from
 * SplitOperationStatusOperation.progress. It builds a stage message from the label and status, and
 * attaches the whole text of the split's log file, decoded as UTF-8. All of this is returned in a
 * CloneSplitResult with code 0 and an empty list.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneSplitResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * The result of a split this server no longer follows, from its record and its log.
 */
public class SplitResultOperation extends ShowOperation<CloneSplitResult> {

    @Autowired
    private SnapFileService snapFileService;

    public SplitResultOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel, OperationId splitId) {
        super(snapManagerSession, profileName, splitLabel, splitId);
    }

    @Override
    protected CloneSplitResult doExecute() {
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, id, label, getProfile(), null);
        // The log file is keyed by the split record's id, not by this operation's id.
        File log = getLogFile(split.getId());
        try {
            // An absent log file gives an empty string; a present one is read whole into memory.
            return new CloneSplitResult(0, null, new ArrayList<String>(), new OperationId(split.getId()), SplitOperationStatusOperation
                    .progress(snapFileService, split), split.getStatus().name(), MessageBundle.localizeMessage(
                            MsgKey.PROCESS_OPERATION_SPLIT_RESULT_STAGE, split.getLabel(), split.getStatus()), log.isFile() ? new String(Files
                                    .readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "");
        } catch (IOException e) {
            // A read failure, such as a log file that cannot be opened, is rethrown as
            // OperationException.
            throw new OperationException(e);
        }
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SPLIT_RESULT_OPERATION_NAME);
    }
}
