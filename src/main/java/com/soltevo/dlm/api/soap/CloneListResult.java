package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of a profile's clone list, and whether more pages follow.
 */
@Getter
@Setter
@NoArgsConstructor
public class CloneListResult extends SnapManagerResult {
    private boolean moreResults;
    private List<CloneInfo> clones;
}
