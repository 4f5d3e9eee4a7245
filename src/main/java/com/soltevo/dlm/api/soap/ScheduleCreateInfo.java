package com.soltevo.dlm.api.soap;

import java.util.Date;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A schedule's name, its profile and the repository that holds the profile; when it first runs and
 * how often (ONCE, HOURLY, DAILY, WEEKLY or MONTHLY); and the host user it runs as.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduleCreateInfo {
    private String name;
    private String profileName;
    private RepositoryConnectionInfo repositoryConnectionInfo;
    private Date startTime;
    private String frequency;
    private String userName;
}
