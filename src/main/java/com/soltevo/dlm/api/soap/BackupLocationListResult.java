package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The copies of a backup on secondary storage.
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupLocationListResult extends SnapManagerResult {
    private List<BackupLocationInfo> backupLocations;
}
