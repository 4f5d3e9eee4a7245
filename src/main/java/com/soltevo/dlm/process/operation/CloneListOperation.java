/*
 * Lists a profile's clones, newest first, one page per call. The first call runs the query,
 * converts every clone to a CloneInfo, and keeps an iterator over them in a field. Later calls on
 * the same instance go on from where the last page stopped, and moreResults stays true while the
 * iterator has elements left.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.api.soap.CloneListResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Lists a profile's clones, newest first, page by page.
 */
public class CloneListOperation extends ListOperation<CloneListResult> {

    /**
     * Null until the first execution. After that it holds the position between pages.
     */
    private Iterator<CloneInfo> clones;

    public CloneListOperation(SnapManagerSession snapManagerSession, String profileName, int maxElementsToReturn) {
        super(snapManagerSession, maxElementsToReturn, profileName);
    }

    @Override
    protected CloneListResult doExecute() {
        if (clones == null) {
            List<CloneInfo> all = new ArrayList<CloneInfo>();
            // type(c) = :clone keeps only rows whose exact class is CloneOperationCycle, so
            // subclass records are left out. startDate desc puts the newest clone first.
            for (CloneOperationCycle clone : getRepository().getSession().createQuery("from CloneOperationCycle c where type(c) = :clone"
                    + " and c.inputProfileVersion.forProfile = :profile order by c.startDate desc", CloneOperationCycle.class).setParameter(
                            "clone", CloneOperationCycle.class).setParameter("profile", getProfile()).list()) {
                all.add(CloneShowOperation.createCloneInfo(clone));
            }
            clones = all.iterator();
        }
        CloneListResult result = new CloneListResult();
        result.setOperationId(getOperationId());
        result.setClones(nextPage(clones));
        // With no clones, the page is empty and moreResults is false on the first call.
        result.setMoreResults(clones.hasNext());
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_LIST_OPERATION_NAME);
    }
}
