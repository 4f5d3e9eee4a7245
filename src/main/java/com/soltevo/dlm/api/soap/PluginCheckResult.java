package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The result of checking the plug-in script directory structure.
 */
public class PluginCheckResult extends SnapManagerResult {
}
