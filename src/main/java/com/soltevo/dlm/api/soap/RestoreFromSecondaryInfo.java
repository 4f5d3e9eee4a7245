package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A restore from the copy of a backup on secondary storage: the copy, or any when none is named.
 */
@Getter
@Setter
@NoArgsConstructor
public class RestoreFromSecondaryInfo {
    private Integer copyId;
}
