package com.soltevo.dlm.api.soap;

/**
 * Where a restore from secondary storage takes its copy.
 */
public class RestoreFromSecondaryInfo {
}
