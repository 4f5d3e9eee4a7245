package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The schedule that a create or update stored.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduleResult extends SnapManagerResult {
    private ScheduleStatusInfo schedule;
}
