package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The artifacts an operation left behind.
 */
public class GetArtifactsResult extends SnapManagerResult {
}
