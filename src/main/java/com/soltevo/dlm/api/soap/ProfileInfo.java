package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The settings of one profile.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileInfo extends SnapManagerResult {
    private String profileName;
    private String comment;
    /**
     * The target database, without its password.
     */
    private DatabaseConnectionInfo targetDbInfo;
    private String osAccount;
    private String osGroup;
    /**
     * The RMAN connection, without its password, or null.
     */
    private RMANConnectionInfo rmanInfo;
    private RetentionInfo retentionInfo;
    private String snapnamePattern;
    private DatasetInfo datasetInfo;
    private ArchivelogSettingsInfo archivelogSettingsInfo;
    private ProfileNotificationInfo profileNotificationInfo;
    private List<HistoryInfo> historyInfos;
}
