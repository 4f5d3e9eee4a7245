/*
 * Answers historyShow with one HistoryInfo per operation, alongside the common error fields.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A profile's operation history settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class HistoryShowResult extends SnapManagerResult {
    private List<HistoryInfo> historyInfos;
}
