package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * How a profile's target database maps onto storage.
 */
public class ProfileMapInfo extends SnapManagerResult {
}
