package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The layout of a profile's target database.
 */
@Getter
@Setter
@NoArgsConstructor
public class DatabaseStructureQueryResult extends SnapManagerResult {
    private DatabaseInfo databaseInfo;
}
