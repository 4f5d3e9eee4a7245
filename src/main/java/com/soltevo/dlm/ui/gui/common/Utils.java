package com.soltevo.dlm.ui.gui.common;

import com.soltevo.dlm.process.operation.OperationException;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * Text and validation helpers of the GUI.
 */
public final class Utils {

    private Utils() {}

    public static ValidationException createValidationException(String message) {
        return new ValidationException(message);
    }

    /**
     * @return the refusal of a field's entry, as a form shows it
     */
    public static ValidationException createValidationException(OperationException cause) {
        ValidationException exception = new ValidationException(cause.getMessage());
        exception.initCause(cause);
        return exception;
    }

    /**
     * @return the text with its lines broken at spaces so that none is longer than the width
     *         (a longer word stays whole)
     */
    public static String wrapString(String text, int width) {
        StringBuilder wrapped = new StringBuilder();
        for (String line : text.split("\n", -1)) {
            int length = 0;
            for (String word : line.split(" ")) {
                if (length > 0 && length + 1 + word.length() > width) {
                    wrapped.append('\n');
                    length = 0;
                } else if (length > 0) {
                    wrapped.append(' ');
                    length++;
                }
                wrapped.append(word);
                length += word.length();
            }
            wrapped.append('\n');
        }
        return wrapped.substring(0, wrapped.length() - 1);
    }
}
