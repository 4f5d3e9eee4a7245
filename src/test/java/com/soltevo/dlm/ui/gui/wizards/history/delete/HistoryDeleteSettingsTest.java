/*
 * Creates profile HD, turns on history for backups, kept by a count of 5, and runs two backups, so
 * the server holds two history entries. The test maps each entry's label to its raw operation id
 * and wraps the repository's profile in the GUI model's Profile. It then runs the delete settings
 * for the first id alone, through the facade for the profile's host. The callback must receive
 * exactly the returned result, and afterwards only the second entry may remain.
 */
package com.soltevo.dlm.ui.gui.wizards.history.delete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

/**
 * The history delete wizard's run: the settings delete the chosen history entries of a
 * profile through the facade of the profile's host.
 */
class HistoryDeleteSettingsTest {

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        fixture = new ServerFixture(directory);
        fixture.smo.profileCreateSynch("HD", "secret", new DatabaseConnectionInfo(ServerFixture.SID, "localhost", new LoginCredentials(
                "tiger", "scott"), 1521, ServerFixture.SID), null, null, null, null, null, null, null, null, null, null);
        // History is turned on before the backups, so both are recorded. A count of 5 keeps both
        // of them.
        fixture.smo.historySet(new String[] {"HD"}, false, null, new String[] {"backup"}, new HistoryRetentionInfo("Count", 5));
        for (String label : List.of("first", "second")) {
            // Each backup is awaited, so both entries exist before the test reads the history.
            fixture.await("HD", fixture.smo.backup("HD", "online", null, null, true, null, label, null, "DAILY", false, false, false, null,
                    null, false, false, null, false, false));
        }
        fixture.useForGui("HD");
    }

    @AfterAll
    static void stop() throws Exception {
        fixture.stop();
    }

    @Test
    void deletesTheChosenEntries() {
        // toMap throws on a duplicate label; first and second are distinct.
        Map<String, String> ids = history().stream().collect(Collectors.toMap(HistoryOperationInfo::getLabel, info -> info.getOperationId()
                .getRawId()));
        Repository repository = fixture.openRepository();
        // Built from the repository's row for HD as an empty anonymous subclass. getHost on it
        // then selects the facade the delete runs through.
        Profile profile = new Profile(repository.getRepositoryManager().queryProfile("HD"), repository) {};
        HistoryDeleteSettings settings = new HistoryDeleteSettings();
        settings.setProfile(profile);
        settings.setOperations(Set.of(ids.get("first")));
        List<SnapManagerResult> started = new ArrayList<SnapManagerResult>();

        SnapManagerResult result = settings.execute(SnapManager.createFacade(profile.getHost()), started::add);

        // The repository is closed before the asserts, so a failing assert does not leave it open.
        repository.close();
        assertTrue(result.isSuccess(), result.getErrorString());
        // The delete is the only operation started, so the callback sees just the one result.
        assertEquals(List.of(result), started);
        assertEquals(List.of("second"), history().stream().map(HistoryOperationInfo::getLabel).collect(Collectors.toList()));
    }

    private static List<HistoryOperationInfo> history() {
        // Asks for up to 10 entries, which is more than the two this profile can have.
        return fixture.smo.historyListStart(new String[] {"HD"}, false, null, null, 10).getHistoryOperations();
    }
}
