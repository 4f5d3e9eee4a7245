package com.soltevo.dlm.api.soap;

/**
 * How far a restored database is recovered.
 */
public class RecoveryType {
}
