package com.soltevo.dlm.server.split;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.soltevo.dlm.server.soap.SMOImpl;

/**
 * The clone splits the server runs: each is a CloneSplitSequenceThread, registered under its clone,
 * split label and split id until it ends.
 */
public class CloneSplitController {

    private final List<Registration> splits = new CopyOnWriteArrayList<Registration>();
    private SMOImpl smo;

    private static final class Registration {
        final String cloneId;
        final String splitLabel;
        final String splitId;
        final CloneSplitSequenceThread thread;

        Registration(String cloneId, String splitLabel, String splitId, CloneSplitSequenceThread thread) {
            this.cloneId = cloneId;
            this.splitLabel = splitLabel;
            this.splitId = splitId;
            this.thread = thread;
        }
    }

    public void setSMOInstance(SMOImpl smo) {
        this.smo = smo;
    }

    public SMOImpl getSMOInstance() {
        return smo;
    }

    public void createCloneSplitOperation(String cloneId, String splitLabel, String splitId, CloneSplitSequenceThread thread) {
        splits.add(new Registration(cloneId, splitLabel, splitId, thread));
    }

    /**
     * Forgets a split that ended.
     */
    void remove(CloneSplitSequenceThread thread) {
        splits.removeIf(split -> split.thread == thread);
    }

    /**
     * @return the ids of the clones being split now
     */
    public HashSet<String> getCloneIdsBeingSplit() {
        HashSet<String> cloneIds = new HashSet<String>();
        splits.forEach(split -> cloneIds.add(split.cloneId));
        return cloneIds;
    }

    public int noOfSplitsRunning() {
        return splits.size();
    }

    public boolean isOkToShutDown() {
        return splits.isEmpty();
    }

    /**
     * @return the split of that label, or null
     */
    public CloneSplitSequenceThread getCloneSplitOperationByLabel(String splitLabel) {
        return splits.stream().filter(split -> splitLabel.equals(split.splitLabel)).map(split -> split.thread).findFirst().orElse(null);
    }

    /**
     * @return the split of that id, or null
     */
    public CloneSplitSequenceThread getCloneSplitOperationByGUID(String splitId) {
        return splits.stream().filter(split -> splitId.equals(split.splitId)).map(split -> split.thread).findFirst().orElse(null);
    }
}
