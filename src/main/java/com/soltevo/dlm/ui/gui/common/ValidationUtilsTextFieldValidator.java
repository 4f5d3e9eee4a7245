/*
 * Passes the field's text on each change to ValidationUtils.verifyField with the fixed category,
 * name key, attribute and required flag. A thrown OperationException becomes the refusal shown in
 * the tool tip.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.JTextField;

import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.utilities.GuiMsgKey;

/**
 * Takes what the validation rule of a field takes (ValidationUtils.verifyField).
 */
public class ValidationUtilsTextFieldValidator extends TextFieldValidator {

    private final String category;
    private final GuiMsgKey fieldNameKey;
    private final String attribute;
    private final boolean required;

    public ValidationUtilsTextFieldValidator(JTextField field, String category, GuiMsgKey fieldNameKey, String attribute, boolean required) {
        super(field);
        this.category = category;
        this.fieldNameKey = fieldNameKey;
        this.attribute = attribute;
        this.required = required;
    }

    @Override
    protected String check(String text) {
        try {
            // The text is passed untrimmed.
            ValidationUtils.verifyField(category, text, fieldNameKey, attribute, required);
            return null;
        } catch (OperationException e) {
            // Only OperationException is turned into a refusal; any other exception reaches the
            // caller.
            return e.getMessage();
        }
    }
}
