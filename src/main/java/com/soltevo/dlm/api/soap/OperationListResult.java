package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * One page of a profile's operation records.
 */
public class OperationListResult extends SnapManagerResult {
}
