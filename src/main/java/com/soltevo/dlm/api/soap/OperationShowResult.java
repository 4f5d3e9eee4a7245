package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The record of one operation.
 */
public class OperationShowResult extends SnapManagerResult {
}
