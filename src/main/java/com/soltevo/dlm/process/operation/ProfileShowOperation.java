/*
 * Returns the settings of the profile named at construction, mapped to the service's ProfileInfo
 * form and stamped with this operation's id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows a profile's settings.
 */
public class ProfileShowOperation extends NonOpCycleOperation<ProfileInfo> {

    public ProfileShowOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    @Override
    public void validate() {
    }

    @Override
    protected ProfileInfo doExecute() {
        ProfileInfo info = ProfileMapper.createProfileInfo(getProfile());
        // Sets the id after mapping, because the mapper builds the info from the profile alone.
        info.setOperationId(getOperationId());
        return info;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_SHOW_OPERATION_NAME);
    }
}
