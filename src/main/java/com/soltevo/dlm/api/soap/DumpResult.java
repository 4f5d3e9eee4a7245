package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The diagnostics archive written for an operation.
 */
@Getter
@Setter
@NoArgsConstructor
public class DumpResult extends SnapManagerResult {
    private String dumpFilePath;
}
