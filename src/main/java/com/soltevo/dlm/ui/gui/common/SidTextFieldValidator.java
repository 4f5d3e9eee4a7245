/*
 * Accepts text whose trimmed form Utils.isValidSID takes.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.JTextField;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Takes only a valid Oracle SID.
 */
public class SidTextFieldValidator extends TextFieldValidator {

    public SidTextFieldValidator(JTextField field) {
        super(field);
    }

    @Override
    protected String check(String text) {
        // Returning null accepts the text; a refusal always gives the same message, with no
        // arguments.
        return Utils.isValidSID(text.trim()) ? null : MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_INVALID_S_I_D);
    }
}
