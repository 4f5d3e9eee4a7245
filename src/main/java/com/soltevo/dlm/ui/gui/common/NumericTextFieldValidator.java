/*
 * Accepts text that, once trimmed, parses to a whole number from minimum to maximum inclusive.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.JTextField;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Takes only whole numbers in a range.
 */
public class NumericTextFieldValidator extends TextFieldValidator {

    private final int minimum;
    private final int maximum;

    public NumericTextFieldValidator(JTextField field, int minimum, int maximum) {
        super(field);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    protected String check(String text) {
        try {
            // Parsing as long refuses values past the int range by comparison rather than by
            // exception. For example, with 1..60, " 5 " is taken, while "61", "" and "5.0" are
            // refused.
            long value = Long.parseLong(text.trim());
            if (value >= minimum && value <= maximum) {
                return null;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        // The message quotes the untrimmed text.
        return MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_NOT_IN_RANGE, text, minimum, maximum);
    }
}
