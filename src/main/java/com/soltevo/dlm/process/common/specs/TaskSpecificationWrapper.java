/*
 * Wraps a pre/post task document, either built empty or parsed from XML, and reads its pre and
 * post task lists from the nested task specification element. The has methods build on the get
 * methods, which fall back to a fresh empty list when the matching tasks element is absent.
 */
package com.soltevo.dlm.process.common.specs;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import com.soltevo.dlm.process.common.specs.xmlbeans.PreposttaskSpecificationDocument;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskType;
import com.soltevo.dlm.process.operation.OperationException;

/**
 * A pre/post task specification: the tasks run before an operation and those run after it.
 */
public class TaskSpecificationWrapper {

    private final PreposttaskSpecificationDocument document;

    /**
     * An empty specification.
     */
    public TaskSpecificationWrapper() {
        document = PreposttaskSpecificationDocument.Factory.newInstance();
        // Both nested elements are created so the getters' chained calls to
        // getPreposttaskSpecification and getTaskSpecification find them; pre and post tasks stay
        // unset, so both lists start empty.
        document.addNewPreposttaskSpecification().addNewTaskSpecification();
    }

    /**
     * @throws OperationException when the XML is not a task specification
     */
    public TaskSpecificationWrapper(String xml) {
        try {
            document = PreposttaskSpecificationDocument.Factory.parse(xml);
        } catch (XmlException e) {
            // A parse failure surfaces as an OperationException carrying the parser's message and
            // cause.
            throw new OperationException(e.getMessage(), e);
        }
    }

    /**
     * @return the document itself, which changes to it change
     */
    public PreposttaskSpecificationDocument getTaskSpecificationDocument() {
        return document;
    }

    public boolean hasPrePlugins() {
        return !getPrePlugins().isEmpty();
    }

    public List<TaskType> getPrePlugins() {
        // When no pre-tasks element is set, the empty list returned is new and belongs to no
        // document.
        return document.getPreposttaskSpecification().getTaskSpecification().isSetPreTasks()
                ? document.getPreposttaskSpecification().getTaskSpecification().getPreTasks().getTaskList() : new ArrayList<TaskType>();
    }

    public boolean hasPostPlugins() {
        return !getPostPlugins().isEmpty();
    }

    public List<TaskType> getPostPlugins() {
        return document.getPreposttaskSpecification().getTaskSpecification().isSetPostTasks()
                ? document.getPreposttaskSpecification().getTaskSpecification().getPostTasks().getTaskList() : new ArrayList<TaskType>();
    }
}
