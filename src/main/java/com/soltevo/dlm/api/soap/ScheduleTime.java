package com.soltevo.dlm.api.soap;

/**
 * When a scheduled job runs.
 */
public class ScheduleTime {
}
