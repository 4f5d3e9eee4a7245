package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A started clone split: the storage job, the split label, the clone and the history record of the
 * split.
 */
@Getter
@Setter
@NoArgsConstructor
public class SplitStartResult extends SnapManagerResult {
    private String jobId;
    private String splitLabel;
    private String cloneId;
    private String cloneSplitOperationHistoryId;
}
