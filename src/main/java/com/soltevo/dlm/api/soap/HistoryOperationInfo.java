package com.soltevo.dlm.api.soap;

/**
 * The operations whose history a purge removes.
 */
public class HistoryOperationInfo {
}
