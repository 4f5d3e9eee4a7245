package com.soltevo.dlm.api.soap;

import lombok.NoArgsConstructor;

/**
 * A request to back up the whole database, and whether to verify the backup.
 */
@NoArgsConstructor
public class FullBackupInfo extends BackupModeAndRetentionTypeInfo {
    private boolean fullBackupVerify;

    public boolean getIsFullBackupVerify() {
        return fullBackupVerify;
    }

    public void setIsFullBackupVerify(boolean fullBackupVerify) {
        this.fullBackupVerify = fullBackupVerify;
    }
}
