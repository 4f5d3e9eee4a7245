/*
 * Binds a ScriptModel to the pre-tasks element of a fresh task specification and checks that each
 * add, move, remove and clear shows at once in the specification's pre-plugins, in the model's
 * order. A second model bound to the same element must see the three existing tasks and tell its
 * listeners. That means setTaskCollection reads the element rather than starting empty.
 */
package com.soltevo.dlm.ui.gui.wizards.common.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskType;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;

/**
 * The pre/post task list of a wizard: adding, moving, removing and clearing scripts edits
 * the task specification the operation is sent with.
 */
class ScriptModelTest {

    @Test
    void keepsTheTaskSpecificationInStep() {
        TaskSpecificationWrapper specification = new SpecificationModel().getWrapper();
        ScriptModel model = new ScriptModel();
        // addNewPreTasks creates the pre-tasks element that the model then edits in place.
        model.setTaskCollection(specification.getTaskSpecificationDocument().getPreposttaskSpecification().getTaskSpecification()
                .addNewPreTasks());
        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("SCN", "100");
        // A null parameter value comes out in the specification as an empty value, MODE=.
        parameters.put("MODE", null);
        model.add(new PluginArtifactInfoWrapper("quiesce", "pre/quiesce.sh", parameters));
        model.add(new PluginArtifactInfoWrapper("notify", "pre/notify.sh", new LinkedHashMap<String, String>()));
        // A null name shows as an empty string, both in the specification and in the list.
        model.add(new PluginArtifactInfoWrapper(null, "pre/unnamed.sh", new LinkedHashMap<String, String>()));

        // move(0, 2) turns quiesce, notify, unnamed into notify, unnamed, quiesce.
        model.move(0, 2);
        assertEquals(List.of("notify", "", "quiesce [SCN=100, MODE=]"), tasks(specification));
        // The list shows only the name, unlike the specification text, which also lists the
        // parameters.
        assertEquals(List.of("notify", "", "quiesce"), IntStream.range(0, model.getSize()).mapToObj(i -> model.getElementAt(i).toString())
                .collect(Collectors.toList()));
        ScriptModel shown = new ScriptModel();
        List<ListDataEvent> heard = new ArrayList<ListDataEvent>();
        shown.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { heard.add(e); }
            public void intervalRemoved(ListDataEvent e) { heard.add(e); }
            public void contentsChanged(ListDataEvent e) { heard.add(e); }
        });
        // getPreTasks returns the element already filled by the first model rather than a new one.
        shown.setTaskCollection(specification.getTaskSpecificationDocument().getPreposttaskSpecification().getTaskSpecification().getPreTasks());
        assertEquals(3, shown.getSize());
        assertFalse(heard.isEmpty(), "a list showing the model learns of the tasks");

        // move(2, 0) restores quiesce, notify, unnamed. Then remove(1) drops notify, leaving
        // quiesce and the unnamed task.
        model.move(2, 0);
        model.remove(1);
        assertEquals(List.of("quiesce [SCN=100, MODE=]", ""), tasks(specification));
        assertEquals("", model.getElementAt(1).toString());
        model.clear();
        assertEquals(List.of(), tasks(specification));
        assertEquals(0, model.getSize());
    }

    private static List<String> tasks(TaskSpecificationWrapper specification) {
        return specification.getPrePlugins().stream().map(ScriptModelTest::text).collect(Collectors.toList());
    }

    private static String text(TaskType task) {
        // Gives the name alone when a task has no parameters. Otherwise it appends the List
        // toString of name=value pairs, as in quiesce [SCN=100, MODE=].
        return task.sizeOfParameterArray() == 0 ? task.getName() : task.getName() + " " + task.getParameterList().stream().map(
                parameter -> parameter.getName() + "=" + parameter.getValue()).collect(Collectors.toList());
    }
}
