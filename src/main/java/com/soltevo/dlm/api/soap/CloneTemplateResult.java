package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * A clone specification template generated from a backup.
 */
public class CloneTemplateResult extends SnapManagerResult {
}
