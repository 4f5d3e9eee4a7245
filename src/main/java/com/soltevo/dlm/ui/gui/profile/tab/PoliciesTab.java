/*
 * Builds the Policies tab of a profile's properties, with one section for backup retention and
 * protection policies and one for separately backed-up archive logs, and copies the user's choices
 * into a ProfileUpdateSettings. The constructor builds the upper section first, because it creates
 * the "backup archive logs separately" checkbox, and every archive-log control reads that
 * checkbox's state when it is built. Protection policy names are fetched once from the host's
 * facade into policyStrings, and both protection combo boxes list them after "None". A single
 * flag, isArchivelogBackupSepSelected, fed by the checkbox, enables or disables all archive-log
 * controls together. Windows profiles get no conformance or protection-policy controls, so those
 * fields stay null there.
 */
package com.soltevo.dlm.ui.gui.profile.tab;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.ArchivelogRetentionDurationInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.ProtectionPolicyInfo;
import com.soltevo.dlm.api.soap.ProtectionPolicyListResult;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.profile.ArchivelogDataset;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.ValidationUtilsTextFieldValidator;
import com.soltevo.dlm.ui.gui.profile.PoliciesPanel;
import com.soltevo.dlm.ui.gui.profile.ProfileProperties;
import com.soltevo.dlm.ui.gui.profile.ProfileUpdateSettings;
import com.soltevo.dlm.ui.gui.profile.ValidatableProfileTab;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.utilities.GuiMsgKey;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import netapp.sumo.toolkit.gui.LookAndFeel;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * <i>Profile->Policies</i> tab - shows retention policies, protection
 * policies and conformance information of a profile, for both the backups
 * and the separately backed up archive logs.
 */
public class PoliciesTab extends ValidatableProfileTab
{
	/**
	 * The NALogger instance to use when logging in this class.
	 */
	private static final NALogger logger = NALogger.getLogger(PoliciesTab.class);

	/**
	 * Retention rows for regular backups; refreshGUI, updateSettings, validateInput and
	 * setEnabledAll all delegate to the instance held here.
	 */
	private PoliciesPanel	  policiesPanel;

	/**
	 * Created only for non-Windows profiles; null otherwise, which is why later code tests windows
	 * or null before touching them.
	 */
	private JLabel			  protectionPolicyLabel;
	private JLabel			  logsProtectionPolicyLabel;
	private JLabel			  retentionDurationLabel;
	private JLabel			  logsConformanceLabel;

	/**
	 * Holds the archive-log retention count as text; updateSettings parses it with
	 * Integer.parseInt, so by then it must contain an integer.
	 */
	private DescribedTextField archivelogRetentionDurationTextField;
	private DescribedCheckBoxField archivelogsSeparateCheckBox;
	private DescribedCheckBoxField alLogsBackupWithOnline;

	/**
	 * Lists policyStrings, with NONE as the "no protection" choice; exists only for non-Windows
	 * profiles.
	 */
	private DescribedComboBoxField protectionListComboBox;

	private DescribedComboBoxField logsProtectionListComboBox;

	/**
	 * Unit for the archive-log retention count, chosen from the hours, days, weeks and months
	 * labels.
	 */
	private DescribedComboBoxField retentionDurationComboBox;

	private JLabel			  conformanceLabel;

	private JLabel			  conformanceValueLabel;

	private JLabel			  logsConformanceValueLabel;

	private JPanel archivelogPanel;

	/**
	 * Error text shown by displayMessage; set when the policy list comes back empty or the facade
	 * call fails, and null otherwise.
	 */
	private String message;

	/**
	 * These localized unit labels are both the combo box items and the values compared against the
	 * selection, so the comparisons only work because the same strings fill the combo box.
	 */
	private String hours = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_RETENTION_HOURS);
	private String days = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_RETENTION_DAYS);
	private String weeks = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_RETENTION_WEEKS);
	private String months = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_RETENTION_MONTHS);

	/**
	 * First entry of every protection combo box and the marker for "no protection policy"; a
	 * selection equal to it means no dataset.
	 */
	private static final String NONE = "None";

	/**
	 * Policies returned by the facade; null for Windows profiles, since createProtectionPolicyList
	 * only runs for non-Windows.
	 */
	List<ProtectionPolicyInfo> protectionPolicyList;

	/**
	 * NONE at index 0, followed by the policy names in the order the facade returned them.
	 */
	String[]				  policyStrings;

	/**
	 * Field initializers run right after the superclass constructor returns, so these three read
	 * whatever getProperties() gives at that point.
	 */
	private ProfileProperties props	= getProperties();

	Profile  profile = getProperties().getProfile();

	private boolean windows	= getProperties().getProfile().isWindows();

	/**
	 * Last known state of the separate-archive-logs checkbox, updated by its listeners and used to
	 * enable or disable every dependent control at once.
	 */
	private boolean isArchivelogBackupSepSelected;

	public PoliciesTab(ProfileProperties props)
	{
		super(props);
		// Regular backup policies go in the centre and archive-log policies along the bottom edge.
		setLayout(new BorderLayout());
		setBackground(LookAndFeel.getPropertyBackgroundColor());
		add(createRetentionAndProtectionPoliciesPanel(), BorderLayout.CENTER);
		// Must come after the line above: the archive-log panels read archivelogsSeparateCheckBox,
		// which only exists once the first panel has been built.
		add(createArchivelogRetentionAndProtectionPoliciesPanel(), BorderLayout.SOUTH);

		// Runs after both panels exist because it sets the state of controls from both of them.
		enableDisableArchivelogSeparatelyCheckBoxField(profile);

		addListenerForPolicies();
		// Installs the first validator on the retention text field for the default or loaded unit;
		// later unit changes replace it through the combo box listener.
		addListenerForArchivelogRetentionAndProtectionPolicies();
		enableDisableApplyOnChange();
	}
	/**
	 * Provides a panel to display the Retention Policies, Protection Manager
	 * Protection Policy related information.
	 * 
	 * @return JPanel for Retention and Protection policies
	 */
	protected JPanel createRetentionAndProtectionPoliciesPanel()
	{
		JPanel mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		mainPanel.setBackground(LookAndFeel.getPropertyBackgroundColor());

		mainPanel.setBorder(BorderFactory.createTitledBorder(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_TITLE_RETENTION_AND_PROTECTION_POLICY)));

		// Recomputed here, although the field initializer already set it, before any
		// Windows-dependent layout decisions.
		windows = getProperties().getProfile().isWindows();

		policiesPanel = new PoliciesPanel(props, props.getProfile()
				.getRetentionInfo());

		// Protection policies are only offered for non-Windows profiles
		if (!windows)
		{
			// Must run before the protection panel is built, because its combo boxes take their
			// items from policyStrings.
			createProtectionPolicyList();
		}

		JPanel protectionPanel = createProtectionPanelAndArchivelogsSeparateCheckBoxPanel();
		protectionPanel.setBackground(LookAndFeel.getPropertyBackgroundColor());

		if (windows)
		{
			// Windows only stacks the retention rows above the checkbox panel.
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(policiesPanel, BorderLayout.NORTH);
			mainPanel.add(protectionPanel, BorderLayout.SOUTH);
		}
		else
		{
			mainPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			// The field now refers to this new panel, which is the one added to the layout and
			// used by the rest of the tab.
			policiesPanel = new PoliciesPanel(props, props.getProfile()
					.getRetentionInfo());
			mainPanel.add(policiesPanel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			// No fill is set, so the protection panel keeps its preferred size and sits centred in
			// the extra space.
			mainPanel.add(protectionPanel, gbc);
		}

		return mainPanel;
	}

	/**
	 * Provides panel to display the Archivelog Retention and Protection policies,
	 * Protection Manager Protection policy.
	 * 
	 * @return JPanel for ArchiveLog Retention and Protection policies
	 */
	protected JPanel createArchivelogRetentionAndProtectionPoliciesPanel()
	{
		archivelogPanel = new JPanel(new GridBagLayout());
		archivelogPanel.setBackground(LookAndFeel.getPropertyBackgroundColor());
		archivelogPanel.setOpaque(false);
		archivelogPanel.setBorder(BorderFactory.createTitledBorder(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_TITLE_ARCHIVELOG_RETENTION_AND_PROTECTION_POLICY)));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		// Row 0 holds the retention count and unit, and row 1 holds the logs protection controls
		// and the online-backup checkbox.
		archivelogPanel.add(createLogsBackupRetentionPanel(), gbc);
		windows = getProperties().getProfile().isWindows();
		if(windows)
		{
			gbc.weighty = 1.0;
		}

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		JPanel protectionPanel = createArchivelogsProtectionPanelAndEnableOnlineCheckBoxPanel();
		protectionPanel.setBackground(LookAndFeel.getPropertyBackgroundColor());
		archivelogPanel.add(protectionPanel, gbc);

		return archivelogPanel;
	}
	/**
	 * Provides a panel to display the Protection Policies, Protection Manager
	 * Protection Policy related information.
	 * 
	 * @return JPanel for Protection policies
	 */
	protected JPanel createProtectionPanelAndArchivelogsSeparateCheckBoxPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(LookAndFeel.getPropertyBackgroundColor());
		panel.setOpaque(false);
		// Conformance and protection-policy rows exist only for non-Windows profiles; the Windows
		// branch further down shows just the checkbox.
		if (!windows)
		{
			panel.setLayout(new GridBagLayout());

			String protectionPolicyName = null;
			profile = getProperties().getProfile();
			Dataset dataset = profile.getDataset();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(8, 0, 4, 0);
			conformanceLabel = new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_CONFORMANCE_STATUS));
			panel.add(conformanceLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(8, 35, 4, 8);
			// Used when the profile has no dataset; otherwise the dataset's localized conformance
			// status is shown, camel-cased by Utils.getCamelCase.
			String conformanceStatus = "NONE";
			if (dataset != null)
			{
				conformanceStatus = dataset.getConformanceStatus()
						.toLocalizedString();
			}
			conformanceValueLabel = new JLabel(Utils
					.getCamelCase(conformanceStatus));
			panel.add(conformanceValueLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(8, 0, 4, 8);
			protectionPolicyLabel = new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_PROTECTION_MANAGER_PROTECTION_POLICY));
			protectionPolicyLabel.setOpaque(false);
			panel.add(protectionPolicyLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.insets = new Insets(5, 21, 0, 15);
			gbc.weightx = 1.0;
			protectionListComboBox = new DescribedComboBoxField(null, "",
					policyStrings, NONE);
			protectionListComboBox.setOpaque(false);

			protectionPolicyLabel.setEnabled(true);
			// A profile without a dataset, or a dataset without a policy name, shows NONE, which
			// is always present as item 0.
			if (dataset == null)
			{
				protectionPolicyName = NONE;
			}
			else
			{
				protectionPolicyName = getProperties().getProfile()
						.getDataset().getProtectionPolicyName();
			}

			if (protectionPolicyName == null)
			{
				protectionPolicyName = NONE;
			}

			protectionListComboBox.setSelectedItem(protectionPolicyName);
			((JComboBox) protectionListComboBox.getComponent())
					.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// Any change to the selection marks the profile properties as changed.
							getProperties().changed();
						}
					});

			panel.add(protectionListComboBox, gbc);

			// Pre-wraps any pending error at 80 characters before displayMessage can show it.
			if (!Utils.isEmpty(message))
			{
				message = com.soltevo.dlm.ui.gui.common.Utils.wrapString(
						message, 80);
			}
		}

		// Starts unchecked; enableDisableArchivelogSeparatelyCheckBoxField later checks and locks
		// it for profiles whose archive logs are already separated.
		archivelogsSeparateCheckBox = new DescribedCheckBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_BACKUP_ARCHIVELOGS_SEPARATELY), "", false);
		archivelogsSeparateCheckBox.getLabel()
				.addMouseListener(new MouseAdapter()
				{
					// Clicks on the checkbox's label also re-sync the dependent controls, reading
					// the checkbox's current state rather than the event source.
					@Override
					public void mouseClicked(MouseEvent e)
					{
						if (e.getSource() instanceof JComponent)
						{
							isArchivelogBackupSepSelected = archivelogsSeparateCheckBox
									.isSelected();
						}
						retentionDurationLabel
								.setEnabled(isArchivelogBackupSepSelected);
						archivelogRetentionDurationTextField
								.setEnabled(isArchivelogBackupSepSelected);
						retentionDurationComboBox
								.setEnabled(isArchivelogBackupSepSelected);
						archivelogRetentionDurationTextField
								.setEnabled(isArchivelogBackupSepSelected);
						// The conformance and logs-protection controls exist only for non-Windows
						// profiles, so touching them on Windows would hit null fields.
						if (!windows)
						{
							logsConformanceLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsConformanceValueLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsProtectionPolicyLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsProtectionListComboBox
									.setEnabled(isArchivelogBackupSepSelected);
						}

						alLogsBackupWithOnline
								.setEnabled(isArchivelogBackupSepSelected);
					}
				});

		archivelogsSeparateCheckBox.getComponent()
				.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// Takes the new state straight from the checkbox that fired the event,
						// then applies it to the same set of controls as the label listener above.
						if (ae.getSource() instanceof JCheckBox)
						{
							isArchivelogBackupSepSelected = ((JCheckBox) ae
									.getSource()).isSelected();
						}
						retentionDurationLabel
								.setEnabled(isArchivelogBackupSepSelected);
						archivelogRetentionDurationTextField
								.setEnabled(isArchivelogBackupSepSelected);
						retentionDurationComboBox
								.setEnabled(isArchivelogBackupSepSelected);
						archivelogRetentionDurationTextField
								.setEnabled(isArchivelogBackupSepSelected);
						if (!windows)
						{
							logsConformanceLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsConformanceValueLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsProtectionPolicyLabel
									.setEnabled(isArchivelogBackupSepSelected);
							logsProtectionListComboBox
									.setEnabled(isArchivelogBackupSepSelected);
						}

						alLogsBackupWithOnline
								.setEnabled(isArchivelogBackupSepSelected);
					}
				});

		// Row 2 puts the checkbox below the conformance and protection-policy rows built above.
		if (!windows)
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			panel.add(archivelogsSeparateCheckBox, gbc);
		}
		else
		{
			// On Windows this panel holds only the checkbox.
			panel.setLayout(new GridLayout());
			panel.add(archivelogsSeparateCheckBox, 0);
		}

		return panel;
	}

	/**
	 * Provides a panel to display the Archivelog Protection Policies, Protection
	 * Manager Protection Policy related information and Enable/Disable
	 * backup online checkbox panel
	 * 
	 * @return JPanel for Archivelog Protection policies and
	 *         Enable/Disable backup online
	 */
	protected JPanel createArchivelogsProtectionPanelAndEnableOnlineCheckBoxPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(LookAndFeel.getPropertyBackgroundColor());
		panel.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();
		if (!windows)
		{
			profile = getProperties().getProfile();

			// Null when the profile has no archive-log dataset; the conformance value then falls
			// back to "NONE" and the combo box is disabled.
			ArchivelogDataset archivelogDataset = profile
					.getArchivelogDataset();

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 0, 4, 0);
			logsConformanceLabel = new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_CONFORMANCE_STATUS));
			// disable on inactivating checkbox of Backup Archivelogs separately
			if (!archivelogsSeparateCheckBox.isSelected())
				logsConformanceLabel.setEnabled(false);
			panel.add(logsConformanceLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 38, 4, 8);
			String logconformanceStatus = "NONE";
			if (archivelogDataset != null)
			{
				logconformanceStatus = archivelogDataset
						.getConformanceStatus().toLocalizedString();
			}
			logsConformanceValueLabel = new JLabel(Utils
					.getCamelCase(logconformanceStatus));
			// disable on inactivating checkbox of Backup Archivelogs separately
			if (!archivelogsSeparateCheckBox.isSelected())
				logsConformanceValueLabel.setEnabled(false);
			panel.add(logsConformanceValueLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(15, 0, 4, 8);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			logsProtectionPolicyLabel = new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_PROTECTION_MANAGER_PROTECTION_POLICY));
			logsProtectionPolicyLabel.setOpaque(false);
			// disable on inactivating checkbox of Backup Archivelogs separately
			if (!archivelogsSeparateCheckBox.isSelected())
				logsProtectionPolicyLabel.setEnabled(false);
			panel.add(logsProtectionPolicyLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.insets = new Insets(5, 23, 0, 15);
			gbc.weightx = 1.0;
			logsProtectionListComboBox = new DescribedComboBoxField(null, "",
					policyStrings, NONE);
			logsProtectionListComboBox.setOpaque(false);
			// An empty policy list disables both the label and the combo box; with no archive-log
			// dataset only the combo box is disabled. If the dataset already names a policy, the
			// combo box is disabled with that policy selected, and only a missing name leaves it
			// enabled on NONE.
			if (protectionPolicyList.isEmpty())
			{
				logsProtectionPolicyLabel.setEnabled(false);
				logsProtectionListComboBox.setEnabled(false);
			}
			else if (archivelogDataset == null)
			{
				logsProtectionListComboBox.setEnabled(false);
			}
			else
			{
				String logsProtectionPolicyName = getProperties()
						.getProfile().getArchivelogDataset()
						.getProtectionPolicyName();

				if (logsProtectionPolicyName == null)
				{
					logsProtectionPolicyName = NONE;
				}
				else
				{
					logsProtectionListComboBox.setEnabled(false);
				}
				logsProtectionListComboBox
						.setSelectedItem(logsProtectionPolicyName);
			}
			// disable on inactivating checkbox of Backup Archivelogs separately
			if (!archivelogsSeparateCheckBox.isSelected())
				logsProtectionListComboBox.setEnabled(false);
			((JComboBox) logsProtectionListComboBox.getComponent())
					.addActionListener(new ActionListener()
					{

						public void actionPerformed(ActionEvent e)
						{
						}

					});
			panel.add(logsProtectionListComboBox, gbc);
			if (!Utils.isEmpty(message))
			{
				message = com.soltevo.dlm.ui.gui.common.Utils.wrapString(
						message, 80);
			}
		}
		// Shown for every profile type; a change to it marks the properties as changed so that
		// Apply can pick it up.
		alLogsBackupWithOnline = new DescribedCheckBoxField(MessageBundle
				.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_ARCHIVELOGS_WITH_ONLINE_BACKUPS), "", false);

		alLogsBackupWithOnline.getComponent()
				.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						getProperties().changed();
					}
				});
		alLogsBackupWithOnline.setBackground(LookAndFeel
				.getPropertyBackgroundColor());
		// disable on inactivating checkbox of Backup Archivelogs separately
		if (!archivelogsSeparateCheckBox.isSelected())
			alLogsBackupWithOnline.setEnabled(false);
		if (!windows)
		{
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			// Row 4 with gridwidth 2 places the checkbox below the two-column conformance and
			// policy rows, spanning both columns.
			gbc.gridy = 4;
			gbc.gridwidth = 2;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 0, 4, 0);
			panel.add(alLogsBackupWithOnline, gbc);
		}
		else
		{
			// On Windows the checkbox is the only component in this panel, so it takes cell 0,0.
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 0, 4, 95);
			panel.add(alLogsBackupWithOnline, gbc);
		}
		return panel;
	}

	private JPanel createLogsBackupRetentionPanel()
	{
		JPanel retentionMainPanel = new JPanel(new GridBagLayout());
		retentionMainPanel.setBackground(LookAndFeel
				.getPropertyBackgroundColor());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 0, 4, 63);
		retentionDurationLabel = new JLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_RETENTION_DURATION));
		if (!archivelogsSeparateCheckBox.isSelected())
		{
			retentionDurationLabel.setEnabled(false);
		}
		retentionMainPanel.add(retentionDurationLabel, gbc);

		JPanel retentionSubPanel = new JPanel(new FlowLayout());
		retentionSubPanel.setBackground(LookAndFeel
				.getPropertyBackgroundColor());
		// Text field four columns wide, filled with the stored count; a stored count of 0 shows as
		// empty.
		archivelogRetentionDurationTextField = new DescribedTextField(
				"", "", getRetentionDuration(profile
						.getArchivelogRetentionDurationCount()), 4);
		if (!archivelogsSeparateCheckBox.isSelected())
		{
			archivelogRetentionDurationTextField.setEnabled(false);
		}
		retentionSubPanel.add(archivelogRetentionDurationTextField);

		String[] durationStrings = new String[] { hours, days, weeks, months };
		// Defaults to the first label, hours, until enableDisableArchivelogSeparatelyCheckBoxField
		// selects the profile's stored unit.
		retentionDurationComboBox = new DescribedComboBoxField(null, "",
				durationStrings, durationStrings[0]);

		if (!archivelogsSeparateCheckBox.isSelected())
		{
			retentionDurationComboBox.setEnabled(false);
		}
		retentionSubPanel.add(retentionDurationComboBox);
		((JComboBox) retentionDurationComboBox.getComponent())
				.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Changing the unit replaces the text field's validator with one for the
						// new unit's retention class.
						addListenerForArchivelogRetentionAndProtectionPolicies();
					}
				});
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10, 10, 4, 27);
		retentionMainPanel.add(retentionSubPanel, gbc);

		return retentionMainPanel;
	}

	private String getRetentionDuration(long tempRetentionVal)
	{
		// A count of 0 becomes an empty string so the field shows blank instead of "0"; for
		// example, 7 becomes "7".
		return tempRetentionVal == 0 ? "" : String
				.valueOf(tempRetentionVal);
	}

	private void createProtectionPolicyList()
	{
		// Fetches the protection policies on the profile's host through SMGUIFacade and turns them
		// into the combo box items in policyStrings. An empty result or an SmoException leaves an
		// explanation in message instead of failing the tab.
		Throwable cause;
		try
		{

			profile = getProperties().getProfile();

			SMGUIFacade smoFacade = SnapManager.createFacade(profile.getHost());

			protectionPolicyList = new ArrayList<ProtectionPolicyInfo>();

			ProtectionPolicyListResult result = smoFacade
					.createProtectionPolicyList();
			protectionPolicyList = result.getProtectionPolicyList();

			if (null != protectionPolicyList && protectionPolicyList.isEmpty())
			{
				message = MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_NO_PROTECTION_POLICIES_FOUND);
			}
		}
		catch (SmoException e)
		{
			// Reports the wrapped cause when there is one, so the user sees the underlying error
			// rather than the facade wrapper.
			cause = e.getCause();
			if (cause == null)
			{
				cause = e;
			}
			message = logger.internal(Utils.niceThrowableMessage(cause));
		}
		// One extra slot keeps NONE at index 0; for example, policies named A and B give {"None",
		// "A", "B"}.
		policyStrings = new String[protectionPolicyList.size() + 1];
		policyStrings[0] = NONE;
		for (int i = 0; i < protectionPolicyList.size(); i++)
		{
			policyStrings[i + 1] = protectionPolicyList.get(i).getName();
		}
	}

	private void addListenerForPolicies()
	{
		// The click handlers are attached only when there is an error to report; without one, the
		// combo boxes behave normally.
		if (null != message)
		{
			if (protectionListComboBox != null)
				((JComboBox) protectionListComboBox.getComponent())
						.addMouseListener(new ProtectionPolicyListener());
			if (logsProtectionListComboBox != null)
				((JComboBox) logsProtectionListComboBox.getComponent())
						.addMouseListener(new ProtectionPolicyListener());
		}
	}

	/**
	 * Shows the protection-policy error dialog when a combo box is pressed or clicked; the other
	 * mouse events do nothing.
	 */
	class ProtectionPolicyListener implements MouseListener
	{

		public void mouseClicked(MouseEvent e)
		{
			displayMessage();
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{
			displayMessage();
		}

		public void mouseReleased(MouseEvent e)
		{
		}
	}

	/**
	 * Looks up the localized retention-class name for the selected unit and installs a validator
	 * for it on the retention text field. If the selection equals none of the four labels, the
	 * current validator stays in place.
	 */
	private void addListenerForArchivelogRetentionAndProtectionPolicies()
	{
		if (retentionDurationComboBox.getSelectedItem().equals(hours))
		{
			String retentionInterval = MessageBundle
					.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y);
			validateTextField(retentionInterval);
		}
		if (retentionDurationComboBox.getSelectedItem().equals(days))
		{
			String retentionInterval = MessageBundle
					.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__D_A_I_L_Y);
			validateTextField(retentionInterval);
		}
		if (retentionDurationComboBox.getSelectedItem().equals(weeks))
		{
			String retentionInterval = MessageBundle
					.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__W_E_E_K_L_Y);
			validateTextField(retentionInterval);
		}
		if (retentionDurationComboBox.getSelectedItem().equals(months))
		{
			String retentionInterval = MessageBundle
					.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__M_O_N_T_H_L_Y);
			validateTextField(retentionInterval);
		}
	}

	/**
	 * Each PoliciesTab keeps its own: check is 1 while listener is installed on its retention
	 * text field, and 0 before the first install.
	 */
	private int		  check;
	private DocumentListener	listener;

	/**
	 * Returns the same listener it adds so the caller can keep it for later removal.
	 */
	private DocumentListener addListener(JTextField textField,
			DocumentListener documentlistener)
	{
		textField.getDocument().addDocumentListener(documentlistener);
		return documentlistener;
	}

	private void removeListener(JTextField textField,
			DocumentListener documentlistener)
	{
		textField.getDocument().removeDocumentListener(documentlistener);
	}

	/**
	 * Builds the message key and the attribute name from the retention-class name; for a class
	 * named X they are "ui.gui.retentionClass.X.duration" and "retain.X.duration".
	 */
	private void validateTextField(String retentionInterval)
	{
		GuiMsgKey retentionMsgKey = GuiMsgKey.parseKey("ui.gui.retentionClass."
				+ retentionInterval + ".duration");
		JTextField textField = archivelogRetentionDurationTextField
				.getComponent();

		DocumentListener documentlistener = new ValidationUtilsTextFieldValidator(
				textField, "profile.attribute", retentionMsgKey,
				"retain." + retentionInterval + ".duration", false);

		// replace the previously installed validator with the new one
		if (check == 1)
		{
			removeListener(textField, listener);
			check = 0;
		}

		// Runs right after the removal above, so each call leaves exactly one validator installed
		// and recorded in listener.
		if (check == 0)
		{
			listener = addListener(textField, documentlistener);
			check = 1;
		}
	}

	private void displayMessage()
	{
		// Shows the error only when no policies are available and there is something to say;
		// otherwise a press does nothing.
		if ((null == protectionPolicyList || protectionPolicyList.isEmpty())
				&& message != null)
		{
			message = com.soltevo.dlm.ui.gui.common.Utils.wrapString(
					message, 80);
			JOptionPane
					.showMessageDialog(
							this,
							message,
							MessageBundle
									.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_PROTECTION_MANAGER_ERROR),
							JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method ensures that the GUI elements that are associated with this
	 * tab reflect the Profile passed in.
	 * 
	 * @param profile
	 *            Reflects the profile that is in focus.
	 */
	@Override
	public void refreshGUI(Profile profile)
	{
		// Reloads the retention rows, the archive-log controls and the protection selections from
		// the given profile, then repaints with updateUI.
		policiesPanel.updateRows(profile.getRetentionInfo());
		enableDisableArchivelogSeparatelyCheckBoxField(profile);
		updateProtectionPolicies(profile);
		updateUI();
	}

	private boolean isRemoveDataset(ProfileUpdateSettings settings)
	{
		// True only when a protection combo box exists, NONE is selected, and the profile
		// currently has a dataset; that is, protection is being turned off.
		boolean retVal = false;
		boolean protect = settings.getProfile().getDataset() != null;

		if (null != protectionListComboBox
				&& NONE.equals(protectionListComboBox.getSelectedItem())
				&& protect)
		{
			retVal = true;
		}
		return retVal;
	}

	private boolean isRemoveLogsDataset(ProfileUpdateSettings settings)
	{
		boolean retVal = false;
		// Same rule as isRemoveDataset, applied to the archive-log dataset and its combo box.
		boolean logsProtect = settings.getProfile().getArchivelogDataset() != null;

		if (null != logsProtectionListComboBox
				&& NONE.equals(logsProtectionListComboBox.getSelectedItem())
				&& logsProtect)
		{
			retVal = true;
		}
		return retVal;
	}

	/**
	 * saves the current retention policy settings to the corresponding fields
	 * of the settings object passed in.
	 * 
	 * @param settings
	 *            The settings object.
	 */
	@Override
	public void updateSettings(ProfileUpdateSettings settings)
			throws ValidationException
	{
		// Regular retention settings are always copied; the protection and archive-log parts
		// depend on the platform and the checkbox.
		settings.setRetentionInfo(policiesPanel.getCurrentRetentionSettings());
		if (!settings.isWindows())
		{
			if (protectionListComboBox != null
					&& NONE.equals(protectionListComboBox.getSelectedItem()))
			{
				// Picking NONE asks for the dataset to be removed, but only if the profile has
				// one, as isRemoveDataset checks.
				settings.setRemoveDataset(isRemoveDataset(settings));
			}

			if (protectionListComboBox != null
					&& !NONE
							.equals(protectionListComboBox.getSelectedItem()))
			{
				settings
						.setDatasetInfo(getProtectionInfo(protectionListComboBox));
			}
			else
			{
				// No policy chosen, so no dataset info is sent.
				settings.setDatasetInfo(null);
			}
		}
		if (archivelogsSeparateCheckBox.isSelected())
		{
			// Rejects a count of 0 before any parsing below; text that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			validatePrimaryRetentionDuration();
			ArchivelogSettingsInfo archivelogSettingsInfo = new ArchivelogSettingsInfo();
			ArchivelogRetentionDurationInfo archivelogRetentionDurationInfo = new ArchivelogRetentionDurationInfo();
			// Exactly one unit field of the duration info is set from the text; for example, "3"
			// with days selected calls setDays(3) and leaves the other units unset.
			if (retentionDurationComboBox.getSelectedItem().equals(hours))
			{
				archivelogRetentionDurationInfo
						.setHours(Integer
								.parseInt(archivelogRetentionDurationTextField
										.getText()));
			}
			if (retentionDurationComboBox.getSelectedItem().equals(days))
			{
				archivelogRetentionDurationInfo
						.setDays(Integer
								.parseInt(archivelogRetentionDurationTextField
										.getText()));
			}
			if (retentionDurationComboBox.getSelectedItem().equals(weeks))
			{
				archivelogRetentionDurationInfo
						.setWeeks(Integer
								.parseInt(archivelogRetentionDurationTextField
										.getText()));
			}
			if (retentionDurationComboBox.getSelectedItem().equals(months))
			{
				archivelogRetentionDurationInfo
						.setMonths(Integer
								.parseInt(archivelogRetentionDurationTextField
										.getText()));
			}
			archivelogSettingsInfo
					.setArchivelogRetentionDurationInfo(archivelogRetentionDurationInfo);
			// Sets one of two separate flags, so the settings say explicitly whether archive logs
			// are included with online backups or not.
			if (alLogsBackupWithOnline.isSelected())
			{
				archivelogSettingsInfo.setIsIncludeWithOnlineBackups(true);
			}
			else if (!alLogsBackupWithOnline.isSelected())
			{
				archivelogSettingsInfo.setNotIncludeWithOnlineBackups(true);
			}

			if (!settings.isWindows())
			{
				if (logsProtectionListComboBox != null
						&& NONE.equals(logsProtectionListComboBox
								.getSelectedItem()))
				{
					archivelogSettingsInfo
							.setRemoveArchivelogsDataset(isRemoveLogsDataset(settings));
				}

				// Unlike the primary dataset, no logs dataset info is set when NONE is selected.
				if (logsProtectionListComboBox != null
						&& !NONE.equals(logsProtectionListComboBox
								.getSelectedItem()))
				{
					archivelogSettingsInfo
							.setLogsDatasetInfo(getProtectionInfo(logsProtectionListComboBox));
				}

			}

			settings.setArchivelogSettingsInfo(archivelogSettingsInfo);
		}
		if (!archivelogsSeparateCheckBox.isSelected())
		{
			// With the checkbox cleared, no archive-log settings are sent at all.
			settings.setArchivelogSettingsInfo(null);

		}

	}

	private void validatePrimaryRetentionDuration() throws ValidationException
	{
		// Expects an integer in the text field; a count of 0 is refused, with the selected unit
		// named in the message, and negative values are not checked here.
		int duration = Integer.parseInt(archivelogRetentionDurationTextField
				.getText());
		if (duration == 0)
		{
			throw new ValidationException(
					MessageBundle
							.localizeMessage(
									GuiMsgKey.UI_GUI_WIZARDS_PROFILE_POLICIES_ALM_INVALID_DURATION,
									new Object[] { retentionDurationComboBox
											.getSelectedItem() }));
		}
	}

	/**
	 * Returns a <code>DatasetInfo</code> object that holds the protection
	 * policy currently selected in the given combo box.
	 * 
	 * @return Protection Policy Object from the currently chosen combo box
	 */
	public DatasetInfo getProtectionInfo(
			DescribedComboBoxField currentProtectionListComboBox)
	{
		DatasetInfo datasetInfo = new DatasetInfo();
		String selectedItem = (String) currentProtectionListComboBox
				.getSelectedItem();

		// NONE maps to a null policy name; any other item is used as the name unchanged.
		String policyName = NONE.equals(selectedItem) ? null : selectedItem;

		datasetInfo.setProtectionPolicyName(policyName);

		return datasetInfo;
	}

	/**
	 * Call this method to enable/disable all subcomponents of this panel.
	 * 
	 * @param enabled
	 *            true if all subcomponents are to be enabled; false if they are
	 *            to be disabled.
	 */
	@Override
	public void setEnabledAll(boolean enabled)
	{
		// The protection controls exist only for non-Windows profiles.
		if (!windows)
		{
			conformanceLabel.setEnabled(enabled);
			conformanceValueLabel.setEnabled(enabled);
			protectionPolicyLabel.setEnabled(enabled);
			protectionListComboBox.setEnabled(enabled);
		}
		policiesPanel.setEnabledAll(enabled);
		// Once a profile's archive logs are separated, the checkbox is switched off here.
		if (profile.isArchivelogsSeparated())
			archivelogsSeparateCheckBox.setEnabled(false);
		// The archive-log controls follow enabled only while the checkbox is selected; otherwise
		// they keep their current state.
		if (archivelogsSeparateCheckBox.isSelected())
		{
			archivelogsSeparateCheckBox.setEnabled(enabled && !profile.isArchivelogsSeparated());
			retentionDurationLabel.setEnabled(enabled);
			archivelogRetentionDurationTextField.setEnabled(enabled);
			retentionDurationComboBox.setEnabled(enabled);

			if (!windows)
			{
				logsConformanceLabel.setEnabled(enabled);
				logsConformanceValueLabel.setEnabled(enabled);
				logsProtectionPolicyLabel.setEnabled(enabled);
				logsProtectionListComboBox.setEnabled(enabled);
			}
			alLogsBackupWithOnline.setEnabled(enabled);
		}
	}

	/**
	 * Verify correctness of the information that has been received.
	 * 
	 * @throws ValidationException
	 *             containing the reason why field is not valid.
	 */
	public void validateInput() throws ValidationException
	{
		policiesPanel.validateInput();

		// Archive-log retention is checked only when the logs are backed up separately; the
		// selected unit decides which retention class the count is checked against.
		if (archivelogsSeparateCheckBox.isSelected())
		{
			if (retentionDurationComboBox.getSelectedItem().equals(hours))
			{
				String retentionInterval = MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y);
				validateArchivelogsRetention(retentionInterval);
			}

			else if (retentionDurationComboBox.getSelectedItem().equals(days))
			{
				String retentionInterval = MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__D_A_I_L_Y);
				validateArchivelogsRetention(retentionInterval);
			}
			else if (retentionDurationComboBox.getSelectedItem().equals(weeks))
			{
				String retentionInterval = MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__W_E_E_K_L_Y);
				validateArchivelogsRetention(retentionInterval);
			}
			else if (retentionDurationComboBox.getSelectedItem().equals(months))
			{
				String retentionInterval = MessageBundle
						.localizeMessage(GuiMsgKey.UI_GUI_RETENTION_CLASS__M_O_N_T_H_L_Y);
				validateArchivelogsRetention(retentionInterval);
			}
		}

	}

	private void validateArchivelogsRetention(String retentionInterval)
	{
		// Uses the same key and attribute pattern as validateTextField, but checks the trimmed
		// text once through ValidationUtils.verifyField instead of installing a listener.
		GuiMsgKey retentionMsgKey = GuiMsgKey.parseKey("ui.gui.retentionClass."
				+ retentionInterval + ".duration");
		ValidationUtils.verifyField("profile.attribute",
				archivelogRetentionDurationTextField.getText().trim(),
				retentionMsgKey, "retain." + retentionInterval + ".duration",
				false);
	}

	// currently unused
	private void validateInput(String textFieldValue, String msgKey)
	{
		ValidationUtils.assertFieldNotEmpty(textFieldValue, msgKey);
	}

	/**
	 * used to enable or disable the archivelogsSeparateCheckBox under Profile tab.
	 * 
	 * @param profile
	 *            Current Profile
	 */
	public void enableDisableArchivelogSeparatelyCheckBoxField(Profile profile)
	{
		// Once a profile separates its archive logs, the checkbox is checked and disabled so the
		// choice cannot be undone from this tab.
		if (profile.isArchivelogsSeparated())
		{
			archivelogsSeparateCheckBox
					.setSelected(profile.isArchivelogsSeparated());
			archivelogsSeparateCheckBox.setEnabled(false);
		}
		retentionDurationLabel.setEnabled(profile.isArchivelogsSeparated());
		archivelogRetentionDurationTextField.setEnabled(profile
				.isArchivelogsSeparated());
		// Always refreshes the count, showing blank for 0, whether or not the field is enabled.
		archivelogRetentionDurationTextField
				.setText(getRetentionDuration(profile
						.getArchivelogRetentionDurationCount()));
		retentionDurationComboBox
				.setEnabled(profile.isArchivelogsSeparated());
		// The stored class name is lower-cased and trimmed before selection, so it only selects an
		// item when it then equals one of the unit labels.
		if (profile.isArchivelogsSeparated())
			retentionDurationComboBox.setSelectedItem(profile
					.getArchivelogRetentionDurationClass().toLowerCase().trim());

		// For a profile that is not separated, the logs controls and the online checkbox keep
		// their current state.
		if (profile.isArchivelogsSeparated())
		{
			if (!windows)
			{
				logsConformanceLabel.setEnabled(profile
						.isArchivelogsSeparated());
				logsConformanceValueLabel.setEnabled(profile
						.isArchivelogsSeparated());
				logsProtectionPolicyLabel.setEnabled(profile
						.isArchivelogsSeparated());
				logsProtectionListComboBox.setEnabled(profile
						.isArchivelogsSeparated());
			}

			alLogsBackupWithOnline.setEnabled(profile
					.isArchivelogsSeparated());
			// The online-backup checkbox is loaded from the profile only for separated profiles.
			alLogsBackupWithOnline.setSelected(profile
					.isIncludedWithOnline());

		}
	}

	/**
	 * Selects each protection combo box's current policy, or NONE when there is no dataset or no
	 * policy name; a null combo box, as on Windows, is skipped.
	 */
	private void updateProtectionPolicies(Profile profile)
	{

		String policyName = null;

		if (profile.getDataset() != null)
		{
			policyName = profile.getDataset().getProtectionPolicyName();
		}

		// the protection combo boxes only exist for non-Windows profiles
		if (protectionListComboBox != null)
		{
			protectionListComboBox.setSelectedItem((policyName != null) ? policyName
					: NONE);
		}

		policyName = null;

		if (profile.getArchivelogDataset() != null)
		{
			policyName = profile.getArchivelogDataset()
					.getProtectionPolicyName();
		}
		if (logsProtectionListComboBox != null)
		{
			logsProtectionListComboBox.setSelectedItem(((policyName != null) ? policyName
					: NONE));
		}
	}

	/**
	 * Registers the retention fields, and on non-Windows the protection combo boxes, with
	 * enableApplyOnChange of the profile properties; the combo boxes are only passed there because
	 * they only exist there.
	 */
	public void enableDisableApplyOnChange()
	{
		getProperties().enableApplyOnChange(archivelogRetentionDurationTextField);
		getProperties().enableApplyOnChange(retentionDurationComboBox);
		if (!windows)
		{
			getProperties().enableApplyOnChange(protectionListComboBox);
			getProperties().enableApplyOnChange(logsProtectionListComboBox);
		}

	}

}
