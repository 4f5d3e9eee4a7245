/*
 * Answers getPluginContent with the script text as one string, beside the inherited error fields.
 */
package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The content of one plug-in script.
 */
@Getter
@Setter
@NoArgsConstructor
public class PluginContentResult extends SnapManagerResult {
    private String content;
}
