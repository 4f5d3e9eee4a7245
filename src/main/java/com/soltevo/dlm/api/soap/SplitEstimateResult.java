package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The estimated cost of splitting a clone: the bytes the split copies.
 */
@Getter
@Setter
@NoArgsConstructor
public class SplitEstimateResult extends SnapManagerResult {
    private long estimatedBytes;
}
