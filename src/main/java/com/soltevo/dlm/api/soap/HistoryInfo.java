package com.soltevo.dlm.api.soap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How much history a profile keeps for one operation: a retention class and a count.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HistoryInfo {
    private String operationName;
    private String retentionClass;
    private int count;
}
