package com.soltevo.dlm.repository.processing;

import java.util.ArrayList;
import java.util.List;

/**
 * What holds a backup in use: its mount, or clones made from it.
 */
public class BackupUsedBy {

    private final List<String> errors = new ArrayList<String>();

    void add(String error) {
        errors.add(error);
    }

    public boolean isInUse() {
        return !errors.isEmpty();
    }

    public String getErrorsAsString() {
        return String.join("; ", errors);
    }
}
