package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The diagnostic dump of an operation.
 */
public class DumpResult extends SnapManagerResult {
}
