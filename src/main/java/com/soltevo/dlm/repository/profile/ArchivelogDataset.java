package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;

/**
 * The dataset that protects a profile's archive-log backups.
 */
@Entity
@NoArgsConstructor
public class ArchivelogDataset extends Dataset {
}
