/*
 * Follows one storage split on its own thread and, when the split succeeds, creates the new
 * profile and chains it to the clone. The caller's session is read from CallContext when the
 * object is built and is set again on the thread at the start of run. While threadState is 0, run
 * asks the service for the split status every POLL_MILLIS. At 1 it sleeps without asking, and at 2
 * it leaves the loop and reports STOPPED. Each step's messages are appended to overallLogMessage,
 * stage records the last step reached, and run removes the thread from its controller when it
 * ends.
 */
package com.soltevo.dlm.server.split;

import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.CloneSplitStopResult;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.api.soap.SplitStatusResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.server.CallContext;
import com.soltevo.dlm.server.soap.SMOImpl;

/**
 * Runs one clone split to its end through the service, for the client that started it: follows the
 * storage split until it ends (or is stopped), then creates the new profile for the split clone and
 * chains it to the clone. Its stage, status and collected log tell how far it got.
 */
public class CloneSplitSequenceThread extends Thread {

    /**
     * Milliseconds between status polls; the loop also sleeps this long on each pass while
     * suspended.
     */
    static final long POLL_MILLIS = 500;

    private final SMOImpl smo;
    private final CloneSplitController controller;
    private final String jobId;
    private final String splitLabel;
    private final OperationId splitId;
    private final String cloneProfileName;
    private final String cloneLabel;
    private final OperationId cloneId;
    private final String newProfileName;
    private final String password;
    private final DatabaseConnectionInfo targetDbInfo;
    private final String osAccount;
    private final String osGroup;
    private final RMANConnectionInfo rmanInfo;
    private final String profileComment;
    private final RetentionInfo retentionInfo;
    private final String snapnamePattern;
    private final DatasetInfo datasetInfo;
    private final ProfileNotificationInfo notificationInfo;
    private final ArchivelogSettingsInfo archivelogSettingsInfo;
    private final HistoryInfo[] historyInfoArray;
    private final SnapManagerSession session;

    /**
     * Volatile, like threadState and statusResult, so the controller's threads see the updates run
     * makes.
     */
    private volatile CloneSplitStage stage = CloneSplitStage.CLONE_SPLIT_NOT_STARTED;
    /**
     * 0 while it runs, 1 while a stop is being tried, 2 once stopped.
     */
    private volatile int threadState;
    /**
     * Holds splitId and RUNNING before the first poll, so a status query made before then reports
     * the split as running.
     */
    private volatile SplitStatusResult statusResult = new SplitStatusResult();

    /**
     * The log of the split's steps.
     */
    public String overallLogMessage = "";

    public CloneSplitSequenceThread(SMOImpl smo, CloneSplitController controller, String jobId, String splitLabel, OperationId splitId,
            String cloneProfileName, String cloneLabel, OperationId cloneId, String newProfileName, String password,
            DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo, String profileComment,
            RetentionInfo retentionInfo, String snapnamePattern, DatasetInfo datasetInfo, ProfileNotificationInfo notificationInfo,
            ArchivelogSettingsInfo archivelogSettingsInfo, RepositoryDescriptor repositoryDescriptor, HistoryInfo[] historyInfoArray) {
        // The thread name carries the split label, so it can be picked out in a thread dump.
        super("clone split " + splitLabel);
        this.smo = smo;
        this.controller = controller;
        this.jobId = jobId;
        this.splitLabel = splitLabel;
        this.splitId = splitId;
        this.cloneProfileName = cloneProfileName;
        this.cloneLabel = cloneLabel;
        this.cloneId = cloneId;
        this.newProfileName = newProfileName;
        this.password = password;
        this.targetDbInfo = targetDbInfo;
        this.osAccount = osAccount;
        this.osGroup = osGroup;
        this.rmanInfo = rmanInfo;
        this.profileComment = profileComment;
        this.retentionInfo = retentionInfo;
        this.snapnamePattern = snapnamePattern;
        this.datasetInfo = datasetInfo;
        this.notificationInfo = notificationInfo;
        this.archivelogSettingsInfo = archivelogSettingsInfo;
        this.historyInfoArray = historyInfoArray;
        // Taken from the thread that builds this object, so construction must happen inside the
        // client's call.
        this.session = CallContext.getSession();
        statusResult.setOperationId(splitId);
        statusResult.setOperationStatus("RUNNING");
    }

    @Override
    public void run() {
        // Every smo call below runs under the client's session; the finally block clears it.
        CallContext.setSession(session);
        try {
            stage = CloneSplitStage.CLONE_SPLIT_IN_PROGRESS;
            // The state is checked on each pass, so a stop is noticed after at most one sleep and
            // one poll.
            while (threadState != 2) {
                if (threadState == 0) {
                    SplitStatusResult status = smo.getSplitOperationStatus(cloneProfileName, splitLabel, splitId);
                    log(status);
                    // The loop ends on a failed call or on any status other than RUNNING, such as
                    // SUCCESS. The last status is kept either way.
                    if (!status.isSuccess() || !"RUNNING".equals(status.getOperationStatus())) {
                        statusResult = status;
                        break;
                    }
                    statusResult = status;
                }
                sleep(POLL_MILLIS);
            }
            if (threadState == 2) {
                stage = CloneSplitStage.CLONE_SPLIT_STOPPED;
                // Changes the status object kept from the last poll, which getStatusResult
                // returns.
                statusResult.setOperationStatus("STOPPED");
                return;
            }
            // Only a successful call that reports SUCCESS goes on to profile creation; for
            // example, a FAILED status sets stage FAILED here.
            if (!statusResult.isSuccess() || !"SUCCESS".equals(statusResult.getOperationStatus())) {
                stage = CloneSplitStage.FAILED;
                return;
            }
            stage = CloneSplitStage.PROFILE_CREATE_IN_PROGRESS;
            // Runs synchronously, so stage stays PROFILE_CREATE_IN_PROGRESS until the profile
            // exists or creation fails.
            SnapManagerResult created = smo.profileCreateSynch(newProfileName, password, targetDbInfo, osAccount, osGroup, rmanInfo,
                    profileComment, retentionInfo, snapnamePattern, datasetInfo, archivelogSettingsInfo, notificationInfo, historyInfoArray);
            if (log(created)) {
                stage = CloneSplitStage.PROFILE_CHAINING_IN_PROGRESS;
                // Links the new profile to the clone and the split, passing the operation id of
                // the profile creation.
                if (log(smo.profileChaining(newProfileName, cloneProfileName, cloneLabel, cloneId, splitLabel, splitId,
                        created.getOperationId()))) {
                    stage = CloneSplitStage.COMPLETED;
                    return;
                }
            }
            // Reached when either profile creation or chaining reported failure; its error string
            // is already in the log.
            stage = CloneSplitStage.FAILED;
        } catch (InterruptedException e) {
            // An interrupt during a sleep ends the split as failed, without STOPPED.
            stage = CloneSplitStage.FAILED;
        } finally {
            // Runs on every exit, including the returns above, so the controller stops listing
            // this thread.
            controller.remove(this);
            CallContext.setSession(null);
        }
    }

    /**
     * @return whether the call succeeded
     */
    private boolean log(SnapManagerResult result) {
        // A null message list adds nothing; each message becomes one line.
        if (result.getLogMessages() != null) {
            result.getLogMessages().forEach(line -> overallLogMessage += line + "\n");
        }
        if (!result.isSuccess()) {
            overallLogMessage += result.getErrorString() + "\n";
        }
        return result.isSuccess();
    }

    public CloneSplitStage getStage() {
        return stage;
    }

    public int getThreadState() {
        return threadState;
    }

    /**
     * Pauses following the storage split while a stop is tried.
     */
    public void suspendThread() {
        // While the state is 1, the loop keeps sleeping but skips polling, so statusResult does
        // not change.
        threadState = 1;
    }

    public void resumeThread() {
        // Polling starts again on the next pass of the loop.
        threadState = 0;
    }

    /**
     * Ends the split after a stop succeeded.
     */
    public void stopThread() {
        // The loop exits at its next check and run reports STOPPED, as long as it is still in the
        // loop.
        threadState = 2;
    }

    public void appendLogs(CloneSplitStopResult stopResult) {
        // Adds the stop attempt's messages, and its error when it failed, to the same log as the
        // split.
        log(stopResult);
    }

    public String getJobId() {
        return jobId;
    }

    public String getNewProfileName() {
        return newProfileName;
    }

    public OperationId getSplitId() {
        return splitId;
    }

    public SplitStatusResult getStatusResult() {
        return statusResult;
    }
}
