/*
 * Holds the inputs of a history delete (a profile, a set of operation IDs and an error message)
 * and turns them into the delete call. The wizard fills in the profile and operations before the
 * run. getOperationString and doExecuteOperation both read the profile's name and the operations
 * set, so neither may be null when they are called.
 */
package com.soltevo.dlm.ui.gui.wizards.history.delete;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.common.LoggingOperationExecutor;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;

import java.util.Set;

/**
 * HistoryDeleteSettings implements OperationExecutor. 
 *
 */
public class HistoryDeleteSettings extends LoggingOperationExecutor
{

    /**
     * Error text held before the operation starts; this class changes it only through
     * setErrorString.
     */
    private String errorString;

    private Profile profile;
    
    /**
     * Operation IDs whose history is to be deleted; the set itself is handed to the facade.
     */
    private Set<String> operations;
    
    /**
     * Gets the profile
     * @return Profile
     */
    public Profile getProfile() {
        return profile;
    }

    /**
     * Sets the profile
     * @param profile
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Gets the operations
     * @return Set<String>
     */
    public Set<String> getOperations() {
        return operations;
    }

    /**
     * Sets the operations
     * @param operations
     */
    public void setOperations(Set<String> operations) {
        this.operations = operations;
    }

    /**
     * Returns the error message string before the operation is started.
     *
     * @return the error message
     */
    public String getErrorString()
    {
        return errorString;
    }
    
    /**
     * Sets the error message string before the operation is started.
     *
     * @param errorString the error message
     */
    public void setErrorString(String errorString)
    {
        this.errorString = errorString;
    }
    
    /**
     * Return the name of the History Delete operation
     *
     * @return the name
     */
    public String getOperationName()
    {
        return "History Delete";
    }
    
    /* (non-Javadoc)
     * @see com.soltevo.dlm.ui.gui.wizards.common.OperationExecutor#getOperationString()
     */
    public String getOperationString()
    {
        // Produces a one-line description. For example, a profile named p1 gives "Profile Name:
        // p1, Operation IDs: " followed by the set's toString.
        StringBuilder sb = new StringBuilder();
        sb.append("Profile Name: ")
        .append(this.getProfile().getName())
        .append(", Operation IDs: ")
        .append(this.getOperations().toString());
        return sb.toString();
    }

    @Override
    protected SnapManagerResult doExecuteOperation(SMGUIFacade uiFacade, OperationStarter operationStarter) {
        return uiFacade.deleteHistory(operationStarter, this.getProfile().getName(), this.getOperations());
    }
    
}
