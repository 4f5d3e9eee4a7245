package com.soltevo.dlm.process.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.utilities.GuiMsgKey;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Checks of the values a request gives; each throws OperationException with the text for the
 * user.
 */
public final class ValidationUtils {

    private static final Properties RULES = rules();

    private ValidationUtils() {}

    /**
     * @throws OperationException when neither a label nor an id is given
     */
    public static void validateLabelOrId(String label, OperationId id) {
        if (Utils.isEmpty(label) && Utils.isEmpty(id)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_LABEL_OR_ID_REQUIRED));
        }
    }

    /**
     * @throws OperationException when both a label and an id are given
     */
    public static void validateNotLabelAndId(String label, OperationId id) {
        if (!Utils.isEmpty(label) && !Utils.isEmpty(id)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_LABEL_AND_ID_GIVEN, label, id));
        }
    }

    /**
     * @throws OperationException when the text is not a whole number
     */
    public static void assertFieldNumeric(String text, String field) {
        if (text == null || !text.trim().matches("-?\\d+")) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_NOT_NUMERIC, field, text));
        }
    }

    /**
     * @throws OperationException when the text is empty
     */
    public static void assertFieldNotEmpty(String text, String field) {
        if (text == null || text.trim().isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, field));
        }
    }

    /**
     * Checks the value of a field against its rule in validation-rules.properties (a regular
     * expression the whole value must match, under "<category>.<attribute>").
     *
     * @param fieldNameKey the field's name, as the user sees it
     * @param required whether the field must have a value
     * @throws OperationException when the value is missing though required, or breaks the rule
     */
    public static void verifyField(String category, String value, GuiMsgKey fieldNameKey, String attribute, boolean required) {
        String text = value == null ? "" : value;
        String field = MessageBundle.localizeMessage(fieldNameKey);
        if (required && text.trim().isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_REQUIRED, field));
        }
        String rule = RULES.getProperty(category + "." + attribute);
        if (rule != null && !text.matches(rule)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_INVALID, field, text));
        }
    }

    private static Properties rules() {
        Properties rules = new Properties();
        try (InputStream in = ValidationUtils.class.getResourceAsStream("validation-rules.properties")) {
            rules.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rules;
    }
}
