/*
 * Pages through the operation history entries of one or more profiles. The first doExecute loads
 * every entry of the target profiles newest first, drops those whose operation name was not asked
 * for, and keeps an iterator in entries. Each call, the first included, takes the next page from
 * that iterator and reports whether more remain. The repository comes from HistoryTarget.locate:
 * the one given, or that of the first profile named.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryListResult;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Lists profiles' operation history entries, of the operations named (all, when none is), newest
 * first, page by page.
 */
public class HistoryListOperation extends ListOperation<HistoryListResult> {

    private final HistoryTarget target;
    private final String[] operationNames;
    /**
     * Null until the first doExecute. Later calls go on from where the previous page ended, so the
     * list is not reread and entries added in between are not seen.
     */
    private Iterator<HistoryOperationInfo> entries;

    public HistoryListOperation(SnapManagerSession snapManagerSession, String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, String[] operationNames, int maxElementsToReturn) {
        super(snapManagerSession, maxElementsToReturn, null);
        this.target = new HistoryTarget(profileNames, allProfiles, repoInfo);
        this.operationNames = operationNames;
    }

    @Override
    protected boolean wantsRepository() {
        return true;
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        return target.locate(getSnapManagerSession());
    }

    @Override
    protected HistoryListResult doExecute() {
        if (entries == null) {
            List<Profile> profiles = target.profiles(getRepositoryManager());
            // A null or empty name array means no filter.
            List<String> names = operationNames == null || operationNames.length == 0 ? null : Arrays.asList(operationNames);
            List<HistoryOperationInfo> all = new ArrayList<HistoryOperationInfo>();
            // The query orders by start date descending, and the name filter runs in Java
            // afterwards, so the kept entries stay newest first.
            for (OperationHistory entry : getRepository().getSession().createQuery("from OperationHistory h where h.forProfile in (:profiles)"
                    + " order by h.startDate desc", OperationHistory.class).setParameterList("profiles", profiles).list()) {
                if (names == null || names.contains(entry.getOperationName())) {
                    // false leaves the log out of list entries.
                    all.add(HistoryTarget.info(entry, false));
                }
            }
            entries = all.iterator();
        }
        List<HistoryOperationInfo> page = nextPage(entries);
        HistoryListResult result = new HistoryListResult();
        result.setOperationId(getOperationId());
        // Read after taking the page. Example: if nextPage takes up to 10 entries, 25 entries give
        // true, true and then false over three calls.
        result.setMoreResults(entries.hasNext());
        result.setHistoryOperations(page);
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_LIST_OPERATION_NAME);
    }
}
