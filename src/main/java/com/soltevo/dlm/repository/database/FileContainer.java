package com.soltevo.dlm.repository.database;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One file of a captured database. Every kind shares one table.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class FileContainer extends RepositoryObject {
    @ManyToOne
    private DatabaseInstanceContainer container;
    @Enumerated(EnumType.STRING)
    private FileContainerType type;
    /**
     * The file's path on the database host.
     */
    private String name;
    /**
     * The tablespace of a data file, else null.
     */
    private String tablespace;
    /**
     * The number of a data file in its database, else null.
     */
    private Long fileNumber;
}
