package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How long archive log backups are kept: a duration and its class, or one of the unit fields.
 */
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogRetentionDurationInfo {
    private int archivelogRetentionDuration;
    private String archivelogRetentionDurationClass;
    private int hours;
    private int days;
    private int weeks;
    private int months;
}
