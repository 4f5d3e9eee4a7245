package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The id of an operation, equal to the id of the operation cycle it records.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperationId {
    private String rawId;

    /**
     * @return the raw id
     */
    @Override
    public String toString() {
        return rawId;
    }
}
