package com.soltevo.dlm.process.common;

import java.util.ArrayList;
import java.util.Date;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.operation.HistoryUtils;
import com.soltevo.dlm.process.operation.NotificationUtils;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * An operation recorded by an operation cycle: the cycle is created when it begins and takes its
 * id; when the work ends the cycle's status becomes SUCCESS or FAILED, the profile's operation
 * history keeps it as the profile's settings say, and the profile's notification is mailed.
 *
 * @param <T> the result
 */
public abstract class OpCycleOperation<T> extends Operation<T> {

    private static final NALogger logger = NALogger.getLogger(OpCycleOperation.class);

    private OperationCycle operationCycle;

    protected OpCycleOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    /**
     * @return the new cycle recording this run, stored
     */
    protected abstract OperationCycle createOperationCycle();

    public OperationCycle getOperationCycle() {
        return operationCycle;
    }

    @Override
    protected void begin() {
        operationCycle = createOperationCycle();
        setOperationId(new OperationId(operationCycle.getId()));
    }

    /**
     * @return the cycle's status once the work ended: SUCCESS with a result, else FAILED
     */
    protected OperationCycleStatus endStatus(T result) {
        return result == null ? OperationCycleStatus.FAILED : OperationCycleStatus.SUCCESS;
    }

    /**
     * Records the outcome in the cycle; after a failure that left the repository's session unusable,
     * through a session of its own.
     */
    @Override
    protected void ended(T result) {
        if (operationCycle == null) {
            return;
        }
        OperationCycleStatus status = endStatus(result);
        try {
            operationCycle.setStatus(status);
            operationCycle.setEndDate(new Date());
            getRepository().commit();
            Profile profile = operationCycle.getInputProfileVersion() == null ? null : operationCycle.getInputProfileVersion().getForProfile();
            if (profile != null) {
                if (getHistoryOperationName() != null) {
                    HistoryUtils.record(getRepository(), profile, operationCycle, getHistoryOperationName(), getLogMessages());
                }
                NotificationUtils.notifyProfile(getRepository(), profile, getName(), operationCycle);
            }
        } catch (RuntimeException e) {
            logger.warn(MsgKey.PROCESS_OPERATION_END_NOT_RECORDED, getName(), operationCycle.getId(), status, e);
            Repository repository = new Repository(getRepository().getRepositoryDescriptor());
            try {
                OperationCycle stored = repository.getSession().get(OperationCycle.class, operationCycle.getId());
                if (stored != null) {
                    stored.setStatus(status);
                    stored.setEndDate(new Date());
                }
            } finally {
                repository.close();
            }
        }
    }

    /**
     * @return a result of success for this operation
     */
    @SuppressWarnings("unchecked")
    protected T constructGoodResult() {
        return (T) new SnapManagerResult(0, null, new ArrayList<String>(), getOperationId());
    }
}
