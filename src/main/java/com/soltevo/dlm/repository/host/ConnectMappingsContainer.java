package com.soltevo.dlm.repository.host;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where a backup's files were connected on a host the first time it was mounted, as XML, so that
 * later mounts reuse the same places.
 */
@Entity
@Getter
@NoArgsConstructor
public class ConnectMappingsContainer extends RepositoryObject {
    @OneToOne
    private BackupOperationCycle forBackup;
    @Lob
    @Setter
    private String connectMappingsXml;

    ConnectMappingsContainer(BackupOperationCycle forBackup, String connectMappingsXml) {
        this.forBackup = forBackup;
        this.connectMappingsXml = connectMappingsXml;
    }
}
