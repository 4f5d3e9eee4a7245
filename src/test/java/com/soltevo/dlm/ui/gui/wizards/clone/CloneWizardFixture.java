package com.soltevo.dlm.ui.gui.wizards.clone;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.dlm.ui.gui.snapmanager.model.Backup;
import com.soltevo.dlm.ui.gui.snapmanager.model.Host;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.snapmanager.model.Repository;

/**
 * The clone wizards' world, headless: a server with the profile P of the sample instance on
 * localhost and its backup b1, a GUI user with the logins for them, and the profile and the
 * backup as the GUI's model holds them.
 */
public final class CloneWizardFixture {

    public static final String PROFILE = "P";

    public final ServerFixture server;
    public final Profile profile;
    public final Backup backup;

    public CloneWizardFixture(Path directory) throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = new ServerFixture(directory);
        server.smo.profileCreateSynch(PROFILE, "secret", new DatabaseConnectionInfo(ServerFixture.SID, "localhost", new LoginCredentials(
                "tiger", "scott"), 1521, ServerFixture.SID), null, null, null, null, null, null, null, null, null, null);
        server.await(PROFILE, server.smo.backup(PROFILE, "online", new FullBackupInfo(), null, false, null, "b1", null, "DAILY", false,
                false, false, null, null, false, false, null, false, false));
        server.useForGui("P");
        Host host = new Host("localhost", new Repository(server.repositoryConnection));
        host.setLoaded(true);
        profile = host.getProfiles().get(0);
        profile.setLoaded(true);
        host.setLoaded(true);
        backup = profile.getBackups().get(0);
    }

    /**
     * @return a clone specification for the SID, its files in the server's directory
     */
    public CloneSpecificationWrapper specification(String sid) {
        Path files = server.directory.resolve(sid);
        String xml = "<clone-specification xmlns='urn:dlm:clonespec:psc'><database-specification><controlfiles><file>" + files.resolve(
                "control01.ctl") + "</file></controlfiles><redologs><redogroup><file>" + files.resolve("redo1.log") + "</file><number>1"
                + "</number><size>1M</size></redogroup></redologs><parameters/></database-specification></clone-specification>";
        return new CloneSpecificationWrapper(sid, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public void stop() {
        server.stop();
    }
}
