/*
 * A Swing tab that shows and edits how long operation history is kept for a profile. The
 * constructor builds three mutually exclusive radio choices: keep no history, use one count and
 * unit for all five operations (backup, backup verify, restore, clone, clone split), or set a
 * checkbox, count field and unit combo for each operation. It then loads the profile's stored
 * ProfileHistory set into those fields with setValues. Listeners keep each dependent field enabled
 * only while its radio or checkbox is selected. validateInput checks the counts, and
 * updateSettings turns the current choice into a set of HistoryInfo entries whose operation names
 * come from the application config bundle.
 */
package com.soltevo.dlm.ui.gui.profile.tab;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.util.ConfigBundle;
import com.soltevo.common.util.ConfigProperty;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedLabel;
import com.soltevo.dlm.ui.gui.common.DescribedRadioButtonField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.NumericTextFieldValidator;
import com.soltevo.dlm.ui.gui.common.Utils;
import com.soltevo.dlm.ui.gui.profile.ProfileProperties;
import com.soltevo.dlm.ui.gui.profile.ProfileUpdateSettings;
import com.soltevo.dlm.ui.gui.profile.ValidatableProfileTab;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.utilities.GuiMsgKey;
import com.soltevo.dlm.utilities.MsgKey;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;

import netapp.sumo.toolkit.gui.form.FormRow;
import netapp.sumo.toolkit.gui.form.FormRowPanel;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * 
 * History Tab for profile
 */
public class HistoryTab extends ValidatableProfileTab {

	/**
	 * Filled lazily by getContext from the Spring context and null until the first lookup, so read
	 * it only through getContext.
	 */
	ConfigBundle context;

	/**
	 * The constructor sets this as the tab component's name.
	 */
	public static final String HISTORY_TAB = "HISTORY_TAB";

	/**
	 * First of three radios sharing one ButtonGroup; setValues selects it for an empty history
	 * set, and updateSettings then sends a single not-enabled entry.
	 */
	private DescribedRadioButtonField doNotRetainHistoryField;

	/**
	 * Radio for one retention applied to all five operations; its state drives
	 * retentionPeriodField and retentionField through refreshSelectionAllOperation.
	 */
	private DescribedRadioButtonField retainHistoryField;

	/**
	 * Unit combo for the all-operations choice, holding the labels in selections.
	 */
	private DescribedComboBoxField retentionField;

	/**
	 * Radio for per-operation retention; its state drives the five operation checkboxes and their
	 * count and combo pairs through refreshSelection.
	 */
	private DescribedRadioButtonField retainHistorySelectiveField;

	private DescribedLabel operationTypeLabel;

	/**
	 * Each operation has a checkbox, a count field and a unit combo, and the checkbox's listener
	 * enables or disables the other two together.
	 */
	private DescribedCheckBoxField backupField;

	private DescribedTextField backupTextField;

	private DescribedComboBoxField backupRetentionField;

	private DescribedCheckBoxField backupVerifyField;

	private DescribedTextField backupVerifyTextField;

	private DescribedComboBoxField backupVerifyRetentionField;

	private DescribedCheckBoxField cloneField;

	private DescribedTextField cloneTextField;

	private DescribedComboBoxField cloneRetentionField;

	private DescribedCheckBoxField restoreField;

	private DescribedTextField restoreTextField;

	private DescribedComboBoxField restoreRetentionField;

	private DescribedCheckBoxField cloneSplitField;

	private DescribedTextField cloneSplitTextField;

	private DescribedComboBoxField cloneSplitRetentionField;

	/**
	 * Count for the all-operations choice; updateSettings parses its trimmed text as an int once
	 * validateInput has checked it is numeric.
	 */
	private DescribedTextField retentionPeriodField;

	private DescribedLabel retentionPeriodLabel;

	/**
	 * Combo labels in the fixed order counts, days, weeks, months, shared by all six combos; index
	 * 0 is both the initial and the reset choice. getRetentionFromValue and getValueFromRetention
	 * map these labels to and from stored retention class strings.
	 */
	Object selections[] = {
			MessageBundle.localizeMessage(MsgKey.HISTORY_RETENTION_COUNTS),
			MessageBundle.localizeMessage(MsgKey.HISTORY_RETENTION_DAYS),
			MessageBundle.localizeMessage(MsgKey.HISTORY_RETENTION_WEEKS),
			MessageBundle.localizeMessage(MsgKey.HISTORY_RETENTION_MONTHS) };

	/**
	 * Builds the tab and fills it with the profile's history settings.
	 */

	public HistoryTab(ProfileProperties props) {
		super(props);
		setName(HISTORY_TAB);
		setLayout(new GridLayout());
		// The components must exist before setValues runs, because setValues selects, fills and
		// enables them.
		add(getRetentionConfiguration());
		setValues(props.getProfile());
		// Registration needs the fields created by getRetentionConfiguration, so it cannot move
		// above the add call.
		enableDisableApplyOnChange();
	}

	/**
	 * Builds the titled grid of per-operation rows. Row 0 holds the two headings, then each
	 * operation row puts its checkbox in column 0, its count field anchored east in column 1 and
	 * its unit combo anchored west in column 2. Every component starts disabled until
	 * refreshSelection, setValues or setEnabledAll turns it on. One GridBagConstraints is reused
	 * throughout, so gridx, gridy and anchor are reset explicitly for every component.
	 */
	private JPanel getSelectionOperation() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RETENTION_CONFIGURATION)));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		panel.setOpaque(false);
		operationTypeLabel = new DescribedLabel();
		operationTypeLabel.setLabel(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_OPERATION_TYPE));
		panel.add(operationTypeLabel, gbc);
		// Column 2 places this heading above the unit combos, which also land at gridx 2 after two
		// increments from 0.
		gbc.gridx = 2;
		retentionPeriodLabel = new DescribedLabel();
		retentionPeriodLabel.setLabel(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RETENTION_PERIOD));
		panel.add(retentionPeriodLabel, gbc);

		backupField = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_BACKUP), "", false);
		// The checkbox's component name is its localized label text, while the count and combo use
		// fixed names such as BackupText and BackupCombo.
		backupField.getComponent().setName(
				MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_BACKUP));
		backupField.setEnabled(false);
		backupField.getComponent()
				.addActionListener(new ActionListener() {
					// The listener reads backupTextField and backupRetentionField only when it
					// fires, so it works even though those fields are assigned further down.
					public void actionPerformed(ActionEvent e) {
						backupTextField.setEnabled(backupField.isSelected());
						backupRetentionField.setEnabled(backupField
								.isSelected());
					}
				});

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(backupField, gbc);
		// Four-column count field; a NumericTextFieldValidator with bounds 1 and Integer.MAX_VALUE
		// is attached to its document.
		backupTextField = new DescribedTextField("", "", "", 4);
		backupTextField.getComponent().setName("BackupText");
		backupTextField.setEnabled(false);

		// This local is reused for each operation's count field in the rows below.
		JTextField textField = backupTextField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));
		// East anchoring pulls the count toward its combo; the anchor goes back to west before the
		// combo is added.
		gbc.anchor = GridBagConstraints.EAST;

		gbc.gridx++;
		panel.add(backupTextField, gbc);
		// Each combo gets the shared selections array and starts on the counts label at index 0.
		backupRetentionField = new DescribedComboBoxField("", "", selections,
				selections[0]);
		backupRetentionField.getComponent().setName("BackupCombo");
		backupRetentionField.setEnabled(false);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(backupRetentionField, gbc);

		// Backup verify row, built like the backup row with its own listener and component names.
		backupVerifyField = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_BACKUP_VERIFY), "",
				false);
		backupVerifyField.getComponent().setName(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_BACKUP_VERIFY));
		backupVerifyField.setEnabled(false);
		backupVerifyField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						backupVerifyTextField.setEnabled(backupVerifyField
								.isSelected());
						backupVerifyRetentionField
								.setEnabled(backupVerifyField.isSelected());
					}
				});
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(backupVerifyField, gbc);

		backupVerifyTextField = new DescribedTextField("", "", "", 4);
		backupVerifyTextField.getComponent().setName("BackupVerifyText");
		backupVerifyTextField.setEnabled(false);
		textField = backupVerifyTextField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(backupVerifyTextField, gbc);

		backupVerifyRetentionField = new DescribedComboBoxField("", "",
				selections, selections[0]);
		backupVerifyRetentionField.getComponent().setName("BackupVerifyCombo");
		backupVerifyRetentionField.setEnabled(false);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(backupVerifyRetentionField, gbc);

		// Restore row, same pattern: checkbox, numeric count field, unit combo, all initially
		// disabled.
		restoreField = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RESTORE), "", false);
		restoreField.getComponent().setName(
				MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RESTORE));
		restoreField.setEnabled(false);
		restoreField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						restoreTextField.setEnabled(restoreField.isSelected());
						restoreRetentionField.setEnabled(restoreField
								.isSelected());
					}
				});

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(restoreField, gbc);

		restoreTextField = new DescribedTextField("", "", "", 4);
		restoreTextField.getComponent().setName("RestoreText");
		restoreTextField.setEnabled(false);
		textField = restoreTextField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));
		gbc.anchor = GridBagConstraints.EAST;

		gbc.gridx++;
		panel.add(restoreTextField, gbc);
		restoreRetentionField = new DescribedComboBoxField("", "", selections,
				selections[0]);
		restoreRetentionField.getComponent().setName("RestoreCombo");
		restoreRetentionField.setEnabled(false);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(restoreRetentionField, gbc);

		// Clone row, same pattern as the rows above.
		cloneField = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_CLONE), "", false);
		cloneField.getComponent().setName(
				MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_CLONE));
		cloneField.setEnabled(false);
		cloneField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cloneTextField.setEnabled(cloneField.isSelected());
						cloneRetentionField.setEnabled(cloneField.isSelected());
					}
				});
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(cloneField, gbc);

		cloneTextField = new DescribedTextField("", "", "", 4);
		cloneTextField.getComponent().setName("CloneText");
		cloneTextField.setEnabled(false);
		textField = cloneTextField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(cloneTextField, gbc);

		cloneRetentionField = new DescribedComboBoxField("", "", selections,
				selections[0]);
		cloneRetentionField.getComponent().setName("CloneCombo");
		cloneRetentionField.setEnabled(false);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(cloneRetentionField, gbc);

		// Clone split row, the last in the grid, same pattern as the rows above.
		cloneSplitField = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_CLONE_SPLIT), "",
				false);
		cloneSplitField.getComponent().setName(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_CLONE_SPLIT));
		cloneSplitField.setEnabled(false);
		cloneSplitField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cloneSplitTextField.setEnabled(cloneSplitField
								.isSelected());
						cloneSplitRetentionField.setEnabled(cloneSplitField
								.isSelected());
					}
				});
		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(cloneSplitField, gbc);
		cloneSplitTextField = new DescribedTextField("", "", "", 4);
		cloneSplitTextField.getComponent().setName("CloneSplitText");
		cloneSplitTextField.setEnabled(false);
		textField = cloneSplitTextField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx++;
		panel.add(cloneSplitTextField, gbc);

		cloneSplitRetentionField = new DescribedComboBoxField("", "",
				selections, selections[0]);
		cloneSplitRetentionField.getComponent().setName("CloneSplitCombo");
		cloneSplitRetentionField.setEnabled(false);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(cloneSplitRetentionField, gbc);

		return panel;
	}

	/**
	 * Builds the outer form. The three radios share ButtonGroup bg, so selecting one clears the
	 * others. The all-operations count and combo sit on their own row under the second radio, and
	 * the per-operation panel spans three columns under the third. Everything is wrapped in a
	 * single FormRow of a FormRowPanel, which is finished before it is returned.
	 */
	private Component getRetentionConfiguration() {

		JPanel panel = new JPanel(new GridBagLayout());
		FormRowPanel formRowPanel = new FormRowPanel();
		FormRow row = new FormRow();
		row.setTitle("Select Operation to Configure retention");
		ButtonGroup bg = new ButtonGroup();
		panel.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();

		doNotRetainHistoryField = new DescribedRadioButtonField(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_DO_NOT_RETAIN_HISTORY),
				"", false, bg);
		doNotRetainHistoryField.getComponent()
				.addActionListener(new ActionListener() {
					// All three radios use this same listener body, which recomputes both groups
					// from the current radio states. Choosing do-not-retain, for example, passes
					// false to both refresh methods and disables both groups.
					public void actionPerformed(ActionEvent e) {
						refreshSelectionAllOperation(retainHistoryField
								.isSelected());
						refreshSelection(retainHistorySelectiveField
								.isSelected());
					}
				});

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		panel.add(doNotRetainHistoryField, gbc);

		retainHistoryField = new DescribedRadioButtonField(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RETAIN_HISTORY_FOR_ALL_OPERATIONS),
				"", false, bg);
		retainHistoryField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						refreshSelectionAllOperation(retainHistoryField
								.isSelected());
						refreshSelection(retainHistorySelectiveField
								.isSelected());
					}
				});

		gbc.gridy++;
		panel.add(retainHistoryField, gbc);

		retentionPeriodField = new DescribedTextField(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RETENTION_PERIOD),
				"", "", 4);
		JTextField textField = retentionPeriodField.getComponent();
		textField.getDocument().addDocumentListener(
				new NumericTextFieldValidator(textField, 1, Integer.MAX_VALUE));

		retentionPeriodField.setEnabled(false);
		// The 50-pixel left inset indents the count under its radio; the combo resets the inset to
		// zero.
		gbc.insets = new Insets(0, 50, 0, 0);
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(retentionPeriodField, gbc);

		retentionField = new DescribedComboBoxField("", "", selections,
				selections[0]);
		retentionField.setEnabled(false);
		gbc.gridx++;
		// A zero weightx keeps the combo from taking spare width, leaving it to column 0.
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		panel.add(retentionField, gbc);

		retainHistorySelectiveField = new DescribedRadioButtonField(
				MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_RETAIN_HISTORY_FOR_SELECTIVE_OPERATIONS),
				"", false, bg);

		retainHistorySelectiveField.getComponent()
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						refreshSelectionAllOperation(retainHistoryField
								.isSelected());
						refreshSelection(retainHistorySelectiveField
								.isSelected());
					}
				});

		gbc.gridx = 0;
		gbc.gridy++;
		panel.add(retainHistorySelectiveField, gbc);
		gbc.gridy++;
		// Spanning three columns lets the operation panel run under the radio column and both
		// retention columns.
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;

		// The operation panel is built last, so the per-operation fields are still null while the
		// radio listeners are being created; those listeners only read them once they fire.
		panel.add(getSelectionOperation(), gbc);

		row.addComponent(panel);
		formRowPanel.addFormRow(row);
		formRowPanel.finish();
		return formRowPanel;
	}

	/**
	 * Returns true when every entry has the same retention class and count as the first entry the
	 * iterator yields, and returns false at the first mismatch. Operation names are not compared.
	 * Because every entry is checked against one element, the unspecified HashSet order does not
	 * change the result. Example: {backup, 3, daily} with {clone, 3, weekly} gives false.
	 */
	private boolean isAllSame(Set<ProfileHistory> profileHistory) {
		Iterator<ProfileHistory> ph = profileHistory.iterator();
		// next() runs before any hasNext() check, so the set must not be empty; setValues calls
		// this only for sets of five or more.
		ProfileHistory firstElement = ph.next();
		// A null first entry skips all comparisons and yields true.
		if (firstElement != null) {
			while (ph.hasNext()) {
				ProfileHistory nextElement = ph.next();
				if (firstElement.getRetentionClass().equals(
						nextElement.getRetentionClass())
						&& firstElement.getCount() == nextElement.getCount()) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Picks a radio from the stored set. An empty set means no history. Five or more entries that
	 * all share class and count mean one setting for all operations. Any other non-empty set means
	 * selective, where each entry fills the row whose configured operation name it matches. A null
	 * set selects nothing. Example: five entries of 7 daily show all-operations with 7 and the
	 * days label, while four such entries fall through to the selective branch with four rows
	 * ticked. This method only sets and enables fields; clearing old values is left to resetAll.
	 */
	private void setValues(Profile profile) {

		Set<ProfileHistory> profileHistory = profile.getProfileHistorySet();
		if ((profileHistory != null) && (profileHistory.size() == 0)) {
			doNotRetainHistoryField.setSelected(true);
		} else if ((profileHistory != null) && (profileHistory.size() >= 5)
				&& (isAllSame(profileHistory))) {
			retainHistoryField.setSelected(true);

			// Any entry will do here, since isAllSame has shown they all share count and class.
			ProfileHistory ph = profileHistory.iterator().next();
			retentionPeriodField.setEnabled(true);
			// Concatenating with an empty string converts the int count to text for the field.
			retentionPeriodField.setText("" + ph.getCount());
			retentionField.setEnabled(true);
			retentionField.setSelectedItem(getValueFromRetention(ph
					.getRetentionClass()));
		} else if ((profileHistory != null) && (profileHistory.size() > 0)) {
			retainHistorySelectiveField.setSelected(true);
			// All five checkboxes are enabled, but a count and combo are enabled only for
			// operations that have an entry, through setValuesForOperation.
			backupField.setEnabled(true);
			backupVerifyField.setEnabled(true);
			restoreField.setEnabled(true);
			cloneField.setEnabled(true);
			cloneSplitField.setEnabled(true);
			// Names are compared with equals against the config values, looked up again for each
			// entry; an entry that matches none of the five is ignored.
			for (ProfileHistory ph : profileHistory) {
				if (ph.getOperationName().equals(
						ConfigProperty.stringProperty(
								"history.enable.backup").lookup(getContext()))) {
					setValuesForOperation(backupField, backupTextField,
							backupRetentionField, ph);
				} else if (ph.getOperationName().equals(
						ConfigProperty.stringProperty(
								"history.enable.backup-verify").lookup(
								getContext()))) {
					setValuesForOperation(backupVerifyField,
							backupVerifyTextField, backupVerifyRetentionField,
							ph);
				} else if (ph.getOperationName().equals(
						ConfigProperty.stringProperty("history.enable.restore")
								.lookup(getContext()))) {
					setValuesForOperation(restoreField, restoreTextField,
							restoreRetentionField, ph);
				} else if (ph.getOperationName().equals(
						ConfigProperty.stringProperty("history.enable.clone")
								.lookup(getContext()))) {
					setValuesForOperation(cloneField, cloneTextField,
							cloneRetentionField, ph);
				} else if (ph.getOperationName().equals(
						ConfigProperty.stringProperty(
								"history.enable.clone-split").lookup(
								getContext()))) {
					setValuesForOperation(cloneSplitField,
							cloneSplitTextField, cloneSplitRetentionField, ph);
				}
			}
		}
	}

	/**
	 * Fills one operation row: it ticks the checkbox, shows the stored count and selects the combo
	 * label mapped from the stored retention class. It enables the count and combo itself rather
	 * than relying on the checkbox listener.
	 */
	private void setValuesForOperation(DescribedCheckBoxField chb,
			DescribedTextField tf, DescribedComboBoxField cof, ProfileHistory ph) {
		chb.setSelected(true);
		tf.setEnabled(true);
		tf.setText("" + ph.getCount());
		cof.setEnabled(true);
		cof.setSelectedItem(getValueFromRetention(ph.getRetentionClass()));
	}

	/**
	 * Enables or disables the retention fields used for all operations.
	 */

	private void refreshSelectionAllOperation(boolean allOperation) {
		// Each radio listener passes retainHistoryField.isSelected(), so these two fields are
		// enabled only while the all-operations radio is chosen.
		retentionPeriodField.setEnabled(allOperation);
		retentionField.setEnabled(allOperation);
	}

	/**
	 * Enables or disables the per-operation fields.
	 * 
	 * @param selectiveOperation
	 */
	private void refreshSelection(boolean selectiveOperation) {

		// The five checkboxes follow the flag alone, but each count and combo needs both the flag
		// and its own checkbox. Example: true with only clone ticked enables all five checkboxes
		// but only clone's count and combo; false disables everything here.
		backupField.setEnabled(selectiveOperation);
		backupVerifyField.setEnabled(selectiveOperation);
		cloneField.setEnabled(selectiveOperation);
		cloneSplitField.setEnabled(selectiveOperation);
		restoreField.setEnabled(selectiveOperation);

		backupTextField.setEnabled(selectiveOperation
				&& backupField.isSelected());
		backupVerifyTextField.setEnabled(selectiveOperation
				&& backupVerifyField.isSelected());
		cloneTextField
				.setEnabled(selectiveOperation && cloneField.isSelected());
		cloneSplitTextField.setEnabled(selectiveOperation
				&& cloneSplitField.isSelected());
		restoreTextField.setEnabled(selectiveOperation
				&& restoreField.isSelected());
		backupRetentionField.setEnabled(selectiveOperation
				&& backupField.isSelected());
		backupVerifyRetentionField.setEnabled(selectiveOperation
				&& backupVerifyField.isSelected());
		cloneRetentionField.setEnabled(selectiveOperation
				&& cloneField.isSelected());
		cloneSplitRetentionField.setEnabled(selectiveOperation
				&& cloneSplitField.isSelected());
		restoreRetentionField.setEnabled(selectiveOperation
				&& restoreField.isSelected());
	}

	/**
	 * 
	 * Update Profile Update settings
	 */

	@Override
	public void updateSettings(ProfileUpdateSettings settings)
			throws ValidationException {

		// Builds a fresh set on each call, so settings receive only the current choice. That is
		// one not-enabled entry, five entries sharing one class and count, or one entry per ticked
		// operation. With no radio selected the set stays empty. Counts come from Integer.parseInt
		// on trimmed text, which throws NumberFormatException for non-numeric text, so
		// validateInput must pass first.
		Set<HistoryInfo> historyInfoSet = new HashSet<HistoryInfo>();

		if (doNotRetainHistoryField.isSelected()) {
			// The not-enabled entry carries a null retention class and a zero count.
			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.notEnabled").lookup(getContext()), null, 0));
		} else if (retainHistoryField.isSelected()) {
			// The class is computed once and shared by all five entries. Example: the days label
			// with "14" gives five entries, each with the daily class and count 14.
			String rc = getRetentionFromValue(retentionField.getSelectedItem()
					.toString());

			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.backup").lookup(getContext()), rc,
					Integer.parseInt(retentionPeriodField.getText().trim())));
			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.backup-verify").lookup(getContext()), rc,
					Integer.parseInt(retentionPeriodField.getText().trim())));
			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.restore").lookup(getContext()), rc,
					Integer.parseInt(retentionPeriodField.getText().trim())));
			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.clone").lookup(getContext()), rc,
					Integer.parseInt(retentionPeriodField.getText().trim())));
			historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
					"history.enable.clone-split").lookup(getContext()), rc,
					Integer.parseInt(retentionPeriodField.getText().trim())));

		} else if (retainHistorySelectiveField.isSelected()) {

			// Only ticked operations get an entry; an unticked operation is left out of the set
			// altogether.
			if (backupField.isSelected()) {
				historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
						"history.enable.backup").lookup(getContext()),
						getRetentionFromValue(backupRetentionField
								.getSelectedItem().toString()), Integer
								.parseInt(backupTextField.getText().trim())));
			}

			if (backupVerifyField.isSelected()) {
				historyInfoSet
						.add(new HistoryInfo(
								ConfigProperty.stringProperty("history.enable.backup-verify").lookup(getContext()),
								getRetentionFromValue(backupVerifyRetentionField
										.getSelectedItem().toString()),
								Integer.parseInt(backupVerifyTextField
										.getText().trim())));
			}
			if (restoreField.isSelected()) {
				historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
						"history.enable.restore").lookup(getContext()),
						getRetentionFromValue(restoreRetentionField
								.getSelectedItem().toString()), Integer
								.parseInt(restoreTextField.getText().trim())));
			}
			if (cloneField.isSelected()) {
				historyInfoSet.add(new HistoryInfo(ConfigProperty.stringProperty(
						"history.enable.clone").lookup(getContext()),
						getRetentionFromValue(cloneRetentionField
								.getSelectedItem().toString()), Integer
								.parseInt(cloneTextField.getText().trim())));
			}
			if (cloneSplitField.isSelected()) {
				historyInfoSet
						.add(new HistoryInfo(
								ConfigProperty.stringProperty("history.enable.clone-split").lookup(getContext()),
								getRetentionFromValue(cloneSplitRetentionField
										.getSelectedItem().toString()),
								Integer.parseInt(cloneSplitTextField.getText()
										.trim())));
			}
		}
		settings.setHistoryinfo(historyInfoSet);
	}

	/*
	 * Validations
	 */
	public void validateInput() throws ValidationException {

		// Only the fields of the selected radio are checked, and do-not-retain needs no checks. In
		// selective mode every ticked operation's count must be numeric, and the first failing
		// field ends the checks. An OperationException from these checks is rewrapped as a
		// ValidationException.
		try {

			if (retainHistoryField.isSelected()) {
				ValidationUtils.assertFieldNumeric(
						retentionPeriodField.getText(), "Count");
			}

			if (retainHistorySelectiveField.isSelected()) {
				// Starts true, and any ticked checkbox clears it, so it stays true only when none
				// of the five is ticked.
				boolean errorFlag = true;
				if (backupField.isSelected()) {
					ValidationUtils.assertFieldNumeric(
							backupTextField.getText(), "Backup Count");
					errorFlag = false;
				}

				if (backupVerifyField.isSelected()) {
					ValidationUtils.assertFieldNumeric(
							backupVerifyTextField.getText(),
							"Backup Verify Count");
					errorFlag = false;
				}

				if (restoreField.isSelected()) {
					ValidationUtils.assertFieldNumeric(
							restoreTextField.getText(), "Restore count");
					errorFlag = false;
				}
				if (cloneField.isSelected()) {
					ValidationUtils.assertFieldNumeric(
							cloneTextField.getText(), "Clone count");
					errorFlag = false;
				}
				if (cloneSplitField.isSelected()) {
					ValidationUtils.assertFieldNumeric(
							cloneSplitTextField.getText(), "Clone Split count");
					errorFlag = false;
				}

				// Selective retention with no operation ticked is rejected even though each
				// individual check passed.
				if (errorFlag
						== true) {
					throw Utils
							.createValidationException(MessageBundle
									.localizeMessage(GuiMsgKey.UI_GUI_HISTORY_ATLEAST_ONE_OPERATION_MUST_BE_SELECTED));
				}
			}
		} catch (OperationException oe) {
			throw Utils.createValidationException(oe);
		}
	}

	@Override
	public void refreshGUI(Profile profile) {
		// resetAll clears the previous profile's checkboxes, texts and combos before setValues
		// loads the new profile; the fields then follow the radio it chose, as a click does.
		resetAll();
		setValues(profile);
		refreshSelectionAllOperation(retainHistoryField.isSelected());
		refreshSelection(retainHistorySelectiveField.isSelected());

	}

	/**
	 * 
	 * History tab Enable/disable the tab
	 */

	@Override
	public void setEnabledAll(boolean enabled) {
		// The radios follow the flag directly, but the dependent fields are touched only when
		// their radio, and for operation rows their checkbox, is selected. Enabling the tab
		// therefore does not turn on fields whose choice is off.
		doNotRetainHistoryField.setEnabled(enabled);
		retainHistoryField.setEnabled(enabled);

		if (retainHistoryField.isSelected()) {
			retentionPeriodField.setEnabled(enabled);
			retentionField.setEnabled(enabled);
		}
		retainHistorySelectiveField.setEnabled(enabled);

		if (retainHistorySelectiveField.isSelected()) {
			backupField.setEnabled(enabled);

			if (backupField.isSelected()) {
				backupTextField.setEnabled(enabled);
				backupRetentionField.setEnabled(enabled);
			}

			backupVerifyField.setEnabled(enabled);

			if (backupVerifyField.isSelected()) {
				backupVerifyTextField.setEnabled(enabled);
				backupVerifyRetentionField.setEnabled(enabled);
			}
			restoreField.setEnabled(enabled);

			if (restoreField.isSelected()) {
				restoreTextField.setEnabled(enabled);
				restoreRetentionField.setEnabled(enabled);
			}
			cloneField.setEnabled(enabled);
			if (cloneField.isSelected()) {
				cloneTextField.setEnabled(enabled);
				cloneRetentionField.setEnabled(enabled);
			}
			cloneSplitField.setEnabled(enabled);
			if (cloneSplitField.isSelected()) {
				cloneSplitTextField.setEnabled(enabled);
				cloneSplitRetentionField.setEnabled(enabled);
			}
		}
	}

	/**
	 * Fetches the applicationConfigBundle bean from the Spring application context on first use
	 * and caches it in context; every operation-name lookup in this tab goes through here.
	 */
	private ConfigBundle getContext() {
		if (null == context) {
			context = (ConfigBundle) SnapManager.getSpringContext()
					.getApplicationContext().getBean("applicationConfigBundle");
		}
		return context;
	}

	/**
	 * Maps a combo label to a stored retention class by comparing it with each localized label:
	 * counts to count, days to daily, weeks to weekly, months to monthly. An unmatched label
	 * returns an empty string. Example: the localized days label returns the localized
	 * HISTORY_RETENTION_DAILY text.
	 */
	private String getRetentionFromValue(String value) {

		String returnVal = "";
		if (value.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_COUNTS))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_COUNT);
		} else if (value.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_DAYS))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_DAILY);
		} else if (value.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_WEEKS))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_WEEKLY);
		} else if (value.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_MONTHS))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_MONTHLY);
		}
		return returnVal;
	}

	/**
	 * Inverse of getRetentionFromValue, used when loading stored entries into the combos; an
	 * unmatched class returns an empty string, which is passed to setSelectedItem unchanged.
	 */
	private String getValueFromRetention(String retention) {
		String returnVal = "";
		if (retention.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_COUNT))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_COUNTS);
		} else if (retention.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_DAILY))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_DAYS);
		} else if (retention.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_WEEKLY))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_WEEKS);
		} else if (retention.equals(MessageBundle
				.localizeMessage(MsgKey.HISTORY_RETENTION_MONTHLY))) {
			returnVal = MessageBundle
					.localizeMessage(MsgKey.HISTORY_RETENTION_MONTHS);
		}
		return returnVal;
	}

	/**
	 * Clears values only; enabled states and the radio selection are left to setValues and the
	 * listeners.
	 */
	private void resetAll() {
		resetAllCheckboxes();
		resetAllTextboxes();
		resetAllComboboxes();
	}

	private void resetAllCheckboxes() {
		backupField.setSelected(false);
		backupVerifyField.setSelected(false);
		restoreField.setSelected(false);
		cloneField.setSelected(false);
		cloneSplitField.setSelected(false);		
	}
	private void resetAllTextboxes() {
		// The all-operations count is cleared along with the five operation counts.
		retentionPeriodField.setText("");
		backupTextField.setText("");
		backupVerifyTextField.setText("");
		restoreTextField.setText("");
		cloneTextField.setText("");
		cloneSplitTextField.setText("");
	}
	
	private void resetAllComboboxes() {
		// Index 0 is the counts label, the same default the combos are built with.
		retentionField.setSelectedItem(selections[0]);
		backupRetentionField.setSelectedItem(selections[0]);
		backupVerifyRetentionField.setSelectedItem(selections[0]);
		restoreRetentionField.setSelectedItem(selections[0]);
		cloneRetentionField.setSelectedItem(selections[0]);
		cloneSplitRetentionField.setSelectedItem(selections[0]);
	}
	
	/**
	 * 
	 * Registers the fields with the profile properties so that changes to them
	 * enable applying.
	 */
	private void enableDisableApplyOnChange() {
		// Registers every input, including the three radios and both all-operations fields, with
		// the owning ProfileProperties; it depends on all fields having been created first.
		this.getProperties().enableApplyOnChange(backupField);
		this.getProperties().enableApplyOnChange(backupTextField);
		this.getProperties().enableApplyOnChange(backupRetentionField);
		this.getProperties().enableApplyOnChange(backupVerifyField);
		this.getProperties().enableApplyOnChange(backupVerifyTextField);
		this.getProperties().enableApplyOnChange(backupVerifyRetentionField);
		this.getProperties().enableApplyOnChange(restoreField);
		this.getProperties().enableApplyOnChange(restoreTextField);
		this.getProperties().enableApplyOnChange(restoreRetentionField);
		this.getProperties().enableApplyOnChange(cloneField);
		this.getProperties().enableApplyOnChange(cloneTextField);
		this.getProperties().enableApplyOnChange(cloneRetentionField);
		this.getProperties().enableApplyOnChange(cloneSplitField);
		this.getProperties().enableApplyOnChange(cloneSplitTextField);
		this.getProperties().enableApplyOnChange(doNotRetainHistoryField);
		this.getProperties().enableApplyOnChange(cloneSplitRetentionField);
		this.getProperties().enableApplyOnChange(retainHistoryField);
		this.getProperties().enableApplyOnChange(retentionPeriodField);
		this.getProperties().enableApplyOnChange(retentionField);
		this.getProperties().enableApplyOnChange(retainHistorySelectiveField);
	}
}
