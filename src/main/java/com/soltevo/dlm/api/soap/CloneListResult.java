package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * One page of a profile's clone list.
 */
public class CloneListResult extends SnapManagerResult {
}
