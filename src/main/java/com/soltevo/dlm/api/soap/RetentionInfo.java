package com.soltevo.dlm.api.soap;

/**
 * The backup retention policies of a profile, as one value.
 */
public class RetentionInfo {
}
