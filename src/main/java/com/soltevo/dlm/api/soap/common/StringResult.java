/*
 * Generic service result whose payload is a single string, kept alongside the inherited error
 * code, log messages and operation id.
 */
package com.soltevo.dlm.api.soap.common;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A result carrying one text value.
 */
@Getter
@Setter
@NoArgsConstructor
public class StringResult extends SnapManagerResult {
    private String value;

    /**
     * Sets the base fields through SnapManagerResult, then the value.
     */
    public StringResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId, String value) {
        super(errorCode, errorString, logMessages, operationId);
        this.value = value;
    }
}
