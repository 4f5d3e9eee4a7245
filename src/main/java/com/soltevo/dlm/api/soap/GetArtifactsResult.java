package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What an operation left on the storage: its snapshots and connections.
 */
@Getter
@Setter
@NoArgsConstructor
public class GetArtifactsResult extends SnapManagerResult {
    private List<String> artifacts;
}
