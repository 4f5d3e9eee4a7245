package com.soltevo.dlm.process.common;

/**
 * What a partial backup names: tablespaces or data files.
 */
public enum PartialScopeType {
    TABLESPACES,
    FILES
}
