package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The problems found in the plug-in directory; none when it is sound.
 */
@Getter
@Setter
@NoArgsConstructor
public class PluginCheckResult extends SnapManagerResult {
    private List<String> problems;
}
