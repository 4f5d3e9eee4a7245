package com.soltevo.dlm.ui.gui.wizards.common;

import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;

/**
 * The pre and post tasks a wizard's operation runs with.
 */
public class SpecificationModel {

    private TaskSpecificationWrapper wrapper = new TaskSpecificationWrapper();

    public TaskSpecificationWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(TaskSpecificationWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
