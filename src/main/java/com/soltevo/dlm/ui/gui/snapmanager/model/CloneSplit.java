package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;

/**
 * A split of a clone off its backup's storage.
 */
public class CloneSplit extends Operation {

    public CloneSplit(CloneSplitOperationCycle cycle, com.soltevo.dlm.repository.common.Repository repository) {
        super(cycle, repository);
    }
}
