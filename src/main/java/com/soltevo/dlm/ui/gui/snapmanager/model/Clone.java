package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.dlm.repository.processing.CloneOperationCycle;

/**
 * A clone made from a backup of a profile.
 */
public class Clone extends Operation {

    public Clone(CloneOperationCycle cycle, com.soltevo.dlm.repository.common.Repository repository) {
        super(cycle, repository);
    }
}
