package com.soltevo.dlm.api.soap.backint;

/**
 * The answer to an inquire request from an external backup tool.
 */
public class InquireResult {
}
