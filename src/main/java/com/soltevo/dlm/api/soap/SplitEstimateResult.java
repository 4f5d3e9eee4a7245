package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The estimated cost of splitting a clone.
 */
public class SplitEstimateResult extends SnapManagerResult {
}
