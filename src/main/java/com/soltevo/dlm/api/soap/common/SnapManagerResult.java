package com.soltevo.dlm.api.soap.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of every service call: error code 0 for success, else an error code and text, the
 * operation's log messages, and the id of the operation that produced it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SnapManagerResult {
    private int errorCode;
    private String errorString;
    private List<String> logMessages;
    private OperationId operationId;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
