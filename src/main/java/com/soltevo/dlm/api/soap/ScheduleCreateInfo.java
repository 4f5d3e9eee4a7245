package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A schedule's name, its profile and the repository that holds the profile.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduleCreateInfo {
    private String name;
    private String profileName;
    private RepositoryConnectionInfo repositoryConnectionInfo;
}
