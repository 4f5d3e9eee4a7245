package com.soltevo.dlm.process.common;

/**
 * A part of an operation's work in a class of its own, autowired like the operations.
 */
public class OperationDelegate {

    public OperationDelegate() {
    }
}
