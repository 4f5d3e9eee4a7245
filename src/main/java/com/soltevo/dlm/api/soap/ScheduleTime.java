package com.soltevo.dlm.api.soap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * When a daily scheduled job runs: its hour and minute.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleTime {
    private int hour;
    private int minute;
}
