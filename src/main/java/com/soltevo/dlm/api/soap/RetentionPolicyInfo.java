package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The retention policy of one retention class: how many backups and for how long they are kept.
 */
@Getter
@Setter
@NoArgsConstructor
public class RetentionPolicyInfo {
    private String retentionClass;
    private int backupsToRetain;
    private int duration;
}
