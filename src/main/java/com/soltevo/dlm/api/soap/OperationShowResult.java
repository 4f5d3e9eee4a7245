/*
 * Answers operationShow with one OperationInfo, next to the inherited error fields.
 */
package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One operation of a profile.
 */
@Getter
@Setter
@NoArgsConstructor
public class OperationShowResult extends SnapManagerResult {
    private OperationInfo operation;
}
