package com.soltevo.dlm.api.soap;

/**
 * How long the operation history is kept.
 */
public class HistoryRetentionInfo {
}
