/*
 * Splits in three steps that run in a fixed order. validate finds the clone and keeps it in the
 * clone field. createOperationCycle uses that field to build the split record in the split field.
 * doExecute starts the storage job and stores its id in that record. The job id is committed at
 * once, because the record outlives this operation. endStatus keeps a started split RUNNING, and
 * ended passes the id of the split's history entry back in the result.
 */
package com.soltevo.dlm.process.operation;

import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.SplitStartResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Starts splitting a clone off its backup's storage: a storage job makes the clone's connected
 * volumes independent, and the split's record runs until SplitPollerOperation sees the job end.
 * The clone must have succeeded and be neither split nor being split; the profile that will be
 * made for the split clone must not exist yet and must name the clone's database.
 */
public class CloneSplitOperation extends OpCycleOperation<SplitStartResult> {

    private static final NALogger logger = NALogger.getLogger(CloneSplitOperation.class);

    /**
     * Must name the clone's SID, which validate compares ignoring case.
     */
    private final DatabaseConnectionInfo targetDbInfo;
    /**
     * Ids of clones with a split in progress, given by the caller and only read here.
     */
    private final HashSet<String> cloneIdsBeingSplit;
    private final String cloneLabel;
    private final OperationId cloneId;
    private final String splitLabel;
    private final String splitComment;
    private final String newProfileName;
    /**
     * Set in validate and read by createOperationCycle and doExecute.
     */
    private CloneOperationCycle clone;
    /**
     * Set in createOperationCycle and read by doExecute and ended.
     */
    private CloneSplitOperationCycle split;

    @Autowired
    private SnapFileService snapFileService;

    public CloneSplitOperation(SnapManagerSession snapManagerSession, DatabaseConnectionInfo targetDbInfo, HashSet<String> cloneIdsBeingSplit,
            String cloneProfileName, String cloneLabel, OperationId cloneId, String splitLabel, String splitComment, String newProfileName) {
        super(snapManagerSession, cloneProfileName);
        this.targetDbInfo = targetDbInfo;
        this.cloneIdsBeingSplit = cloneIdsBeingSplit;
        this.cloneLabel = Utils.isEmpty(cloneLabel) ? null : cloneLabel;
        this.cloneId = Utils.isEmpty(cloneId) ? null : cloneId;
        this.splitLabel = splitLabel;
        this.splitComment = splitComment;
        this.newProfileName = newProfileName;
    }

    @Override
    public void validate() {
        ValidationUtils.validateLabelOrId(cloneLabel, cloneId);
        ValidationUtils.validateNotLabelAndId(cloneLabel, cloneId);
        clone = lookupRequiredOperationCycle(CloneOperationCycle.class, cloneId, cloneLabel, getProfile(), null);
        // Only a clone whose record ended SUCCESS qualifies. For example, a FAILED or RUNNING
        // clone, one with its id in cloneIdsBeingSplit, or one already split is refused.
        if (clone.getStatus() != OperationCycleStatus.SUCCESS || cloneIdsBeingSplit.contains(
                clone.getId()) || clone.isSplit()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_CLONE_NOT_USABLE, clone.getLabel(), clone.getId(),
                    clone.getStatus()));
        }
        // A non-null answer from queryProfile means the name is taken.
        if (getRepositoryManager().queryProfile(newProfileName) != null) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_PROFILE_EXISTS, newProfileName));
        }
        String sid = clone.getDatabaseInstanceContainer().getName();
        // For example, clone SID ORCL matches a target SID of orcl. A null targetDbInfo fails,
        // with null reported as its SID.
        if (targetDbInfo == null || !sid.equalsIgnoreCase(targetDbInfo.getSid())) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_WRONG_DATABASE, sid, targetDbInfo == null ? null
                    : targetDbInfo.getSid()));
        }
    }

    @Override
    protected OperationCycle createOperationCycle() {
        split = getRepositoryFactory().processingFactory.newCloneSplitOperationCycleInstance(getStartDate(), 320,
                OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(), SmoVersionInfo.CURRENT_VERSION.toString());
        split.setLabel(splitLabel);
        split.setComments(splitComment);
        // The split record carries both the clone it splits and the backup that clone came from.
        split.setSplitClone(clone);
        split.setClonedFrom(clone.getClonedFrom());
        return split;
    }

    @Override
    protected SplitStartResult doExecute() {
        // The commit stores the job id right away, while the record stays RUNNING after this
        // operation ends.
        split.setJobId(snapFileService.startSplit(clone.getConnection().getTypedArtifact()));
        getRepository().commit();
        logger.info(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_STARTED, clone.getLabel(), split.getJobId());
        SplitStartResult result = new SplitStartResult();
        result.setOperationId(getOperationId());
        result.setJobId(split.getJobId());
        result.setSplitLabel(splitLabel);
        result.setCloneId(clone.getId());
        return result;
    }

    /**
     * A split that started runs on: its record stays RUNNING.
     */
    @Override
    protected OperationCycleStatus endStatus(SplitStartResult result) {
        // A null result, meaning no split was started, marks the record FAILED.
        return result == null ? OperationCycleStatus.FAILED : OperationCycleStatus.RUNNING;
    }

    /**
     * Hands on the id of the split's history entry, which the poller ends.
     */
    @Override
    protected void ended(SplitStartResult result) {
        super.ended(result);
        // Matches history entries by the split record's id. If several match, the last one listed
        // is kept, and if none match, the field stays unset.
        if (result != null) {
            getRepository().getSession().createQuery("from OperationHistory h where h.operationId = :id", OperationHistory.class)
                    .setParameter("id", split.getId()).list().forEach(entry -> result.setCloneSplitOperationHistoryId(entry.getId()));
        }
    }

    @Override
    protected String getHistoryOperationName() {
        // Read from the configuration property history.enable.clone-split. It is null if that
        // property is not set.
        return ConfigManager.getConfigManager().getProperties().getProperty("history.enable.clone-split");
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_OPERATION_NAME);
    }
}
