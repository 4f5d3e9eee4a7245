package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of the storage controllers of a profile's database, and whether more pages follow.
 */
@Getter
@Setter
@NoArgsConstructor
public class StorageControllerListResult extends SnapManagerResult {
    private boolean moreResults;
    private List<String> storageControllers;
}
