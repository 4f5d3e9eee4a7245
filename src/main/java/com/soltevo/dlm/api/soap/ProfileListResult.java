package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * One page of the profile list.
 */
public class ProfileListResult extends SnapManagerResult {
}
