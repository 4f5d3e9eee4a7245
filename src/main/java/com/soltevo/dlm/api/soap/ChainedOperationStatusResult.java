package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The status of an operation and the id of the follow-up operation chained after it, if any.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ChainedOperationStatusResult {
    private OperationStatusResult operationStatusResult;
    private OperationId followupOperationId;
}
