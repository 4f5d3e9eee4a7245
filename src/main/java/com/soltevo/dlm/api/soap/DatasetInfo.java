package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The protection dataset of a profile: its name, conformance status and protection policy.
 */
@Getter
@Setter
@NoArgsConstructor
public class DatasetInfo {
    private String datasetName;
    private String conformanceStatus;
    private String protectionPolicyName;
}
