/*
 * Holds the backup settings saved with a schedule and returned inside ScheduleStatusInfo. It is a
 * plain bean with Lombok getters, setters and a no-args constructor, and has no logic of its own.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The backup settings a schedule runs with.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduledBackupCreateOperation {
    private boolean full;
    private String comment;
    private String backupMode;
    private String backupRetentionClass;
    private boolean verify;
    private boolean force;
    private boolean protect;
    private boolean protectNow;
    private boolean archivelogsBackup;
    private String scope;
    private String[] includedArchivelogDestinations;
    private ArchivelogPruneInfo archivelogPruneInfo;
    private List<String> backupRequests;
    private String partialScopeType;
}
