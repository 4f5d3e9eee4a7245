package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * One page of the operation history.
 */
public class HistoryListResult extends SnapManagerResult {
}
