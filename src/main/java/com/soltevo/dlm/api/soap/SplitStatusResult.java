package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The progress in percent and the status of a clone split.
 */
@Getter
@Setter
@NoArgsConstructor
public class SplitStatusResult extends SnapManagerResult {
    private int progress;
    private String operationStatus;
}
