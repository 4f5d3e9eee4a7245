package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The structure of a profile's target database.
 */
public class DatabaseStructureQueryResult extends SnapManagerResult {
}
