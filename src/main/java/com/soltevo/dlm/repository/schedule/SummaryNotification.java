package com.soltevo.dlm.repository.schedule;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The repository's summary notification: one mail a day, at the hour and minute given, about the
 * operations of several profiles, sent for the host that runs it.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class SummaryNotification extends RepositoryObject {
    @ElementCollection
    @CollectionTable(name = "SUMMARYNOTIFICATIONPROFILE")
    private Set<String> profileNames = new HashSet<String>();
    private boolean active;
    private String emailAddress;
    private String subjectPattern;
    private int sendHour;
    private int sendMinute;
    private String notificationHost;
}
