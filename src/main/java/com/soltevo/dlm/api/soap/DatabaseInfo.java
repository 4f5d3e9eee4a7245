/*
 * Gathers a database's checkpoint, backup-end and log change numbers with its archive log, control
 * file, redo log and tablespace lists.
 */
package com.soltevo.dlm.api.soap;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The files and change numbers of a backed-up database.
 */
@Getter
@Setter
@NoArgsConstructor
public class DatabaseInfo {
    private Long checkpointScn;
    private Long endBackupScn;
    private Long logStartSCN;
    private Long logEndSCN;
    /**
     * These lists start empty, so reading code can iterate without null checks unless a setter
     * stores null.
     */
    private List<FileInfo> archiveLogs = new ArrayList<>();
    private List<FileInfo> controlFiles = new ArrayList<>();
    private List<FileInfo> onlineRedoLogs = new ArrayList<>();
    private List<TablespaceInfo> tablespaces = new ArrayList<>();
}
