/*
 * Holds what an operation cycle recorded about one database and groups its file records. The link
 * to the cycle is stored here in forCycle, which OperationCycle maps back by that name. The file
 * set is owned by FileContainer.container, so a file joins it by setting that field. Deleting a
 * container also deletes its files.
 */
package com.soltevo.dlm.repository.database;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.processing.OperationCycle;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The database an operation cycle captured or created: its name, the platform it ran on, its
 * checkpoint and its files.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class DatabaseInstanceContainer extends RepositoryObject {
    @OneToOne
    private OperationCycle forCycle;
    private String name;
    private String platform;
    private String platformVersion;
    private String platformArch;
    private boolean inArchiveLogMode;
    private Long checkpointScn;
    private Long endBackupScn;
    @OneToMany(mappedBy = "container", cascade = CascadeType.REMOVE)
    private Set<FileContainer> files = new HashSet<FileContainer>();

    public boolean getIsInArchiveLogMode() {
        return inArchiveLogMode;
    }

    /**
     * Returns the entity's own set, not a copy, so adding to it changes the mapped collection.
     */
    public Set<FileContainer> filesSet() {
        return files;
    }

    /**
     * @return the files of that kind
     */
    @SuppressWarnings("unchecked")
    public <T extends FileContainer> Set<T> filesSet(FileContainerType type) {
        // The new set keeps the order in which files iterates, and it is empty when no file is of
        // that kind. The cast is unchecked, so a wrong T fails only when an element is used as T.
        Set<T> ofType = new LinkedHashSet<T>();
        for (FileContainer file : files) {
            if (file.getType() == type) {
                ofType.add((T) file);
            }
        }
        return ofType;
    }
}
