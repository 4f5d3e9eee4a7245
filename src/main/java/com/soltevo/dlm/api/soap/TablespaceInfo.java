/*
 * Plain bean for a tablespace's name and its list of data files.
 */
package com.soltevo.dlm.api.soap;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One tablespace and its data files.
 */
@Getter
@Setter
@NoArgsConstructor
public class TablespaceInfo {
    private String name;
    /**
     * Starts empty, so a new instance returns a list rather than null.
     */
    private List<DatafileInfo> datafiles = new ArrayList<>();
}
