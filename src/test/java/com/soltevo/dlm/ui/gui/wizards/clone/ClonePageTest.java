/*
 * Drives the clone wizard's clone page for backup b1 of the fixture's profile. A missing SID must
 * fail validation with the localized message. Next then copies the trimmed entries into the
 * wizard's settings and returns the specification page. Entering that page supplies the
 * specification, and it is the last page. Running the settings through a facade for localhost
 * makes the clone, which is checked through the server's cloneShow.
 */
package com.soltevo.dlm.ui.gui.wizards.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * The clone wizard: the clone page's entries, taken by Next, and the clone Finish makes with
 * the specification guessed from the server's template.
 */
class ClonePageTest {

    /**
     * One temporary directory per class holds the fixture server's files.
     */
    @TempDir
    static Path directory;

    static CloneWizardFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        // A single server, profile and backup serve every test in the class, and stop shuts the
        // server down after them.
        fixture = new CloneWizardFixture(directory);
    }

    @AfterAll
    static void stop() throws Exception {
        fixture.stop();
    }

    @Test
    void takesTheEntriesAndClonesWithTheGuessedSpecification() throws Exception {
        CloneWizard wizard = wizard();
        CloneSettings settings = wizard.getSettings();
        ClonePage page = new ClonePage(wizard);
        // The stray spaces in the label and the SID check that Next trims them, as the asserts on
        // settings show.
        page.getLabelField().setText("c1 ");
        page.getCommentField().setText("from the wizard");
        page.getSpaceReservedField().setSelectedItem(CloneSettings.SpaceReserveType.INHERIT);

        // The SID is the only required field still empty here. So validation fails on it, with the
        // same text as the localized GuiMsgKey message.
        ValidationException noSid = assertThrows(ValidationException.class, page::validateInput);
        assertEquals(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR_MISSING_S_I_D), noSid.getMessage());

        page.getNewSidField().setText(" CLW");
        page.validateInput();
        TabbedClonePage specification = (TabbedClonePage) page.setupNextPage();
        assertEquals("CLW", settings.getNewSID());
        assertEquals("c1", settings.getLabel());
        assertEquals("localhost", settings.getHost());
        assertEquals(CloneSettings.SpaceReserveType.INHERIT, settings.getSpaceReserveType());
        // After Next, the specification is not yet loaded; onEntry on the next page is what fills
        // it.
        assertFalse(settings.getCloneSpecificationModel().isLoaded());

        specification.onEntry();
        specification.validateInput();
        assertNull(specification.setupNextPage(), "the specification page is the last");
        // The no-op callback ignores the started operations. An error code of 0 means the clone
        // succeeded.
        assertEquals(0, settings.execute(SnapManager.createFacade("localhost"), started -> {}).getErrorCode());
        CloneInfo clone = fixture.server.smo.cloneShow(CloneWizardFixture.PROFILE, "c1", null);
        assertEquals("CLW", clone.getSid());
        assertEquals("from the wizard", clone.getComment());
    }

    private static CloneWizard wizard() {
        // The first argument is null, so the wizard has no parent window.
        return new CloneWizard(null, fixture.backup, fixture.profile);
    }
}
