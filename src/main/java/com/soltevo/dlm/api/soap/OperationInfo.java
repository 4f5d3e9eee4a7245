package com.soltevo.dlm.api.soap;

import java.util.Date;

import com.soltevo.dlm.api.soap.common.OperationId;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An operation recorded in the repository: its kind, label, outcome and where and when it ran.
 */
@Getter
@Setter
@NoArgsConstructor
public class OperationInfo {
    private OperationId operationId;
    private String profileName;
    private String operationType;
    private String label;
    private String comment;
    private String status;
    private Date startDate;
    private Date endDate;
    private String hostName;
}
