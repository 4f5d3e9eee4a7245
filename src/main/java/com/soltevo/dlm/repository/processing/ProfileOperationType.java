package com.soltevo.dlm.repository.processing;

/**
 * What a profile operation cycle did.
 */
public enum ProfileOperationType {
    CREATE,
    UPDATE
}
