package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The settings of one profile.
 */
public class ProfileInfo extends SnapManagerResult {
}
