package com.soltevo.dlm.api.soap.common;

/**
 * Describes the kind of program a process is.
 */
public class SnapManagerClientDescriptor {

    public enum SnapManagerClientType {
        OPERATION
    }
}
