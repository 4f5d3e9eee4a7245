package com.soltevo.dlm.repository.processing;

/**
 * What a manage operation cycle did.
 */
public enum ManageOperationType {
    MOUNT,
    REMOVE_CLONE,
    REMOVE_BACKUP,
    FREE_BACKUP,
    UNMOUNT,
    VERIFY,
    UPDATE_BACKUP,
    PRUNE_ARCHIVELOGS,
    RESTORE,
    DETACH_CLONE,
    UPDATE_CLONE
}
