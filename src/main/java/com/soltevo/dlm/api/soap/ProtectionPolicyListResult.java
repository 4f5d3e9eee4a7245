/*
 * Answers listProtectionPolicies with the policy list in the common result shape, each entry a
 * ProtectionPolicyInfo name.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The protection policies available.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProtectionPolicyListResult extends SnapManagerResult {
    private List<ProtectionPolicyInfo> protectionPolicyList;
}
