package com.soltevo.dlm.ui.gui.wizards.clone;

import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;

import lombok.Getter;
import lombok.Setter;

/**
 * The clone specification of the clone wizard: the one loaded from a file, which the
 * specification page starts from, and the one the clone is made with.
 */
@Getter
@Setter
public class CloneSpecificationModel {

    /**
     * Whether the specification was loaded from a file when the clone page was last left.
     */
    private boolean loaded;

    /**
     * The specification loaded from a file; the specification page starts from it while loaded is
     * set.
     */
    private CloneSpecificationWrapper initialCloneSpecification;

    /**
     * The specification the clone is made with, as the specification page took it.
     */
    private CloneSpecificationWrapper wrapper;
}
