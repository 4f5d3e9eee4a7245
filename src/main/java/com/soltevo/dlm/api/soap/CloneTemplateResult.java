package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A clone specification template generated from a backup, as XML.
 */
@Getter
@Setter
@NoArgsConstructor
public class CloneTemplateResult extends SnapManagerResult {
    private String cloneSpecification;
}
