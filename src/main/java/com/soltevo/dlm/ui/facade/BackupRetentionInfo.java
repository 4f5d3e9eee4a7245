package com.soltevo.dlm.ui.facade;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The retention class chosen for a backup, one flag set.
 */
@Data
@NoArgsConstructor
public class BackupRetentionInfo {
    private boolean hourly;
    private boolean daily;
    private boolean weekly;
    private boolean monthly;
}
