package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One data file of a tablespace.
 */
@Getter
@Setter
@NoArgsConstructor
public class DatafileInfo {
    private String name;
}
