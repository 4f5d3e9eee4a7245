package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The notification settings of a profile: whether it alerts, whether it joins the summary alert,
 * and what to send on success and on failure.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProfileNotificationInfo {
    private boolean addTosummaryAlert;
    private boolean profileNotification;
    private OpStatusNotificationInfo successNotification;
    private OpStatusNotificationInfo failureNotification;

    /**
     * The mail sent for one outcome of an operation: whether it is sent, to whom and with which
     * subject.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class OpStatusNotificationInfo {
        private boolean alertEnabled;
        private String emailAddress;
        private String subjectPattern;
    }
}
