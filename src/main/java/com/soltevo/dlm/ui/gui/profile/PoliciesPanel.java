package com.soltevo.dlm.ui.gui.profile;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.Utils;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * The backup retention of a profile: a row per limited retention class with the number of backups
 * kept and the duration, in the class's unit, for which they are kept.
 */
public class PoliciesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The entries of each class's row: the count of backups, then the duration.
     */
    private final Map<RetentionClass, DescribedTextField[]> rows = new EnumMap<RetentionClass, DescribedTextField[]>(RetentionClass.class);

    /**
     * Builds the rows, fills them from the retention and makes their edits enable Apply.
     */
    public PoliciesPanel(ProfileProperties props, RetentionInfo retentionInfo) {
        super(new GridLayout(0, 3));
        add(new JLabel());
        add(new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_PROFILE_POLICIES_RETENTION_COUNT)));
        add(new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_PROFILE_POLICIES_RETENTION_DURATION)));
        for (RetentionClass retentionClass : RetentionClass.valuesNotUnlimited()) {
            DescribedTextField[] fields = {new DescribedTextField("", "", "", 4), new DescribedTextField("", "", "", 4)};
            fields[0].getComponent().setName(retentionClass.name() + ".count");
            fields[1].getComponent().setName(retentionClass.name() + ".duration");
            add(new JLabel(retentionClass.toLocalizedString()));
            add(fields[0]);
            add(fields[1]);
            rows.put(retentionClass, fields);
        }
        updateRows(retentionInfo);
        for (DescribedTextField[] fields : rows.values()) {
            props.enableApplyOnChange(fields[0]);
            props.enableApplyOnChange(fields[1]);
        }
    }

    /**
     * Shows the retention's policies; a class it has no policy for keeps its entries.
     */
    public void updateRows(RetentionInfo retentionInfo) {
        for (RetentionPolicyInfo policy : retentionInfo.getRetentionPolicyInfos()) {
            DescribedTextField[] fields = rows.get(RetentionClass.fromString(policy.getRetentionClass()));
            // the unlimited class has no row
            if (fields != null) {
                fields[0].setText(String.valueOf(policy.getBackupsToRetain()));
                fields[1].setText(String.valueOf(policy.getDuration()));
            }
        }
    }

    /**
     * @return the retention entered, a policy per row; validateInput must have taken the entries
     */
    public RetentionInfo getCurrentRetentionSettings() {
        List<RetentionPolicyInfo> policies = new ArrayList<RetentionPolicyInfo>();
        for (Map.Entry<RetentionClass, DescribedTextField[]> row : rows.entrySet()) {
            RetentionPolicyInfo policy = new RetentionPolicyInfo();
            policy.setRetentionClass(row.getKey().name());
            policy.setBackupsToRetain(Integer.parseInt(row.getValue()[0].getText().trim()));
            policy.setDuration(Integer.parseInt(row.getValue()[1].getText().trim()));
            policies.add(policy);
        }
        return new RetentionInfo(policies);
    }

    public void setEnabledAll(boolean enabled) {
        for (DescribedTextField[] fields : rows.values()) {
            fields[0].setEnabled(enabled);
            fields[1].setEnabled(enabled);
        }
    }

    /**
     * Takes counts and durations that are whole numbers, zero or more, by the rules
     * profile.attribute.retain.&lt;class&gt;.count and .duration.
     *
     * @throws ValidationException naming the first entry refused
     */
    public void validateInput() throws ValidationException {
        try {
            for (Map.Entry<RetentionClass, DescribedTextField[]> row : rows.entrySet()) {
                verify(row.getKey().name() + ".count", row.getValue()[0]);
                verify(row.getKey().name() + ".duration", row.getValue()[1]);
            }
        } catch (OperationException e) {
            throw Utils.createValidationException(e);
        }
    }

    private static void verify(String setting, DescribedTextField field) {
        ValidationUtils.verifyField("profile.attribute", field.getText().trim(), GuiMsgKey.parseKey("ui.gui.retentionClass." + setting),
                "retain." + setting, true);
    }
}
