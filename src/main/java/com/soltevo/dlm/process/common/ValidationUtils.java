package com.soltevo.dlm.process.common;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Checks of the values a request gives; each throws OperationException with the text for the
 * user.
 */
public final class ValidationUtils {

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
}
