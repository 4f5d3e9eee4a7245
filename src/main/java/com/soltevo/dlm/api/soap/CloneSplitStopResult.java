package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The result of stopping a clone split.
 */
public class CloneSplitStopResult extends SnapManagerResult {
}
