package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The plug-in scripts available for an operation.
 */
public class PluginListResult extends SnapManagerResult {
}
