package com.soltevo.dlm.repository.database;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An archived redo log: the thread that wrote it and the changes it holds, from its first change
 * number up to, not including, its next change number.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ArchivedLogFileContainer extends FileContainer {
    private Long threadNumber;
    private Long sequenceNumber;
    private Long firstChangeNumber;
    private Long nextChangeNumber;
}
