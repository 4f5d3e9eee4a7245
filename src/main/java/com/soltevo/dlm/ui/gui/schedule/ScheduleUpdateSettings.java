package com.soltevo.dlm.ui.gui.schedule;

/**
 * The changes the tabs of a schedule's properties fill in; the one tab there is, the operation
 * tab, only shows the schedule's backup and fills in none.
 */
public class ScheduleUpdateSettings {
}
