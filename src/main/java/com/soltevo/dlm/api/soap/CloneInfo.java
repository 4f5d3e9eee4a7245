package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The details of one clone.
 */
public class CloneInfo extends SnapManagerResult {
}
