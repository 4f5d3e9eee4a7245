package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One database file: an archive log, control file or online redo log.
 */
@Getter
@Setter
@NoArgsConstructor
public class FileInfo {
    private String name;
    /**
     * The storage volume (controller:volume) that holds the file, when asked for.
     */
    private String storageVolume;
}
