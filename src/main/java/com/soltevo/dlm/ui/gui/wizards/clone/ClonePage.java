/*
 * Builds and drives the first data-collection page of the clone wizard: the new SID, label,
 * comment, target host and space reservation, the storage copy to clone from, whether to start
 * from a loaded clone specification file, and a list of external archive log locations. The
 * constructor builds the whole component tree once from the wizard's backup and profile. Listener
 * callbacks keep the shared fields backupLocationInfo and fromSecondary, and the load action's
 * enabled state, in step with the user's choices. validateInput checks the entries and ends with a
 * host authentication that may prompt; setupNextPage then copies everything into the wizard's
 * CloneSettings and, when a specification file is loaded, parses it into the clone specification
 * model. The archive log table displays defaultTableModel, while the inner LocationsTableModel
 * keeps a parallel list that drives the remove button.
 */
package com.soltevo.dlm.ui.gui.wizards.clone;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.CollectionUtils;
import com.soltevo.common.util.StringUtils;
import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.BackupLocationInfo;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.processing.RecoveryStatus;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedLabel;
import com.soltevo.dlm.ui.gui.common.DescribedRadioButtonField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.common.ImagesResourceManager;
import com.soltevo.dlm.ui.gui.common.SidTextFieldValidator;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.common.ValidationUtilsTextFieldValidator;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Backup;
import com.soltevo.dlm.ui.gui.wizards.common.ValidatableDataCollectionWizardPage;
import com.soltevo.dlm.ui.gui.wizards.restore.BackupLocationWrapper;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.GuiMsgKey;
import com.soltevo.dlm.utilities.MsgKey;

import foxtrot.Task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import netapp.sumo.toolkit.gui.wizard.Wizard;
import netapp.sumo.toolkit.gui.wizard.WizardPage;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 *  Prompts the user for all values necessary to perform the clone operation (e.g. new SID).
 */
public class ClonePage extends ValidatableDataCollectionWizardPage {
    private static final NALogger logger = NALogger.getLogger(ClonePage.class);
    private JPanel mainPanel;
    private DescribedTextField newSidField;
    private DescribedTextField labelField;
    private LocationsTableModel locationsTableModel;
    private DescribedTextField commentField;
    private JPanel archiveLogMainPannel;
    private DescribedTextField hostField;
    private DescribedLabel archivelogLocationLabel;
    private DescribedComboBoxField spaceReservedField;
    /**
     * Localized reset warning, looked up on the first Reset click and then reused by every page
     * instance because the field is static.
     */
    private static String messageDialogPrereset = null;
    private DescribedRadioButtonField guessRadioButton;
    private DescribedRadioButtonField loadRadioButton;
    private DescribedRadioButtonField primaryRadioButton;
    private DescribedRadioButtonField secondaryRadioButton;
    private JButton loadButton;
    
    /* properties that are set as a consequence of what the user has has choosen in the page */
    private BackupLocationInfo backupLocationInfo;
    /**
     * Model that locationsTable actually displays; rows added and removed here are mirrored in
     * locationsTableModel's list.
     */
    private DefaultTableModel defaultTableModel;
    /**
     * True when the backup has been freed; together with protekted it picks one of the four backup
     * location layouts.
     */
    private boolean freed;
    /**
     * Recovery status read from the backup; validateInput uses it, when the recovery status config
     * flag is on, to require at least one archive log location for an expired backup.
     */
    private RecoveryStatus recoveryStatus;
    private JScrollPane scrollPane;
    /**
     * True when the backup is protected and a secondary location list was returned; set back to
     * false when the facade returns null.
     */
    private boolean protekted;
    /**
     * Single-column, headerless table of external archive log locations; setupNextPage reads its
     * cells and validateInput checks its row count.
     */
    protected JTable locationsTable;
    /**
     * Replaced in setupNextPage by one entry per table row; the entry for a row whose editing
     * could not be stopped stays null.
     */
    private String[] recoverFromLocations = {""};
    /**
     * Whether the clone reads from secondary storage. It starts false, is set by the radio
     * listeners or for a secondary-only backup, and is copied into the settings by setupNextPage.
     */
    private boolean fromSecondary;
    
    public static final String SID_COMPONENT = "SID_COMPONENT";
    public static final String HOST_COMPONENT = "HOST_COMPONENT";
    public static final String SPACE_RESERVED_COMPONENT = "SPACE_RESERVED_COMPONENT";
    public static final String LABEL_COMPONENT = "LABEL_COMPONENT";
    public static final String COMMENT_COMPONENT = "COMMENT_COMPONENT";
	
    public static final String GUESS_COMPONENT = "GUESS_COMPONENT";
	public static final String LOAD_COMPONENT = "LOAD_COMPONENT";
    public static final String LOAD_BUTTON = "LOAD_BUTTON";
    
    /**
     * Created lazily by loadAction on first use, unless setFileLoader supplied one first.
     */
    private JFileChooser fileLoader;
    /**
     * Read-only field holding the absolute path picked through loadAction; its trimmed text is the
     * spec file name that setupNextPage uses.
     */
    private JTextField filenameTF;
    
    /**
     * Initial value given to each row added by the + button.
     */
    private static final String NEW_LOCATION_FILE = "";
    /**
     * Index of the only table column, which holds the location path.
     */
    private static final int LOCATION_FILES_NDX = 0;
    
    private static final String PAGE_TITLE = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CLONE_PAGE_TITLE);
    private static final String SID_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_NEW_SID);
    private static final String SID_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_NEW_SID_DESC);
    private static final String LABEL_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_LABEL_LABEL);
    private static final String LABEL_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_LABEL_DESC);
    private static final String COMMENT_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_COMMENT_LABEL);
    private static final String COMMENT_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_COMMENT_DESC);
    private static final String HOST_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_HOST_LABEL);
    private static final String HOST_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_HOST_DESC);
    
    private static final String CREATION_TYPE_TITLE = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_TITLE);
	private static final String GUESS_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_GUESS_LABEL);
	private static final String GUESS_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_GUESS_DESC);
	private static final String GUESS_TOOLTIP = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_GUESS_TOOL_TIP);
	private static final String LOAD_LABEL = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_LOAD_LABEL);
	private static final String LOAD_DESCRIPTION = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_LOAD_DESC);
	private static final String LOAD_TOOLTIP = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_LOAD_TOOL_TIP);
	
    protected static final String ACTION_LABEL_LOAD = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_LOAD_LABEL);
    protected static final String SUFFIX_CLONEMAP = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_FILE_SUFFIX);
    protected static final String FILES = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_FILES);
    
	protected static final String MESSAGE_DIALOG_PRELOAD = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_WARNING_LOAD);
	protected static final String MESSAGE_DIALOG_EMPTY_FILENAME = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR_EMPTY_FILE_NAME);
	protected static final String ERROR = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR);
	private static final String WARNING = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_WARNING);
	
	/**
	 * Cached the first time validation fails and shared across instances, like
	 * messageDialogPrereset.
	 */
	private static String missingSid;
    private static String missingFilename;
    
    /**
     * setWizard must run first, because building the components casts getWizard() to CloneWizard
     * to read the backup and the profile host. The last call selects the guess option and disables
     * the load action. It works because loadAction is assigned by its field initializer, which
     * runs before this constructor body.
     */
    public ClonePage(Wizard wizard) {
        setWizard(wizard);
        mainPanel = getMainComponent();
        setGuessSelected(true);
    }
    
	public DescribedRadioButtonField getGuessRadioButton() {
		return guessRadioButton;
	}
    
	public DescribedRadioButtonField getLoadRadioButton() {
		return loadRadioButton;
	}

    /**
     * Keeps the Load button's action enabled only while the load option is selected.
     */
    protected void setLoadSelected(boolean aSelected) {
    	loadRadioButton.setSelected(aSelected);
    	loadAction.setEnabled(aSelected);
    }

    /**
     * Mirror of setLoadSelected: selecting guess disables the load action, and deselecting it
     * enables the action.
     */
    protected void setGuessSelected(boolean aSelected) {
    	guessRadioButton.setSelected(aSelected);
    	loadAction.setEnabled(!aSelected);
    }
    
	public DescribedTextField getNewSidField() {
		return newSidField;
	}

	/**
	 * Stacks the sections vertically: with gridx 0 and the default relative gridy, each add goes
	 * below the previous one. The SID fields and backup source get weighty 0.2 and the later
	 * sections get 1, so spare height goes mostly to the creation type and archive log areas.
	 * Every call builds fresh fields and replaces the references kept in the instance fields; the
	 * constructor calls it once and stores the result as mainPanel.
	 */
	public JPanel getMainComponent() {
        JPanel retVal = null;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 0.2;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 2, 2, 2);

        retVal = new JPanel(new GridBagLayout());
        retVal.setOpaque(false);

        retVal.add(getNewSidComponent(), gbc);
        retVal.add(getBackupLocationComponent(), gbc);
        gbc.weighty = 1;
        retVal.add(getCreationTypeComponent(), gbc);
        retVal.add(getArchivelogLocationRow(), gbc);
 
        JLabel archiveLogDestinationLabel = new JLabel(ImagesResourceManager.getInstance().getIcon("BULLET"), JLabel.LEFT);
        archiveLogDestinationLabel.setText(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_EDIT__ARCHIVE_LOG_DESTINATION));
        archiveLogDestinationLabel.setOpaque(false);
        retVal.add(archiveLogDestinationLabel, gbc);
        
        retVal.setOpaque(false);
        return retVal;
    }

    /**
     * Titled box holding the guess/load radio buttons above the file name field and the Load
     * button.
     */
    protected JPanel getCreationTypeComponent() {
        JPanel creationTypePanel = null;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        // The negative top inset pulls the first row up against the titled border.
        gbc.insets = new Insets(-2, 2, 0, 2);

        // creation type title
        creationTypePanel = new JPanel(new GridBagLayout());
        creationTypePanel.setOpaque(false);
        creationTypePanel.setBorder(BorderFactory.createTitledBorder(CREATION_TYPE_TITLE));

        creationTypePanel.add(getLoadOrGuessComponent(), gbc);
        gbc.weighty = 1.;
        creationTypePanel.add(getLoadComponent(), gbc);
        return creationTypePanel;
    }
    
    /**
     * Picks the backup source layout from two flags read off the wizard's backup; the notes treat
     * a freed backup as absent from primary storage. Freed and protected gives a secondary-only
     * layout, protected but not freed a primary-or-secondary choice, and each unprotected case
     * only a note. With more than one secondary copy a copy ID combo is built whose first entry is
     * the auto-select wrapper: for three locations the array holds four wrappers, auto-select at
     * index 0 and the locations at 1 to 3.
     */
    private JPanel getBackupLocationComponent() {
        JPanel backupLocationPanel = new JPanel(new GridBagLayout());
        backupLocationPanel.setOpaque(false);
        backupLocationPanel.setBorder(BorderFactory.createTitledBorder("Backup Source Location"));

        CloneWizard wizard = (CloneWizard) getWizard();
        CloneSettings settings = wizard.getSettings();

        Backup backup = wizard.getBackup();
        // These three fields are set here as a side effect and read later by the listeners,
        // setupNextPage and validateInput.
        protekted = backup.getProtectionState().isProtected();
        freed = backup.isFreed();
        recoveryStatus = backup.getRecoveryStatus();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 4, 0, 0);

        JLabel noteLabel = new JLabel();
        backupLocationPanel.add(noteLabel, gbc);

        BackupLocationWrapper[] backupLocationWrappers = null;
        BackupLocationInfo[] backupLocations = null;
        // Only protected backups ask the profile host's facade for secondary locations.
        if (protekted) {
	        SMGUIFacade facade = SnapManager.createFacade(wizard.getProfile().getHost());
	        backupLocations = facade.listSecondaryBackupLocations(settings.getProfile().getName(), backup.getId());
	        
	        // A null list is treated as unprotected, so the branches below never index a null
	        // array.
	        if (backupLocations == null) {
	        	logger.internal("Backup location list returned null. Setting backup protection status to 'Not Protected'.");
	        	protekted = false;
	        }
        }
        
        gbc.gridy = 1;
        gbc.insets = new Insets(10, 0, 0, 0);
        
        // Secondary-only case: fromSecondary is set. With exactly one copy it is chosen outright,
        // with no control shown. An empty list falls into the choice branch and gives a combo
        // holding only the auto-select entry.
        if (freed) {
        	if (protekted) {
                fromSecondary = true;
                if (backupLocations.length == 1) {
                	backupLocationInfo = backupLocations[0];
                	noteLabel.setText("<html>This backup exists only on secondary storage. SnapManager will use copy ID " + backupLocationInfo.getBackupCopyId() + " to perform the clone.</html>");
                } else {
                	noteLabel.setText("<html>This backup exists on secondary storage only. Please select the copy ID of the backup to use, or allow SnapManager to auto-detect it for you.</html>");
                    backupLocationWrappers = new BackupLocationWrapper[backupLocations.length + 1];
                    backupLocationWrappers[0] = BackupLocationWrapper.AUTOSELECT_BACKUP_LOCATION_WRAPPER;
                    for (int i = 0; i < backupLocations.length; i++) {
                        backupLocationWrappers[i + 1] = new BackupLocationWrapper(backupLocations[i]);
                    }
                	backupLocationPanel.add(createSecondaryOnlyWithChoiceComponent(backupLocationWrappers), gbc);
                }
        	} else {
        		noteLabel.setText("This backup does not exist on any storage");
        	}
        } else {
        	// Primary-and-secondary case: fromSecondary stays false until the user picks the
        	// secondary radio button.
        	if (protekted) {
                if (backupLocations.length == 1) {
                	backupLocationInfo = backupLocations[0];
                	noteLabel.setText("<html>This backup exists on both primary and secondary storage. If cloning from secondary, SnapManager will use copy ID " + backupLocationInfo.getBackupCopyId() + " to perform the clone.</html>");
                	// With a single copy, backupLocationInfo is fixed here, so only the
                	// primary/secondary choice is offered.
                	backupLocationPanel.add(createPrimaryAndSecondaryWithNoChoiceComponent(backupLocationInfo.getBackupCopyId()), gbc);
                } else {
                	noteLabel.setText("<html>This backup exists on both primary and secondary storage. If cloning from secondary, please select the copy ID of the backup to use, or allow SnapManager to auto-detect it for you.</html>");
                	backupLocationWrappers = new BackupLocationWrapper[backupLocations.length + 1];
                    backupLocationWrappers[0] = BackupLocationWrapper.AUTOSELECT_BACKUP_LOCATION_WRAPPER;
                    for (int i = 0; i < backupLocations.length; i++) {
                        backupLocationWrappers[i + 1] = new BackupLocationWrapper(backupLocations[i]);
                    }
                	backupLocationPanel.add(createPrimaryAndSecondaryWithChoiceComponent(backupLocationWrappers), gbc);
                }
        	} else {
        		noteLabel.setText("<html>This backup exists on primary storage only. You must use the local backup." + "</html>");
        	}
        }
        return backupLocationPanel;
    }
    
    /**
     * Copy ID combo alone, used when the backup is secondary only. backupLocationInfo changes only
     * when the selection changes, because the listener is added after the combo is built with
     * wrappers[0] selected. fromSecondary is not touched here.
     */
    private JPanel createSecondaryOnlyWithChoiceComponent(BackupLocationWrapper[] wrappers) {
    	JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, -4, 0, 0);

        DescribedComboBoxField copyIdComboBox = new DescribedComboBoxField("Copy ID:", "", wrappers, wrappers[0]);
        JComboBox comboBox = (JComboBox) copyIdComboBox.getComponent();
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	backupLocationInfo = ((BackupLocationWrapper) ((JComboBox) e.getSource()).getSelectedItem()).getBackupLocationInfo();
            }
        });
        panel.add(copyIdComboBox, gbc);

        return panel;
    }
    
    /**
     * Primary/secondary radio pair plus a copy ID combo indented beneath them. Both radio buttons
     * join one ButtonGroup, so only one stays selected. The inner JComboBox starts disabled; the
     * secondary button enables the combo and sets fromSecondary, and the primary button disables
     * it and clears fromSecondary.
     */
    private JPanel createPrimaryAndSecondaryWithChoiceComponent(BackupLocationWrapper[] wrappers) {
    	JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 2, 0, 2);

        ButtonGroup buttonGroup = new ButtonGroup();
        primaryRadioButton = new DescribedRadioButtonField("Use primary storage", "", true, buttonGroup);
        panel.add(primaryRadioButton, gbc);
        
        secondaryRadioButton = new DescribedRadioButtonField("Use secondary storage", "", true, buttonGroup);
        panel.add(secondaryRadioButton, gbc);
        gbc.insets = new Insets(0, 18, 0, 0);
        
        // Final so the radio listeners below can enable and disable it; the combo's own listener
        // stores the selected wrapper's BackupLocationInfo. wrappers must hold at least one
        // element, which the caller ensures by putting the auto-select entry first.
        final DescribedComboBoxField copyIdComboBox = new DescribedComboBoxField("Copy ID:", "", wrappers, wrappers[0]);
        JComboBox comboBox = (JComboBox) copyIdComboBox.getComponent();
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	backupLocationInfo = ((BackupLocationWrapper) ((JComboBox) e.getSource()).getSelectedItem()).getBackupLocationInfo();
            }
        });
        panel.add(copyIdComboBox, gbc);

        secondaryRadioButton.getComponent().addActionListener(new ActionListener() {
             // Choosing secondary storage enables the copy ID combo and marks the clone as reading
             // from secondary.
             public void actionPerformed(ActionEvent e) {
            	 copyIdComboBox.setEnabled(true);
            	 fromSecondary = true;
            }
        });

        primaryRadioButton.getComponent().addActionListener(new ActionListener() {
            // Choosing primary storage disables the copy ID combo and marks the clone as reading
            // from primary.
            public void actionPerformed(ActionEvent e) {
           	 copyIdComboBox.setEnabled(false);
           	 fromSecondary = false;
            }
        });
   
        ((JComboBox)copyIdComboBox.getComponent()).setEnabled(false);
        
        return panel;
    }
    
    /**
     * Variant for exactly one secondary copy: the copy ID appears in the secondary button's text
     * and no combo is needed, so the listeners only flip fromSecondary.
     */
    private JPanel createPrimaryAndSecondaryWithNoChoiceComponent(int aCopyId) {
    	JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 2, 0, 2);

        ButtonGroup buttonGroup = new ButtonGroup();
        primaryRadioButton = new DescribedRadioButtonField("Clone from primary storage", "", true, buttonGroup);
        panel.add(primaryRadioButton, gbc);
        
        secondaryRadioButton = new DescribedRadioButtonField("Clone from secondary storage with copy ID " + aCopyId, "", true, buttonGroup);
        panel.add(secondaryRadioButton, gbc);
        
        secondaryRadioButton.getComponent().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
           	 	fromSecondary = true;
            }
       });

       primaryRadioButton.getComponent().addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
          	 	fromSecondary = false;
           }
      });

        return panel;
    }
    
    /**
     * Builds the stacked SID, label, comment, host and space reserve fields and keeps each one in
     * a field for setupNextPage and the getters. Each text field gets a validator on its document,
     * so feedback appears while typing. The label, comment and host validators use the same
     * "clone.attribute" arguments that validateInput passes to ValidationUtils.verifyField. The
     * component names set here let other code find the fields by name.
     */
    protected JPanel getNewSidComponent() {
        JPanel panel = null;

        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        // SID label and text field
        newSidField = new DescribedTextField(SID_LABEL, SID_DESCRIPTION, "", 16);
        JTextField textField = newSidField.getComponent();
        textField.getDocument().addDocumentListener(new SidTextFieldValidator(textField));
        newSidField.setOpaque(false);
        textField.setName(SID_COMPONENT);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridx = 0;
        gbc.insets = new Insets(-2, 2, -2, 2);

        panel.add(newSidField, gbc);
        
        // Label field
        labelField = new DescribedTextField(LABEL_LABEL, LABEL_DESCRIPTION, "", 16);
        textField = labelField.getComponent();
        textField.getDocument().addDocumentListener(new ValidationUtilsTextFieldValidator(textField,
                "clone.attribute", GuiMsgKey.UI_GUI_WIZARDS_CLONE_LABEL_LABEL,
                "cloneLabel", false));
        labelField.setOpaque(false);
        textField.setName(LABEL_COMPONENT);

        panel.add(labelField, gbc);

        // Comment field
        commentField = new DescribedTextField(COMMENT_LABEL, COMMENT_DESCRIPTION, "", 16);
        textField = commentField.getComponent();
        textField.getDocument().addDocumentListener(new ValidationUtilsTextFieldValidator(textField,
                "clone.attribute", GuiMsgKey.UI_GUI_WIZARDS_CLONE_COMMENT_LABEL,
                "cloneComment", false));
        commentField.setOpaque(false);
        textField.setName(COMMENT_COMPONENT);
        panel.add(commentField, gbc);

        // target host field
        String host = ((CloneWizard) getWizard()).getProfile().getHost();
        // The host defaults to the profile's host; setupNextPage flags the clone as remote when
        // the entry no longer matches it.
        hostField = new DescribedTextField(HOST_LABEL, HOST_DESCRIPTION, host, 16);
        textField = hostField.getComponent();
        textField.getDocument().addDocumentListener(new ValidationUtilsTextFieldValidator(textField,
                "clone.attribute", GuiMsgKey.UI_GUI_WIZARDS_CLONE_HOST_LABEL,
                "cloneHost", false));
        hostField.getComponent().setName(HOST_COMPONENT);
        
        panel.add(hostField, gbc);
        
        // Space reserved
        String reserveLabel = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_RESERVE_SPACE_LABEL);
        // Offers NO, YES and INHERIT with NO selected; setupNextPage stores both the enum and its
        // lower-case name.
        spaceReservedField = new DescribedComboBoxField(reserveLabel, "",
        		new Object[] {CloneSettings.SpaceReserveType.NO, CloneSettings.SpaceReserveType.YES,
        		CloneSettings.SpaceReserveType.INHERIT}, CloneSettings.SpaceReserveType.NO);
        spaceReservedField.getComponent().setName(SPACE_RESERVED_COMPONENT);
        panel.add(spaceReservedField, gbc);
        
        return panel;
    }

    /**
     * The guess and load radio buttons share one ButtonGroup, with guess selected at the start.
     * Their actions toggle loadAction directly, so the Load button is usable only while load is
     * chosen. Tooltips are set only when the localized text is non-empty.
     */
    private JPanel getLoadOrGuessComponent() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(-2, 2, -2, 2);
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        
        ButtonGroup buttonGroup = new ButtonGroup();
        guessRadioButton = new DescribedRadioButtonField(GUESS_LABEL, GUESS_DESCRIPTION, true, buttonGroup);
        JRadioButton comp = guessRadioButton.getComponent();
        comp.setAction( new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	loadAction.setEnabled(false);
	        }
	    });
        guessRadioButton.getComponent().setName(GUESS_COMPONENT);
        if (!StringUtils.isEmpty(GUESS_TOOLTIP)) {
        	guessRadioButton.setToolTipText(GUESS_TOOLTIP);
        }
        panel.add(guessRadioButton, gbc);
        
        loadRadioButton = new DescribedRadioButtonField(LOAD_LABEL, LOAD_DESCRIPTION, false, buttonGroup);
        comp = loadRadioButton.getComponent();
        comp.setAction( new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	loadAction.setEnabled(true);
	        }
	    });
        loadRadioButton.getComponent().setName(LOAD_COMPONENT);
        if (!StringUtils.isEmpty(LOAD_TOOLTIP)) {
        	loadRadioButton.setToolTipText(LOAD_TOOLTIP);
        }
        gbc.insets = new Insets(2, 2, 2, 2);
        panel.add(loadRadioButton, gbc);
        
        return panel;
    }
    
    /**
     * File name box and Load button. The box is not editable, so it can only be filled by the
     * chooser that loadAction opens. The button shares that action and so follows its enabled
     * state.
     */
    private JPanel getLoadComponent() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 2, 2, 2);
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        
        filenameTF = new JTextField(30);
        filenameTF.setEditable(false);
        panel.add(filenameTF, gbc);
    
        // load button
        loadButton = new JButton(loadAction);
        loadButton.setOpaque(false);
        loadButton.setName(LOAD_BUTTON);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(loadButton, gbc);
        
        return panel;
    }
    
    public String getTitle() {
        return PAGE_TITLE;
    }
    
    public JPanel getPageContent() {
        return mainPanel;
    }
    
    /**
     * Copies the page's entries into the wizard's CloneSettings and returns the next page. It
     * takes the archive log locations from the table first, then the label, comment, host, space
     * reserve, SID, source location and spec file choices. When the load option is in effect, the
     * spec file is logged and parsed into the clone specification model. A parse failure is logged
     * and rethrown as a RuntimeException, not reported as a validation error.
     */
    protected WizardPage setupNextPage() {
        CloneWizard wizard = (CloneWizard) getWizard();
        final CloneSettings settings = wizard.getSettings();

        int rowCount = locationsTable.getRowCount();
        recoverFromLocations = new String[rowCount];
        for (int index = 0; index < rowCount; index++) {
            // The table is backed by a DefaultTableModel, whose cells all report editable, so a
            // row's value is copied only if stopCellEditing returns true for it; otherwise its
            // slot stays null.
            if (locationsTable.isCellEditable(index, LOCATION_FILES_NDX)) {
                if (stopCellEditing(locationsTable, index)) {
                    recoverFromLocations[index] = (String) locationsTable.getValueAt(index, LOCATION_FILES_NDX);
                }
            }
        }
        settings.setRecoverFromLocations(recoverFromLocations);
        // With no rows the array is empty, and the comma-joined string already in the settings is
        // left unchanged.
        if (recoverFromLocations.length > 0) {
            settings.setRecoverFromLocationsString(CollectionUtils.collectionToString(Arrays.asList(recoverFromLocations), ","));
        }
        
        settings.setLabel(labelField.getText().trim());
        settings.setComment(commentField.getText().trim());
        settings.setHost(hostField.getText().trim());
        
        CloneSettings.SpaceReserveType selectedItem = (CloneSettings.SpaceReserveType) ((JComboBox) spaceReservedField.getComponent())
				.getSelectedItem();
		settings.setSpaceReserveType(selectedItem);
        // The name is lower-cased, so SpaceReserveType.INHERIT is stored as "inherit".
        settings.setSpaceReserve(selectedItem.name().toLowerCase());
        
        final String sid = newSidField.getText().trim();
        final String fileName = filenameTF.getText().trim();
        
        // has SID changed?
        if (!sid.equals(settings.getNewSID())) {
            // The changed flag is only set here and never cleared, so a change stays recorded even
            // if the user later restores the old SID.
            settings.setNewSID(sid);            
            settings.setSidChanged(true);
        }
        
        // setup backup location from whether the user took the local/remote selection
        settings.setFromSecondary(fromSecondary);
        
        // A copy ID is recorded only when cloning from secondary with a location chosen; choosing
        // primary, or having no location, stores null.
        if ((backupLocationInfo != null) && fromSecondary) {
        	settings.setCopyID(Integer.toString(backupLocationInfo.getBackupCopyId()));
        } else {
        	settings.setCopyID(null);
        }
        
        CloneSpecificationModel model = ((CloneWizard) getWizard()).getSettings().getCloneSpecificationModel();

        // did we change the status of the specfile?
        if (loadRadioButton.isSelected() != model.isLoaded() || !fileName.equals(settings.getFileName())) {
            // Marks the load state as changed when the radio choice differs from what the model
            // last recorded, or the file name differs from the one in the settings. For example,
            // switching to load with the path "/x.map" while the settings hold no file name sets
            // the flag.
            settings.setLoadedChanged(true);
        }
        
        // A chosen file replaces the spec file name. With guess selected, the name is cleared only
        // if TabbedClonePage.isFiledSaved is false; in every other case the previous name is kept.
        if (loadRadioButton.isSelected() && (fileName.length() != 0)) {
            settings.setCloneSpecfileName(fileName);
        } else {
        	// ensure there isn't a specfile name being used.
        	if (guessRadioButton.isSelected() && !TabbedClonePage.isFiledSaved) {
        		settings.setCloneSpecfileName(null);
        	}
        }
		
		// Recorded after the comparison above, so the next pass compares against this choice.
		model.setLoaded(loadRadioButton.isSelected());
		
        // remote clone?
        final String cloneHost = hostField.getText();
        String profileHost = wizard.getProfile().getHost();
        // The untrimmed host text is compared here, while setHost above stored the trimmed text.
        settings.setRemote(!Utils.hostEquals(cloneHost, profileHost));

        // if specfile is loaded into the model, then force the editors to be
        // initialized with the specfile's contents
        if (model.isLoaded()) {
        	// The file is read once just to copy its text into the info log; read errors are
        	// swallowed, so a failed dump never stops the clone.
        	BufferedReader br = null;
            try {
                // dump specfile into verbose log
                StringBuilder sb = new StringBuilder();
                br = new BufferedReader(new FileReader(fileName));
                String str;
                while ((str = br.readLine()) != null) {
                    sb.append(str).append("\n");
                }
                logger.info(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CLONE_SPEC, new Object[]{sb.toString()});
            } catch (IOException e) {
                // a failed dump is not an error
            } finally {
                try {
                	if (br != null) {
                		br.close();
                	}
                } catch (IOException ex) {
                	// ok to ignore this one.
                }
            }

            try {
                // create specfile model here.
                CloneSpecificationWrapper wrapper = (CloneSpecificationWrapper)SwingRunnableHandler.runTask(new Task() {
                    // Parsing goes through SwingRunnableHandler.runTask as a foxtrot Task, whose
                    // result is the wrapper built from the new SID and a stream on the file.
                    public Object run() throws Exception {
                    	return new CloneSpecificationWrapper(sid, new FileInputStream(fileName));
                    }
                });
                
                model.setInitialCloneSpecification(wrapper);
            } catch (FileNotFoundException e) {
                // All three handlers log the same localized error with the file name and a
                // readable cause, and throw the logged message inside a RuntimeException.
                throw new RuntimeException(logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_LOADING_CLONE_SPEC, new Object[]{fileName, com.soltevo.dlm.common.Utils.niceThrowableMessage(e)}));
            } catch (OperationException e) {
            	throw new RuntimeException(logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_LOADING_CLONE_SPEC, new Object[]{fileName, com.soltevo.dlm.common.Utils.niceThrowableMessage(e)}));
            } catch (Exception e) {
            	throw new RuntimeException(logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_LOADING_CLONE_SPEC, new Object[]{fileName, com.soltevo.dlm.common.Utils.niceThrowableMessage(e)}));
            }
        }
        
        return getNextPage();
    }

    /**
     * Each call builds a new TabbedClonePage for the same wizard.
     */
    protected WizardPage getNewNextPage() {
        return new TabbedClonePage((CloneWizard) getWizard());
    }

    /**
     * Nothing is refreshed when the page is shown again; field contents carry over from the
     * previous visit.
     */
    public void onEntry() {
    }
    
    /**
     * Checks run in a fixed order, and the first failure is thrown as a ValidationException:
     * archive log rows for an expired backup, blank archive log rows, label and comment rules, a
     * non-empty valid SID, a file name when load is chosen, and last an authentication against the
     * entered host. The host check comes last because it may prompt for credentials. setPromptHost
     * is reset in finally, so later authentications do not prompt unless they ask to.
     */
    public void validateInput() throws ValidationException {
        final boolean calculateRecoveryStatus = ConfigManager.getConfigManager().getConfigAsBoolean(
                ConfigManager.ConfigEnum.CALCULATE_RECOVERY_STATUS);
        // The expired-backup rule applies only when the recovery status config flag is on and a
        // status was read from the backup.
        if (calculateRecoveryStatus) {
            if (recoveryStatus != null) {
                if (recoveryStatus.isExpired()) {
                    if (((DefaultTableModel) locationsTable.getModel()).getRowCount() == 0) {
                        throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_EXTERNAL_ARCHIVE_LOG_LOCATION_BLANK));
                    }
                }
            } 
        }

        final int rowCount = ((DefaultTableModel) locationsTable.getModel()).getRowCount();
        if (rowCount != 0) {
            if (checkIfExternalArchivelogLocationEmphty(locationsTable, rowCount)) {
                throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_EXTERNAL_ARCHIVE_LOG_LOCATION_BLANK));
            }
        }
        
        // The label is trimmed before checking, but the comment is checked as typed.
        try {
            /* run validation utils on the Label and Comment fields */
            ValidationUtils.verifyField("clone.attribute", labelField.getText().trim(),
                    GuiMsgKey.UI_GUI_WIZARDS_CLONE_LABEL_LABEL, "cloneLabel", false);
            ValidationUtils.verifyField("clone.attribute", commentField.getText(),
                    GuiMsgKey.UI_GUI_WIZARDS_CLONE_COMMENT_LABEL, "cloneComment", false);

        } catch (OperationException oe) {
            throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(oe);
        }
        
        final String newSID = newSidField.getText().trim();
        if (StringUtils.isEmpty(newSID)) {
        	if (missingSid == null) {
        		missingSid = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR_MISSING_S_I_D);
        	}
            throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(missingSid);
        } else if (!com.soltevo.dlm.common.Utils.isValidSID(newSID)) {
            throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(logger.error(MsgKey.PROCESS_COMMON_FIELD_INVALID_S_I_D));
        }
 
        // The raw text is tested here, while setupNextPage uses the trimmed text.
        if (loadRadioButton.isSelected() && StringUtils.isEmpty(filenameTF.getText())) {
        	if (missingFilename == null) {
        		missingFilename = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_MESSAGE_ERROR_MISSING_FILENAME);
        	}
        	throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(missingFilename);
        }

        // make sure we can connect to the entered host
        GUICredentialManager guiCredentialManager = GUICredentialManager.getInstance();
        try {
            guiCredentialManager.setPromptHost(true);
            String host = hostField.getText().trim();
            if (!guiCredentialManager.authenticateUserForHost(host)) {
				String message = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_HOST_ACCESS_ERROR,
						new Object[] { host });
                throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(message);
            }
        } finally {
            guiCredentialManager.setPromptHost(false);
        }
    }

	/**
	 * Shows directories, so the user can navigate, and files ending in the localized clone map
	 * suffix. The description is an asterisk, the suffix and the localized word for files.
	 */
	private static FileFilter filter = new FileFilter() {
        public boolean accept(File f) {
            return f.getName().endsWith(SUFFIX_CLONEMAP) || f.isDirectory();
        }
        public String getDescription() {
            return "*" + SUFFIX_CLONEMAP + " " + FILES;
        }
    };
    
	public static FileFilter getLoadFilter() {
		return filter;
	}
	
	/**
	 * Asks for confirmation before loading, then opens the file chooser and copies the chosen
	 * file's absolute path into filenameTF. Declining the warning or cancelling the chooser leaves
	 * the current path unchanged, and a null selection shows an error dialog instead.
	 */
	@SuppressWarnings("serial")
	private Action loadAction = new AbstractAction(ACTION_LABEL_LOAD) {
        private FileFilter filter =  getLoadFilter();

		public void actionPerformed(ActionEvent e) {
			if (JOptionPane.showConfirmDialog(ClonePage.this, MESSAGE_DIALOG_PRELOAD, WARNING, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        	
            // create the file chooser on first use
            if (fileLoader == null) {
                // A chooser supplied through setFileLoader is used as it is, without this filter.
                fileLoader = new JFileChooser();
                fileLoader.setFileFilter(filter);
            }

            if (fileLoader.showOpenDialog(ClonePage.this) != JFileChooser.APPROVE_OPTION) return;

            File file = fileLoader.getSelectedFile();
            if (file == null) {
            	JOptionPane.showMessageDialog(ClonePage.this, MESSAGE_DIALOG_EMPTY_FILENAME, ERROR, JOptionPane.ERROR_MESSAGE);
            } else {
                filenameTF.setText(file.getAbsolutePath());
            }
		}
    };
	
    /**
     * Builds the archive log destination box, with the description label on the left and the table
     * plus the +, - and Reset buttons on the right. The parallel locations model is created before
     * the table, and its init disables the remove action until a row is selected.
     */
    public JPanel getArchivelogLocationRow() {
        archivelogLocationLabel = new DescribedLabel();
        archivelogLocationLabel.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_RESTORE_RECOVER_ARCHIVELOG_LOCATION_DESC));

        initLocationsTableModel();
        archiveLogMainPannel = new JPanel();
        setScrollPaneData();

        final JPanel archivelogDestinationPanel = new JPanel(new BorderLayout());
        archivelogDestinationPanel.setOpaque(false);
        archiveLogMainPannel.setOpaque(false);
        archivelogDestinationPanel.setBorder(BorderFactory.createTitledBorder(MessageBundle
                .localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ARCHIVE_LOG_DESTINATION_TITLE)));
        setButtonPannel();

        archivelogDestinationPanel.add(archivelogLocationLabel, BorderLayout.WEST);
        archivelogDestinationPanel.add(archiveLogMainPannel, BorderLayout.EAST);
        return archivelogDestinationPanel;
    }

    private void initLocationsTableModel() {
        if (locationsTableModel == null) {
            locationsTableModel = new LocationsTableModel();
        }
    }

    /**
     * Creates the JTable and its model, wraps it in a scroll pane, hooks the selection listener
     * that drives the remove button, and fixes the pane size before adding it.
     */
    private void setScrollPaneData() {
        setDefaultTableModel();
        initScrollPane();
        checkListSelectionListener();
        setScrollPaneDimenssion();
        archiveLogMainPannel.add(scrollPane);
        archiveLogMainPannel.add(scrollPane, BorderLayout.WEST);
    }

    private void setButtonPannel() {
        final JPanel buttonPannel = new JPanel();
        buttonPannel.add(createButtonComponent());
        archiveLogMainPannel.add(buttonPannel, BorderLayout.EAST);
    }

    /**
     * Appends a blank location to the parallel list and a matching row to the displayed model.
     */
    private Action addAction = new AbstractAction("    +   ") {
        public void actionPerformed(ActionEvent e) {
            locationsTableModel.addLocation();
        }
    };

    /**
     * Removes the selected row from both models; with no selection it only refreshes the button
     * state.
     */
    private Action removeAction = new AbstractAction("    -    ") {
        public void actionPerformed(ActionEvent e) {
            locationsTableModel.removeLocation();
        }
    };
    

    /**
     * Buttons appear top to bottom as +, - and Reset.
     */
    private JComponent createButtonComponent() {
        List<Action> actions = new ArrayList<Action>();
        actions.add(addAction);
        actions.add(removeAction);
        actions.add(resetAction);
        return createButtonComponent(actions);
    }
    
 
    private void setDefaultTableModel() {
        defaultTableModel = new DefaultTableModel();
        locationsTable = new JTable(defaultTableModel);
        // The header is hidden and then removed, so the single location column has no title row.
        locationsTable.getTableHeader().setVisible(false);
        locationsTable.setTableHeader(null);
        ((DefaultTableModel) locationsTable.getModel()).setRowCount(0);
        ((DefaultTableModel) locationsTable.getModel()).setColumnCount(1);
        locationsTable.setRowSelectionAllowed(true);
        locationsTable.setColumnSelectionAllowed(false);
        locationsTable.setRowSelectionAllowed(true);
        locationsTable.setShowHorizontalLines(false);
    }

    /**
     * Empties both the parallel list and the displayed rows; the call to init also disables the
     * remove action.
     */
    public void resetTable() {
        locationsTableModel.init();
        ((DefaultTableModel) locationsTable.getModel()).setRowCount(0);
        ((DefaultTableModel) locationsTable.getModel()).setColumnCount(1);
        locationsTableModel.fireTableDataChanged();
    }

    /**
     * Lays the buttons out top to bottom, each followed by vertical glue that spreads spare height
     * between them.
     */
    private JComponent createButtonComponent(List<Action> aActions) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setOpaque(false);

        for (Action action : aActions) {
            JButton button = new JButton(action);
            button.setOpaque(false);
            buttonPanel.add(button, BorderLayout.CENTER);
            buttonPanel.add(Box.createVerticalGlue());
        }
        return buttonPanel;
    }

    /**
     * Clears all locations after the user confirms; the warning text is looked up once and cached
     * in the static field.
     */
    private Action resetAction = new AbstractAction(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_RESET_BUTTON_LABEL)) {

        public void actionPerformed(ActionEvent e) {
            if (messageDialogPrereset == null) {
                messageDialogPrereset = MessageBundle
                        .localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_RESTORE_RECOVER_ARCHIVELOG_LOCATION_RESET_WARNING);
            }
            if (JOptionPane.showConfirmDialog(ClonePage.this, messageDialogPrereset, WARNING, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                resetTable();
            }
        }
    };

    private void initScrollPane() {
        scrollPane = new JScrollPane(locationsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    private void checkListSelectionListener() {
        locationsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setEnabledState();
            }
        });
    }

    /**
     * Remove is enabled only while a row is selected and the parallel list holds at least one
     * location.
     */
    private void setEnabledState() {
        boolean notEmpty = !locationsTable.getSelectionModel().isSelectionEmpty();
        boolean hasLocations = locationsTableModel.getRowCount() > 0;
        removeAction.setEnabled(notEmpty && hasLocations);
    }

    /**
     * Fixes the scroll pane at 300 by 70 pixels by setting the minimum, preferred and maximum
     * sizes alike, so layout managers neither stretch nor shrink it.
     */
    private void setScrollPaneDimenssion() {
        Dimension dimension = new Dimension(300, 70);
        scrollPane.setSize(dimension);
        scrollPane.setMaximumSize(dimension);
        scrollPane.setMinimumSize(dimension);
        scrollPane.setPreferredSize(dimension);
        scrollPane.setVisible(true);
    }
    
    public JFileChooser getFileLoader() {
		return fileLoader;
	}

	/**
	 * Lets a caller supply the chooser before the first load; loadAction then skips creating its
	 * own and does not set the filter.
	 */
	public void setFileLoader(JFileChooser aFileLoader) {
		this.fileLoader = aFileLoader;
	}

	public JTextField getFilenameTF() {
		return filenameTF;
	}

	public DescribedTextField getCommentField() {
		return commentField;
	}

	public DescribedTextField getHostField() {
		return hostField;
	}
	
	public DescribedComboBoxField getSpaceReservedField() {
		return spaceReservedField;
	}

	public DescribedTextField getLabelField() {
		return labelField;
	}
	
	/**
	 * Keeps a list of location strings parallel to defaultTableModel, which is the model the table
	 * actually displays. Adding and removing change both at the same row index, and the list size
	 * drives the remove button's enabled state.
	 */
	class LocationsTableModel extends DefaultTableModel {

        private Vector<String> locations;

		/**
		 * init runs only after DefaultTableModel's constructor has finished, so any overridden
		 * method the superclass calls while constructing sees locations as null.
		 */
		LocationsTableModel() {
            init();
        }

        private void init() {
            locations = new Vector<String>();
            removeAction.setEnabled(false);
        }

        /**
         * For a list of two locations, the new entry goes to index 2 and a row is inserted at
         * index 2 of the displayed model, which keeps both in the same order.
         */
        public void addLocation() {
            locations.add(NEW_LOCATION_FILE);
            defaultTableModel.insertRow(locations.size() - 1, new Object[] {NEW_LOCATION_FILE, " "});
        }

        /**
         * Nothing is removed when no row is selected (index -1); the button state is refreshed
         * either way.
         */
        public void removeLocation() {
            int row = locationsTable.getSelectedRow();
            if (row >= 0) {
                defaultTableModel.removeRow(row);
                locations.remove(row);
            }
            setEnabledState();
        }

        private void setEnabledState() {
            boolean notEmpty = !locationsTable.getSelectionModel().isSelectionEmpty();
            boolean hasLocations = locationsTableModel.getRowCount() > 0;
            removeAction.setEnabled(notEmpty && hasLocations);
        }

        /**
         * Returns 0 while locations is null, which the superclass constructor can observe before
         * init runs.
         */
        public int getRowCount() {
            int retVal = 0;
            
            if ((locations != null) && !locations.isEmpty()) {
                retVal = locations.size();
            }

            return retVal;
        }

        /**
         * Only column 0 has a value; other columns, and an empty or unset list, give null.
         */
        public Object getValueAt(int row, int col) {
            Object retVal = null;
            if ((locations != null) && !locations.isEmpty()) {
                if (col == LOCATION_FILES_NDX) {
                    retVal = locations.get(row);
                }
            }
            return retVal;
        }

        /**
         * Every cell reports editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        /**
         * Inserts the value at the given index with Vector.add, shifting later entries up by one.
         * Nothing happens while the list is empty or for any column other than 0.
         */
        @Override
        public void setValueAt(Object aValue, int row, int col) {
            if ((locations != null) && !locations.isEmpty()) {
                if (col == LOCATION_FILES_NDX) {
                    locations.add(row, (String) aValue);
                }
            }
        }
    }
}
