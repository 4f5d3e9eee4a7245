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

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.repository.host.ConnectMappingsContainer;
import com.soltevo.dlm.repository.host.SnapPointGroup;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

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

    /**
     * @param willFree whether the backup's primary copy is to go, rather than the whole backup
     * @return what holds it in use: a mount, or a clone that did not fail and was not split off it
     */
    public BackupUsedBy checkInUse(SnapFileArtifactInspector inspector, boolean willFree) {
        BackupUsedBy usedBy = new BackupUsedBy();
        if (isMounted()) {
            usedBy.add(MessageBundle.localizeMessage(MsgKey.REPOSITORY_BACKUP_MOUNTED, getActiveMountedBy().getHostRunUpon()));
        }
        for (CloneOperationCycle clone : getRepository().getSession().createQuery("from CloneOperationCycle c where c.clonedFrom = :backup"
                + " and c.status <> :failed and not exists (from CloneSplitOperationCycle s where s.splitClone = c and s.status = :split)",
                CloneOperationCycle.class).setParameter("backup", this).setParameter("failed", OperationCycleStatus.FAILED).setParameter("split",
                        OperationCycleStatus.SUCCESS).list()) {
            if (!(clone instanceof CloneSplitOperationCycle)) {
                usedBy.add(MessageBundle.localizeMessage(MsgKey.REPOSITORY_BACKUP_CLONED, clone.getLabel(), clone.getId()));
            }
        }
        return usedBy;
    }

    public boolean isMounted() {
        return getActiveMountedBy() != null;
    }
}
