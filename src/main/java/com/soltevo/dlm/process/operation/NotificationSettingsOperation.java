/*
 * Stores the mail settings used for a repository's notifications. The repository is located from
 * the caller's credentials by repository name and user, not through a profile, so the constructor
 * passes no profile name. validate requires a sender and a mail host, and a user name only when
 * authentication is on. doExecute updates the first stored settings row, or creates one when there
 * is none, then saves it.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.schedule.NotificationSettings;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Sets how a repository's notifications are mailed: the sender and the mail server.
 */
public class NotificationSettingsOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final String repoName;
    private final String repoUser;
    private final String fromEmailAddress;
    private final String mailHost;
    private final int port;
    private final boolean authentication;
    private final String username;
    private final String password;

    public NotificationSettingsOperation(SnapManagerSession snapManagerSession, String repoName, String repoUser, String fromEmailAddress,
            String mailHost, int port, boolean authentication, String username, String password) {
        super(snapManagerSession, null);
        this.repoName = repoName;
        this.repoUser = repoUser;
        this.fromEmailAddress = fromEmailAddress;
        this.mailHost = mailHost;
        this.port = port;
        this.authentication = authentication;
        this.username = username;
        this.password = password;
    }

    @Override
    protected boolean wantsRepository() {
        // Returns true so that a repository is opened even though this operation was given no
        // profile.
        return true;
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        return repositoryOf(getSnapManagerSession(), repoName, repoUser);
    }

    /**
     * Looks up the mapping for this repository name and user in the caller's credentials and wraps
     * its connection info in a descriptor. It is package-visible and static, so it works from any
     * session, not only this operation's.
     */
    static RepositoryDescriptor repositoryOf(SnapManagerSession session, String repoName, String repoUser) {
        RepositoryConnectionInfo connection = new CredentialManager(session.getUserCredentials()).findRepositoryMapping(repoName, repoUser)
                .getRepositoryConnectionInfo();
        return new RepositoryDescriptor(connection);
    }

    @Override
    public void validate() {
        ValidationUtils.assertFieldNotEmpty(fromEmailAddress, "from");
        ValidationUtils.assertFieldNotEmpty(mailHost, "mail host");
        // A user name is needed only when authentication is on.
        if (authentication) {
            ValidationUtils.assertFieldNotEmpty(username, "user");
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        // Only one settings row is used: the first the query returns. NotificationUtils reads the
        // row the same way, so both work on the same single set of mail settings.
        NotificationSettings settings = getRepository().getSession().createQuery("from NotificationSettings", NotificationSettings.class)
                .setMaxResults(1).uniqueResult();
        if (settings == null) {
            settings = new NotificationSettings();
        }
        settings.setFromEmailAddress(fromEmailAddress);
        settings.setMailHost(mailHost);
        settings.setPort(port);
        settings.setAuthentication(authentication);
        // Without authentication the stored user and password are cleared, so credentials left
        // from an earlier authenticated setup do not remain in the row.
        settings.setUsername(authentication ? username : null);
        settings.setPassword(authentication ? password : null);
        getRepository().save(settings);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_NOTIFICATION_SETTINGS_OPERATION_NAME);
    }
}
