/*
 * Wraps the server's version string in the common service result, so a version query also carries
 * an error code, log messages and an operation id.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The server's version.
 */
@Getter
@Setter
@NoArgsConstructor
public class VersionResult extends SnapManagerResult {
    private String version;

    /**
     * The base fields go to SnapManagerResult first, and the version is stored as given.
     */
    public VersionResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId, String version) {
        super(errorCode, errorString, logMessages, operationId);
        this.version = version;
    }
}
