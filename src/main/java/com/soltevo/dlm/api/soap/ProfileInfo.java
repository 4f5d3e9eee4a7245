package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The settings of one profile.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileInfo extends SnapManagerResult {
    private String profileName;
    private String comment;
    /**
     * The target database, without its password.
     */
    private DatabaseConnectionInfo targetDbInfo;
}
