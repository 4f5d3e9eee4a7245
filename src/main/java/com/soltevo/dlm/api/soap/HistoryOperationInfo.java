package com.soltevo.dlm.api.soap;

import java.util.Date;

import com.soltevo.dlm.api.soap.common.OperationId;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One entry of a profile's operation history: the operation, its outcome and its log. As the
 * subject of a purge, its operation name names the operations whose history is purged.
 */
@Getter
@Setter
@NoArgsConstructor
public class HistoryOperationInfo {
    private OperationId operationId;
    private String profileName;
    private String operationName;
    private String label;
    private String status;
    private Date startDate;
    private Date endDate;
    private String hostName;
    private String log;
}
