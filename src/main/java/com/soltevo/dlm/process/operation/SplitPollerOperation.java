/*
 * doExecute blocks the calling thread and polls the storage job until its state is no longer
 * RUNNING. It then loads the split record by id or label, stamps the status and end date, copies
 * them onto the history entry when one is given and found, and commits once. The job's final state
 * is logged.
 */
package com.soltevo.dlm.process.operation;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Follows a split's storage job until it ends, then ends the split's record and its history entry:
 * SUCCESS when the job split the clone, FAILED when it failed or was stopped.
 */
public class SplitPollerOperation extends NonOpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(SplitPollerOperation.class);
    /**
     * Wait between polls. The loop has no time limit, so it ends only when the job leaves RUNNING
     * or the thread is interrupted.
     */
    private static final long POLL_MILLIS = 500;

    private final String jobId;
    private final String splitLabel;
    private final OperationId splitId;
    /**
     * Optional; when it is null, no history entry is touched.
     */
    private final String cloneSplitOperationHistoryId;

    @Autowired
    private SnapFileService snapFileService;

    public SplitPollerOperation(SnapManagerSession snapManagerSession, String cloneProfileName, String jobId, String splitLabel,
            OperationId splitId, String cloneSplitOperationHistoryId) {
        super(snapManagerSession, cloneProfileName);
        this.jobId = jobId;
        this.splitLabel = splitLabel;
        this.splitId = splitId;
        this.cloneSplitOperationHistoryId = cloneSplitOperationHistoryId;
    }

    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        String state;
        try {
            // state keeps the last value read, so after the loop it holds the first state that was
            // not RUNNING.
            while (SnapFileService.SplitJob.RUNNING.equals(state = snapFileService.getSplitJob(jobId).getState())) {
                Thread.sleep(POLL_MILLIS);
            }
        } catch (InterruptedException e) {
            // An interrupt aborts before the record is updated, so the record keeps its earlier
            // status.
            throw new OperationException(e);
        }
        // Any final state other than SUCCESS, including a stopped job, counts as FAILED.
        OperationCycleStatus status = SnapFileService.SplitJob.SUCCESS.equals(state) ? OperationCycleStatus.SUCCESS : OperationCycleStatus.FAILED;
        // The record is looked up only after the job ends, so a wrong label or id surfaces only
        // then.
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, splitId, splitLabel, getProfile(), null);
        split.setStatus(status);
        split.setEndDate(new Date());
        OperationHistory entry = cloneSplitOperationHistoryId == null ? null : getRepository().getSession().get(OperationHistory.class,
                cloneSplitOperationHistoryId);
        if (entry != null) {
            entry.setStatus(status.name());
            // The history entry takes the split's end date, so both show the same time.
            entry.setEndDate(split.getEndDate());
        }
        // One commit covers both the split record and the history entry.
        getRepository().commit();
        logger.info(MsgKey.PROCESS_OPERATION_SPLIT_POLLER_ENDED, jobId, state);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SPLIT_POLLER_OPERATION_NAME);
    }
}
