package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskSpecificationType;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;
import com.soltevo.dlm.ui.gui.wizards.common.script.PluginArtifactInfoWrapper;
import com.soltevo.dlm.ui.gui.wizards.common.script.ScriptModel;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.wizard.WizardPage;

/**
 * The last page of the one-click clone wizard: whether the backup and the clone run their pre and
 * post tasks, and, when they do, the lists of those tasks, chosen from the server's plug-in
 * scripts of the clone.
 */
public class OneClickBackupTaskEnablePage extends WizardPage {

    private static final long serialVersionUID = 1L;

    private final DescribedCheckBoxField runTasksField = new DescribedCheckBoxField(MessageBundle.localizeMessage(
            GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_LABEL), MessageBundle.localizeMessage(
                    GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_DESC), true);
    private final ScriptModel preTasks = new ScriptModel();
    private final ScriptModel postTasks = new ScriptModel();

    public OneClickBackupTaskEnablePage() {
        setLayout(new BorderLayout());
        add(runTasksField, BorderLayout.NORTH);
        JPanel lists = new JPanel(new GridLayout(2, 1));
        lists.add(taskList(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_PRE, PluginInterface.TYPE_PRE, preTasks));
        lists.add(taskList(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_POST, PluginInterface.TYPE_POST, postTasks));
        add(lists, BorderLayout.CENTER);
        runTasksField.getComponent().addItemListener(event -> lists.setVisible(runTasksField.isSelected()));
    }

    @Override
    public String getTitle() {
        return MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_PAGE_TITLE);
    }

    /**
     * Shows the pre and post tasks of the wizard's task specification; once the lists hold tasks,
     * coming back to the page keeps them as they are, with their selection.
     */
    @Override
    public void onEntry() {
        if (preTasks.getSize() > 0 || postTasks.getSize() > 0) {
            return;
        }
        TaskSpecificationType tasks = settings().getTaskSpecificationModel().getWrapper().getTaskSpecificationDocument()
                .getPreposttaskSpecification().getTaskSpecification();
        preTasks.setTaskCollection(tasks.isSetPreTasks() ? tasks.getPreTasks() : tasks.addNewPreTasks());
        postTasks.setTaskCollection(tasks.isSetPostTasks() ? tasks.getPostTasks() : tasks.addNewPostTasks());
    }

    /**
     * @return a list of the tasks, with buttons that add a plug-in script of the kind, remove the
     *         selected task, move it up or down, and clear the list
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private JPanel taskList(GuiMsgKey title, String type, ScriptModel model) {
        JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(event -> model.setSelectedScriptIndex(list.getSelectedIndex()));
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(button("Add...", () -> addScript(title, type, model), list, model));
        buttons.add(button("Remove", () -> {
            if (model.getSelectedScriptIndex() > -1) {
                model.remove(model.getSelectedScriptIndex());
            }
        }, list, model));
        buttons.add(button("Up", () -> move(model, -1), list, model));
        buttons.add(button("Down", () -> move(model, 1), list, model));
        buttons.add(button("Clear", model::clear, list, model));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(MessageBundle.localizeMessage(title)));
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
        return panel;
    }

    /**
     * @return a button that edits the list's tasks, after which the list shows the model's
     *         selection
     */
    @SuppressWarnings("rawtypes")
    private static JButton button(String text, Runnable action, JList list, ScriptModel model) {
        JButton button = new JButton(text);
        button.addActionListener(event -> {
            action.run();
            if (model.getSelectedScriptIndex() > -1) {
                list.setSelectedIndex(model.getSelectedScriptIndex());
            } else {
                list.clearSelection();
            }
        });
        return button;
    }

    private static void move(ScriptModel model, int by) {
        int from = model.getSelectedScriptIndex();
        if (from > -1 && from + by > -1 && from + by < model.getSize()) {
            model.move(from, from + by);
        }
    }

    /**
     * Adds the plug-in script of the kind that the user chooses from the server's.
     */
    private void addScript(GuiMsgKey title, String type, ScriptModel model) {
        String kind = PluginInterface.OPERATION_CLONE + "/" + PluginInterface.SUB_OPERATION_CREATE + "/" + type + "/";
        List<String> scripts;
        try {
            scripts = SnapManager.createFacade(settings().getProfile().getHost()).listPlugins(PluginInterface.OPERATION_CLONE,
                    PluginInterface.SUB_OPERATION_CREATE).stream().filter(path -> path.startsWith(kind)).collect(Collectors.toList());
        } catch (SmoException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        String chosen = (String) JOptionPane.showInputDialog(this, MessageBundle.localizeMessage(title), getTitle(),
                JOptionPane.QUESTION_MESSAGE, null, scripts.toArray(), null);
        if (chosen != null) {
            model.add(new PluginArtifactInfoWrapper(chosen.substring(kind.length()), chosen, new LinkedHashMap<String, String>()));
        }
    }

    private OneClickCloneSettings settings() {
        return (OneClickCloneSettings) ((OneClickCloneWizard) getWizard()).getSettings();
    }

    /**
     * Keeps the backup's and the clone's tasks, or empties them when the box is cleared; no page
     * follows.
     */
    @Override
    protected WizardPage setupNextPage() {
        OneClickCloneSettings settings = settings();
        if (runTasksField.isSelected()) {
            // made when missing, since the backup run reads the model's field
            settings.getBackupTaskSpecificationModel();
        } else {
            settings.setBackupTaskSpecificationModel(new SpecificationModel());
            settings.getTaskSpecificationModel().setWrapper(new TaskSpecificationWrapper());
        }
        return super.setupNextPage();
    }

    @Override
    protected String getNextButtonLabel() {
        return "Finish";
    }
}
