package com.soltevo.dlm.ui.gui.wizards.common.script;

import com.soltevo.dlm.process.common.specs.xmlbeans.ParameterType;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskType;

/**
 * A task of a task specification as a list shows it: by its name.
 */
public class TaskWrapper {

    private final TaskType task;

    /**
     * @param task the task, read each time, so that the wrapper shows its changes
     */
    public TaskWrapper(TaskType task) {
        this.task = task;
    }

    public String getName() {
        return task.getName();
    }

    /**
     * @return how many parameters the task is run with
     */
    public int parameterCount() {
        return task.sizeOfParameterArray();
    }

    /**
     * @return the task's parameter at the index, in document order
     */
    public ParameterType getParameter(int index) {
        return task.getParameterArray(index);
    }

    /**
     * @return the task's name, the text the list shows
     */
    @Override
    public String toString() {
        return getName();
    }
}
