package com.soltevo.dlm.api.soap;

import java.util.Date;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The details of one clone: the backup it was made from, its SID and host, and how its
 * operation went.
 */
@Getter
@Setter
@NoArgsConstructor
public class CloneInfo extends SnapManagerResult {
    private String cloneId;
    private String label;
    private String comment;
    private String sid;
    private String hostName;
    private String backupId;
    private String backupLabel;
    private String status;
    private Date startDate;
    private Date endDate;
    private boolean split;
}
