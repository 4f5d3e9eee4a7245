/*
 * Checks the message keys and configuration layers through their public calls only. Each test
 * builds its inputs, then calls message localization, key parsing, configuration lookups or
 * version comparison, and asserts on the results. The configuration test points the system
 * property dlm.config.dir at a temporary directory. It restores the earlier value afterwards, so
 * later tests see the JVM as before.
 */
package com.soltevo.dlm.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.MessageKey;
import com.soltevo.common.logging.NALogger;

/**
 * The message keys, their texts and the configuration layers that the server and the GUI read.
 */
class MessagesAndConfigurationTest {

    @Test
    void everyKeyHasAText() {
        for (MessageKey key : MsgKey.values()) {
            // getPattern falls back to the key's name when a key has no text, so equality here
            // means a message is missing.
            assertNotEquals(((Enum<?>) key).name(), key.getPattern());
        }
        for (MessageKey key : GuiMsgKey.values()) {
            assertNotEquals(((Enum<?>) key).name(), key.getPattern());
        }
    }

    @Test
    void argumentsAreFilledInAndTheLoggedTextIsReturned() {
        String text = MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, "nightly");

        // The argument fills the pattern's placeholder through MessageFormat; the text doubles as
        // the failure message.
        assertTrue(text.contains("nightly"), text);
        // error localizes the same way and returns what it logged, so both strings must match.
        assertEquals(text, NALogger.getLogger(getClass()).error(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, "nightly"));
    }

    @Test
    void retentionDurationKeysBuiltFromTheLocalizedClassesParse() {
        for (GuiMsgKey retentionClass : new GuiMsgKey[] {GuiMsgKey.UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y,
                GuiMsgKey.UI_GUI_RETENTION_CLASS__D_A_I_L_Y, GuiMsgKey.UI_GUI_RETENTION_CLASS__W_E_E_K_L_Y,
                GuiMsgKey.UI_GUI_RETENTION_CLASS__M_O_N_T_H_L_Y}) {
            // The key embeds the class's localized text, so this holds only while that text is
            // what parseKey accepts.
            String key = "ui.gui.retentionClass." + MessageBundle.localizeMessage(retentionClass) + ".duration";

            // For UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y the parsed key must be
            // UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y_DURATION.
            assertEquals(retentionClass.name() + "_DURATION", GuiMsgKey.parseKey(key).name());
        }
        assertEquals(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR_MISSING_S_I_D,
                GuiMsgKey.parseKey("ui.gui.wizards.clone.message.error.missingSID"));
        // A class outside the four is rejected rather than parsed.
        assertThrows(IllegalArgumentException.class, () -> GuiMsgKey.parseKey("ui.gui.retentionClass.YEARLY.duration"));
    }

    @Test
    void theConfigurationDirectoryOverridesTheDefaultsOfEverySetting(@TempDir Path directory) throws Exception {
        Files.writeString(directory.resolve("smo.config"), "smo.server.port=4711\nserver.log.dir=logs\n");
        // setProperty returns the earlier value, or null, which the finally block puts back.
        String previous = System.setProperty("dlm.config.dir", directory.toString());
        try {
            ConfigManager config = new ConfigManager("smo.properties", "smo.config");

            assertEquals(4711, config.getConfigAsInt(ConfigManager.ConfigEnum.SMO_SERVER_PORT));
            // A relative directory is expected to resolve against the configuration directory.
            assertEquals(new File(directory.toFile(), "logs"), config.getConfigAsFile(ConfigManager.ConfigEnum.SERVER_LOG_DIR));
            // A setting absent from smo.config keeps its default.
            assertEquals(5, config.getConfigAsInt(ConfigManager.ConfigEnum.SCHEDULE_CONFLICT_WINDOW_IN_MINUTES));
            for (ConfigManager.ConfigEnum setting : ConfigManager.ConfigEnum.values()) {
                // The setting's key is the failure message, naming the setting that has no value.
                assertNotNull(config.getConfigAsString(setting), setting.getKey());
            }
        } finally {
            if (previous == null) {
                System.clearProperty("dlm.config.dir");
            } else {
                System.setProperty("dlm.config.dir", previous);
            }
        }
    }

    @Test
    void versionsCompareOverTheGivenNumberOfComponents() {
        // Over two components 3.0.1 and 3.0 tie; counting three, 3.0.1 ranks higher.
        assertEquals(0, SmoVersion.V3_0_1.compareTo(SmoVersion.V3_0, 2));
        assertTrue(SmoVersion.V3_0_1.compareTo(SmoVersion.V3_0, 3) > 0);
        // The second component decides here: 1 is below 2.
        assertTrue(SmoVersion.V2_1_1.compareTo(SmoVersion.V2_2, 3) < 0);
        assertEquals("3.2", SmoVersionInfo.VERSION);
    }
}
