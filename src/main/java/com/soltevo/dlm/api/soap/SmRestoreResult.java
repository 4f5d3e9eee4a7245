package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.snapfile.api.restore.RestoreResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of a restore: one result per restored file.
 */
@Getter
@Setter
@NoArgsConstructor
public class SmRestoreResult extends SnapManagerResult {
    private List<RestoreResult> restoreResults;
}
