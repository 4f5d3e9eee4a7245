package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The operation-history settings of a profile.
 */
public class HistoryShowResult extends SnapManagerResult {
}
