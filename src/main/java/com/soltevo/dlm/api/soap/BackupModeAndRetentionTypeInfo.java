package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.ui.facade.BackupRetentionInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The backup mode (auto, online or offline, one flag set) and the retention class of a backup
 * request.
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupModeAndRetentionTypeInfo {
    private BackupRetentionInfo backupRetentionInfo;
    private boolean auto;
    private boolean online;
    private boolean offline;
}
