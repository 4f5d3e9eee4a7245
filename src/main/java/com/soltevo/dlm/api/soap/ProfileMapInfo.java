package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where the files of a profile's database lie: each file with its storage volume.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileMapInfo extends SnapManagerResult {
    private List<FileInfo> files;
}
