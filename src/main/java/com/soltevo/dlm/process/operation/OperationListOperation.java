/*
 * Lists a profile's operation cycles newest first, as OperationInfo records, in pages. The first
 * doExecute queries every cycle of the profile and keeps an iterator over the results in this
 * operation. Each call takes the next page from that iterator and reports whether more remain.
 * info is shared with OperationShowOperation to turn one cycle into the reported form.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.OperationInfo;
import com.soltevo.dlm.api.soap.OperationListResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Lists the operations a profile's repository records of it, newest first, page by page.
 */
public class OperationListOperation extends ListOperation<OperationListResult> {

    /**
     * Filled on the first call and then kept, so later pages continue from the same snapshot
     * rather than querying again.
     */
    private Iterator<OperationInfo> operations;

    public OperationListOperation(SnapManagerSession snapManagerSession, String profileName, int maxElementsToReturn) {
        super(snapManagerSession, maxElementsToReturn, profileName);
    }

    @Override
    protected OperationListResult doExecute() {
        if (operations == null) {
            List<OperationInfo> all = new ArrayList<OperationInfo>();
            for (OperationCycle cycle : getRepository().getSession().createQuery("from OperationCycle c where c.inputProfileVersion.forProfile"
                    + " = :profile order by c.startDate desc", OperationCycle.class).setParameter("profile", getProfile()).list()) {
                all.add(info(cycle, getProfileName()));
            }
            operations = all.iterator();
        }
        List<OperationInfo> page = nextPage(operations);
        OperationListResult result = new OperationListResult();
        result.setOperationId(getOperationId());
        // Checked after the page is taken, so it tells whether another call would return anything.
        result.setMoreResults(operations.hasNext());
        result.setOperations(page);
        return result;
    }

    /**
     * @return the operation a cycle records, its kind the cycle's kind (Backup, Clone, ...)
     */
    static OperationInfo info(OperationCycle cycle, String profileName) {
        OperationInfo info = new OperationInfo();
        info.setOperationId(new OperationId(cycle.getId()));
        info.setProfileName(profileName);
        // Hibernate.getClass unwraps a lazy proxy to the entity's real class, so the kind comes
        // from the subclass name. For example, BackupOperationCycle gives Backup and
        // CloneSplitOperationCycle gives CloneSplit.
        info.setOperationType(org.hibernate.Hibernate.getClass(cycle).getSimpleName().replace("OperationCycle", ""));
        info.setLabel(cycle.getLabel());
        info.setComment(cycle.getComments());
        // A cycle with no status reports a null status instead of failing on name().
        info.setStatus(cycle.getStatus() == null ? null : cycle.getStatus().name());
        info.setStartDate(cycle.getStartDate());
        info.setEndDate(cycle.getEndDate());
        info.setHostName(cycle.getHostRunUpon());
        return info;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_OPERATION_LIST_OPERATION_NAME);
    }
}
