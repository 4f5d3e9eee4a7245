package com.soltevo.dlm.api.soap;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A profile's backup retention: one policy per retention class.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RetentionInfo {
    private List<RetentionPolicyInfo> retentionPolicyInfos = new ArrayList<RetentionPolicyInfo>();
}
