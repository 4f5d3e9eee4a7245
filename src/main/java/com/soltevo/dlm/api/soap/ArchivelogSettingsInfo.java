package com.soltevo.dlm.api.soap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The settings of a profile whose archive logs are backed up separately: their retention, their
 * protection dataset and whether they go with online backups.
 */
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogSettingsInfo {
    private ArchivelogRetentionDurationInfo archivelogRetentionDurationInfo;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean includeWithOnlineBackups;
    private boolean notIncludeWithOnlineBackups;
    private boolean removeArchivelogsDataset;
    private DatasetInfo logsDatasetInfo;

    public boolean getIsIncludeWithOnlineBackups() {
        return includeWithOnlineBackups;
    }

    public void setIsIncludeWithOnlineBackups(boolean includeWithOnlineBackups) {
        this.includeWithOnlineBackups = includeWithOnlineBackups;
    }
}
