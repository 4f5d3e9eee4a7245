package com.soltevo.dlm.repository.history;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.NoArgsConstructor;

/**
 * An entry of a profile's operation history.
 */
@Entity
@NoArgsConstructor
public class OperationHistory extends RepositoryObject {
}
