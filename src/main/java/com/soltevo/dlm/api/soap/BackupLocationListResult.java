package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The secondary storage locations of one backup.
 */
public class BackupLocationListResult extends SnapManagerResult {
}
