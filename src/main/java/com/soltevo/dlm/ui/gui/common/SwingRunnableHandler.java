package com.soltevo.dlm.ui.gui.common;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import foxtrot.Job;
import foxtrot.Task;
import foxtrot.Worker;

/**
 * Runs GUI work on the right thread: jobs and tasks off the event dispatch thread while it keeps
 * the GUI live (foxtrot), runnables on it.
 */
public final class SwingRunnableHandler {

    private SwingRunnableHandler() {}

    /**
     * @return the job's result; run at once when not called on the event dispatch thread
     */
    public static Object runJob(Job job) {
        return EventQueue.isDispatchThread() ? Worker.post(job) : job.run();
    }

    /**
     * @return the task's result
     * @throws Exception what the task threw
     */
    public static Object runTask(Task task) throws Exception {
        return EventQueue.isDispatchThread() ? Worker.post(task) : task.run();
    }

    /**
     * Runs the runnable on the event dispatch thread and waits for it.
     */
    public static void invokeAndWait(Runnable runnable) throws SwingRunnableException {
        try {
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                EventQueue.invokeAndWait(runnable);
            }
        } catch (InvocationTargetException e) {
            throw new SwingRunnableException(e.getCause());
        } catch (InterruptedException | RuntimeException e) {
            throw new SwingRunnableException(e);
        }
    }
}
