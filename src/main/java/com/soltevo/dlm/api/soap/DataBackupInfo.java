package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A request to back up the data files, all of them or only the given tablespaces or files.
 */
@Getter
@Setter
@NoArgsConstructor
public class DataBackupInfo extends BackupModeAndRetentionTypeInfo {
    private String[] backupTablespaceSet;
    private String[] backupFileSet;
    private boolean dataBackupVerify;
}
