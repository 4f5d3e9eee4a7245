package com.soltevo.dlm.ui.gui.common;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.auth.AuthorizationException;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The credentials of the GUI's user, kept in the file gui-credentials of the configuration
 * directory: the repositories the user works with ("repository.<n>=user:password@host:port/name"),
 * the logins on the hosts of the server ("host.<host>=user:password"), the passwords of the
 * profiles ("profile.<name>=password") and the names under which hosts are shown
 * ("alias.<host>=name").
 */
public final class GUICredentialManager {

    private static final Pattern REPOSITORY = Pattern.compile("(.*?):(.*)@(.*):(\\d+)/(.*)");
    private static GUICredentialManager instance;

    private final Properties credentials = new Properties();
    private final UserCredentials userCredentials;
    private boolean promptHost;

    private GUICredentialManager() {
        File file = new File(ConfigManager.getConfigDirectory(), "gui-credentials");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                credentials.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        List<RepositoryMapping> mappings = new ArrayList<RepositoryMapping>();
        for (String name : credentials.stringPropertyNames().stream().filter(name -> name.startsWith("repository.")).sorted().toArray(
                String[]::new)) {
            Matcher repository = REPOSITORY.matcher(credentials.getProperty(name).trim());
            if (repository.matches()) {
                mappings.add(new RepositoryMapping(new RepositoryConnectionInfo(repository.group(3), Integer.parseInt(repository.group(4)),
                        repository.group(5), repository.group(1), repository.group(2))));
            }
        }
        userCredentials = new UserCredentials(System.getProperty("user.name"), mappings);
    }

    public static synchronized GUICredentialManager getInstance() {
        if (instance == null) {
            instance = new GUICredentialManager();
        }
        return instance;
    }

    /**
     * @return the user with the repositories the user works with
     */
    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    /**
     * @return the login the user keeps for the host, or null
     */
    public LoginCredentials getHostLogin(String host) {
        String login = credentials.getProperty("host." + host);
        int separator = login == null ? -1 : login.indexOf(':');
        return separator < 0 ? null : new LoginCredentials(login.substring(separator + 1), login.substring(0, separator));
    }

    /**
     * @return the name under which the host is shown, or null for its own
     */
    public String getHostAlias(String host) {
        return credentials.getProperty("alias." + host);
    }

    /**
     * @param promptHost whether a host without a login asks the user for one
     */
    public void setPromptHost(boolean promptHost) {
        this.promptHost = promptHost;
    }

    /**
     * @return whether the user has a login for the host, asked for when prompting is on
     */
    public boolean authenticateUserForHost(String host) {
        if (getHostLogin(host) == null && promptHost && !GraphicsEnvironment.isHeadless()) {
            JTextField user = new JTextField(System.getProperty("user.name"));
            JPasswordField password = new JPasswordField();
            JPanel panel = new JPanel(new java.awt.GridLayout(2, 2));
            panel.add(new JLabel("User"));
            panel.add(user);
            panel.add(new JLabel("Password"));
            panel.add(password);
            if (JOptionPane.showConfirmDialog(null, panel, host, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                credentials.setProperty("host." + host, user.getText() + ":" + new String(password.getPassword()));
            }
        }
        return getHostLogin(host) != null;
    }

    /**
     * Notes that the profile lies in the repository, for the server to find it.
     *
     * @throws AuthorizationException when another of the user's repositories holds a profile of
     *         that name
     */
    public void setProfileMapping(RepositoryConnectionInfo repository, String profileName) throws AuthorizationException {
        for (RepositoryMapping mapping : userCredentials.getRepositoryMappings()) {
            if (!mapping.getRepositoryConnectionInfo().equals(repository) && mapping.getProfileNames().contains(profileName)) {
                throw new AuthorizationException(MessageBundle.localizeMessage(MsgKey.AUTH_PROFILE_NAME_CLASH, profileName, name(mapping
                        .getRepositoryConnectionInfo()), name(repository)));
            }
        }
        for (RepositoryMapping mapping : userCredentials.getRepositoryMappings()) {
            if (mapping.getRepositoryConnectionInfo().equals(repository) && !mapping.getProfileNames().contains(profileName)) {
                mapping.getProfileNames().add(profileName);
            }
        }
    }

    private static String name(RepositoryConnectionInfo repository) {
        return repository.getUserName() + "@" + repository.getHostName() + ":" + repository.getPort() + "/" + repository.getServiceName();
    }

    /**
     * @throws AuthorizationException when the user keeps no password for the profile, or a wrong one
     */
    public void authenticateForProfile(Profile profile) throws AuthorizationException {
        if (!authenticateForProfileNoPrompting(profile)) {
            throw new AuthorizationException(MessageBundle.localizeMessage(MsgKey.AUTH_INVALID_CREDENTIAL_HOST_GUI, userCredentials
                    .getClientUserName(), profile.getName()));
        }
    }

    /**
     * @return whether the user keeps a password for the profile
     * @throws AuthorizationException when the password kept is wrong
     */
    public boolean authenticateForProfileNoPrompting(Profile profile) throws AuthorizationException {
        String password = credentials.getProperty("profile." + profile.getName());
        if (password != null && !profile.isValidPassword(password)) {
            throw new AuthorizationException(MessageBundle.localizeMessage(MsgKey.AUTH_INVALID_CREDENTIAL_HOST_GUI, userCredentials
                    .getClientUserName(), profile.getName()));
        }
        return password != null;
    }
}
