package com.soltevo.dlm.repository.schedule;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How the repository's notifications are mailed: the sender and the mail server, with its login
 * when it asks for one.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class NotificationSettings extends RepositoryObject {
    private String fromEmailAddress;
    private String mailHost;
    private int port;
    private boolean authentication;
    private String username;
    private String password;
}
