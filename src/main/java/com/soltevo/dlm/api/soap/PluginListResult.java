package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The plug-in scripts available for an operation: their paths in the plug-in directory.
 */
@Getter
@Setter
@NoArgsConstructor
public class PluginListResult extends SnapManagerResult {
    private List<String> plugins;
}
