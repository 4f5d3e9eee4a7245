package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * One page of the storage controller list.
 */
public class StorageControllerListResult extends SnapManagerResult {
}
