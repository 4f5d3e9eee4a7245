package com.soltevo.dlm.repository.processing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import com.soltevo.dlm.repository.host.ConnectMappingsContainer;
import com.soltevo.dlm.repository.host.SnapPointGroup;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RetentionClass;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of a backup: what it holds, how long it is kept, whether its primary copy is freed
 * and whether it is protected on secondary storage.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class BackupOperationCycle extends OperationCycle {
    @Enumerated(EnumType.STRING)
    private DatabaseOperationScope scope;
    @Enumerated(EnumType.STRING)
    private DatabaseOperationMode backupMode;
    @Enumerated(EnumType.STRING)
    private RetentionClass retentionClass;
    @Enumerated(EnumType.STRING)
    private ProtectionState protectionState;
    @Enumerated(EnumType.STRING)
    private RecoveryStatus recoveryStatus;
    private boolean free;
    private boolean hotBackup;
    /**
     * The name of the schedule that took the backup, or null.
     */
    private String schedule;
    @OneToMany(mappedBy = "backupMounted")
    private List<ManageOperationCycle> mounts = new ArrayList<ManageOperationCycle>();
    @OneToOne(mappedBy = "forBackup", cascade = CascadeType.REMOVE)
    private ConnectMappingsContainer connectMappingsUsed;
    @OneToOne(mappedBy = "forBackup", cascade = CascadeType.REMOVE)
    private SnapPointGroup snapPointGroup;

    BackupOperationCycle(Date startDate, int repositoryVersion, OperationCycleStatus status, ProfileVersion inputProfileVersion,
            String smoVersion) {
        super(startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    public boolean getIsFree() {
        return free;
    }

    public boolean getIsHotBackup() {
        return hotBackup;
    }

    public void setIsFree(boolean free) {
        this.free = free;
        changed();
    }

    public void setProtectionState(ProtectionState protectionState) {
        this.protectionState = protectionState;
        changed();
    }

    /**
     * @return the mount that holds this backup mounted now, or null
     */
    public ManageOperationCycle getActiveMountedBy() {
        return mounts.stream().filter(ManageOperationCycle::isMountActive).findFirst().orElse(null);
    }

    public boolean isMounted() {
        return getActiveMountedBy() != null;
    }
}
