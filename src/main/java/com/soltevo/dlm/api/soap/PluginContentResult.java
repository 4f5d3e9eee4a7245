package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The content of one plug-in script.
 */
public class PluginContentResult extends SnapManagerResult {
}
