package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One secondary copy of a backup: its copy id and the node that holds it.
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupLocationInfo {
    private int backupCopyId;
    private String nodeName;
}
