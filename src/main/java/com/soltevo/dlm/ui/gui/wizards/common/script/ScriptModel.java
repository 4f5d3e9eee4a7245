/*
 * Keeps an ordered list of script tasks for a Swing list, with one TaskWrapper for each task of a
 * TaskCollectionType. setTaskCollection must be called first, because add, remove, clear, move and
 * insert each edit the task collection and the wrapper list together, so that wrapper i always
 * wraps task i. Mutations lock on the wrapper list, which also guards the selection index, and
 * then notify the model's own listener list through fireDataChanged. view records a chosen file's
 * path and name without adding a task.
 */
package com.soltevo.dlm.ui.gui.wizards.common.script;

import com.soltevo.dlm.process.common.specs.xmlbeans.ParameterType;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskCollectionType;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The ScriptModel class.
 * <p></p>
 * Represents the script model.
 */
public class ScriptModel extends AbstractListModel
{

    /** The task collection type */
    private TaskCollectionType taskCollection;

    /** The script list. */
    private List<TaskWrapper> scripts;

    /** The selected script index. */
    private int selectedScriptIndex = -1;

    /** The script model data listeners. */
    private List<ListDataListener> listeners = new ArrayList<ListDataListener>();

    
    /**
     * Name of the file last passed to view, or the value last set directly.
     */
    private String selectedFileName;

    /**
     * Path of the file last passed to view, or the value last set directly.
     */
    private String selectedFilePath;
    
    /**
     * Instantiates a new script model.
     */
    public ScriptModel()
    {
        scripts = new ArrayList<TaskWrapper>();
    }

    /**
     * @return the selectedFileName
     */
    public String getSelectedFileName() {
        return selectedFileName;
    }

    /**
     * @param selectedFileName the selectedFileName to set
     */
    public void setSelectedFileName(String selectedFileName) {
        this.selectedFileName = selectedFileName;
    }

    /**
     * @return the selectedFilePath
     */
    public String getSelectedFilePath() {
        return selectedFilePath;
    }

    /**
     * @param selectedFilePath the selectedFilePath to set
     */
    public void setSelectedFilePath(String selectedFilePath) {
        this.selectedFilePath = selectedFilePath;
    }


    /**
     * Sets the task collection.
     *
     * @param taskCollection the task collection
     */
    public void setTaskCollection(TaskCollectionType taskCollection)
    {
        // A new collection drops the selection and rebuilds every wrapper in task order; the
        // argument must not be null.
        this.taskCollection = taskCollection;
        selectedScriptIndex = -1;
        scripts.clear();

        List<TaskType> taskList = this.taskCollection.getTaskList();
        // Both the removal notice and the addition notice span 0 to the new task count.
        fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, taskList.size()));
        for (TaskType task : taskList)
        {
            scripts.add(new TaskWrapper(task));
        }
        fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, taskList.size()));
    }     

    /**
     * Gets an element at the index.
     *
     * @param index the index of the element
     *
     * @return the task wrapper
     */
    public Object getElementAt(int index)
    {
        // Returns the TaskWrapper at index; an index outside 0 to size-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return scripts.get(index);
    }

    /**
     * Gets the selected script task wrapper
     *
     * @return the  task wrapper
     */
    public TaskWrapper getSelectedScript()
    {
        // Null while the index is -1, otherwise the wrapper at the selected index, read under the
        // list lock so the index and the list match.
        TaskWrapper script = null;
        synchronized(scripts)
        {
            if (getSelectedScriptIndex() > -1)
            {
                script = scripts.get(getSelectedScriptIndex());
            }

        }
        return script;
    }


    /**
     * Gets selected script index.
     *
     * @return the selected script index
     */
    public int getSelectedScriptIndex()
    {
        return selectedScriptIndex;
    }

    /**
     * Sets the selected script index.
     *
     * @param selectedScriptIndex index of the script
     */
    public void setSelectedScriptIndex(int selectedScriptIndex)
    {
        synchronized(scripts)
        {
            // Only an index past the end is clamped down: with 3 scripts, 7 becomes 2, and with no
            // scripts any index becomes -1. Values below -1 pass through unchanged.
            if (selectedScriptIndex > scripts.size()-1)
            {
                selectedScriptIndex = Math.min(selectedScriptIndex, scripts.size()-1);
            }
            this.selectedScriptIndex = selectedScriptIndex;
        }
    }

    
    /**
     * Adds a plug-in artifact and fires a data changed event.
     *
     * @param pluginArtifactInfoWrapper the plugin artifact info wrapper
     */
    public void add(PluginArtifactInfoWrapper pluginArtifactInfoWrapper)
    {
       // Appends one task and always notifies listeners.
       add(pluginArtifactInfoWrapper, true);
       
    }
    
    
    /**
     * Views the plug-in artifact and fires a data changed event.
     *
     * @param pluginArtificatInfoWrapper the plugin artifact info wrapper
     */
    public void view(PluginArtifactInfoWrapper pluginArtificatInfoWrapper)
    {
        view(pluginArtificatInfoWrapper, true);
  
    }
    
    /**
     * Add plug-in artifact.
     *
     * @param pluginArtifactInfoWrapper the plugin artifact information wrapper
     * @param fireDataChanged control whether to fire a data changed event
     */
    private void add(PluginArtifactInfoWrapper pluginArtifactInfoWrapper, boolean fireDataChanged)
    {
        int index = -1;
        synchronized(scripts)
        {
            // The new task is appended to the collection and its wrapper to the end of scripts,
            // which keeps both lists the same length and order. A null name is stored as an empty
            // string.
            TaskType task = taskCollection.addNewTask();
            String name = pluginArtifactInfoWrapper.getName();
            if (name != null)
            {
                task.setName(name);
            }
            else
            {
                task.setName("");
            }
            TaskWrapper taskWrapper = new TaskWrapper(task);

            
            // Copies each key and value pair of the artifact into a new task parameter, in order;
            // a null value is stored as an empty string.
            for (int i = 0; i < pluginArtifactInfoWrapper.getParameterCount(); i++)
            {
                ParameterType parameter = task.addNewParameter();
                parameter.setName(pluginArtifactInfoWrapper.getParameterKey(i));
                String parameterValue = pluginArtifactInfoWrapper.getParameterValue(i);
                if (parameterValue != null)
                {
                    parameter.setValue(parameterValue);
                }
                else
                {
                    parameter.setValue("");
                }
            }
            
            scripts.add(taskWrapper);
            index = scripts.size() - 1;
            // The list has just grown, so this clamp leaves the current selection unchanged. The
            // event names only the new last position, e.g. 4 after a fifth script is added.
            setSelectedScriptIndex(Math.min(selectedScriptIndex, (scripts.size() - 1)));
        }

        if (fireDataChanged)
        {
            fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
        }        
    }
    
    /**
     * View plug-in artifact.
     *
     * @param pluginArtifactInfoWrapper the plugin artifact information wrapper
     * @param fireDataChanged control whether to fire a data changed event
     */
    private void view(PluginArtifactInfoWrapper pluginArtifactInfoWrapper, boolean fireDataChanged)
    {
        int index = -1;
        synchronized(scripts)
        {
           // No task is added. Only the file path and name are recorded, and the event names the
           // current last position, or -1 when the list is empty.
           selectedFilePath = pluginArtifactInfoWrapper.getPath();
           selectedFileName = pluginArtifactInfoWrapper.getName();
           index = scripts.size() - 1;
           setSelectedScriptIndex(Math.min(selectedScriptIndex, (scripts.size() - 1)));
        }

        if (fireDataChanged)
        {
           fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
        }
    }

    /**
     * Removes a script from the model.
     *
     * @param index the index of the script to remove
     */
    public void remove(int index)
    {
        remove(index, true);
    }

    /**
     * Removes a script from the model and optionally fires the ListDataEvent
     *
     * @param index the index of the script
     * @param fireDataChanged control whether to fire a dataChange event.
     */
    private void remove(int index, boolean fireDataChanged)
    {
        synchronized(scripts)
        {
            // The task and its wrapper are removed at the same index, so later items shift
            // together in both lists.
            taskCollection.removeTask(index);
            scripts.remove(index);
            // The event reports the removed position. If the selection now points past the end,
            // it moves to the new last item; removing the only item leaves it at -1.
            setSelectedScriptIndex(Math.min(selectedScriptIndex, (scripts.size() - 1)));
        }

        if (fireDataChanged)
        {
            fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
        }
    }

    /**
     * Clears the script model.
     */
    public void clear()
    {
        clear(true);
    }

    /**
     * Clears the script model and optionally fires the ListDataEvent
     *
     * @param fireDataChanged control whether to fire a data changed event
     */
    private void clear(boolean fireDataChanged)
    {
        int index = 0;
        synchronized(scripts)
        {
            List<TaskType> taskList = taskCollection.getTaskList();
            
            // Tasks are removed from the end downward, so no removal shifts a task that is still
            // to be removed and each index stays valid.
            for (int i = taskList.size() - 1; i >= 0; i--)
            {
                taskCollection.removeTask(i);
            }
                   
            // Captures the last old position before the list is cleared so the event can cover 0
            // to it; an already empty model gives -1. The selection then becomes -1.
            index = scripts.size() - 1;
            scripts.clear();
            setSelectedScriptIndex(Math.min(selectedScriptIndex, (scripts.size() - 1)));
        }
        if (fireDataChanged)
        {
            fireDataChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, index));
        }
    }

    /**
     * Moves the script taskWrapper
     * 
     * @param fromIndex the from index
     * @param toIndex the to index
     */
    public void move(int fromIndex, int toIndex)
    {
        synchronized(scripts)
        {
            // A move is a copy followed by a delete: insert places a new task with the same name
            // and parameters, and the original is then removed from wherever it now sits.
            TaskWrapper value = scripts.get(fromIndex);
            // Moving up: inserting at toIndex pushes the original one place down, so it is removed
            // at fromIndex+1. For example, moving from 3 to 1 inserts at 1 and removes 4.
            if (fromIndex > toIndex)
            {
                insert(value, toIndex);
                taskCollection.removeTask(fromIndex+1);
                scripts.remove(fromIndex + 1);
            }
            else
            {
                // Moving down: the copy goes in after the target, and removing the original, still
                // at fromIndex, shifts the copy back onto toIndex. For example, moving from 1 to 3
                // inserts at 4, removes 1, and the copy ends at 3.
                insert(value, toIndex + 1);
                taskCollection.removeTask(fromIndex);
                scripts.remove(fromIndex);
            }
            // Listeners hear about the whole span between the two positions. The selection then
            // follows the moved item and the target row is reported again, all while the list lock
            // is held.
            fireDataChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, Math.min(fromIndex, toIndex), Math.max(fromIndex, toIndex)));
            setSelectedScriptIndex(toIndex);
            fireDataChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, toIndex, toIndex));
        }
    }
    
    /**
     * Inserts new script taskWrapper
     * @param script the new script.
     * @param i the index of this script.
     */
    private void insert(TaskWrapper script, int i)
    {
        synchronized(scripts)
        {
          // Builds a fresh task at position i that carries only the name and each parameter's name
          // and value, then wraps it at the same position in scripts. The lock is reentrant, so
          // move can call this while it holds the lock.
          TaskType newTask = taskCollection.insertNewTask(i);
          newTask.setName(script.getName());
            // parameters
            for (int j = 0; j < script.parameterCount(); j++)
            {
                ParameterType newParameter = newTask.addNewParameter();
                ParameterType oldParameter = script.getParameter(j);
                newParameter.setName(oldParameter.getName());
                newParameter.setValue(oldParameter.getValue());
            }
            TaskWrapper newTaskWrapper = new TaskWrapper(newTask);
            scripts.add(i, newTaskWrapper);
            
        }
    }

    /**
     * Adds the <code>ListDataListener</code> to the model.
     * 
     * @param l the <code>ListDataListener</code> to be added
     */
    @Override
    public void addListDataListener(ListDataListener l)
    {
        synchronized(listeners)
        {
            // Listeners go into this model's own list, which is the list fireDataChanged reads.
            listeners.add(l);
        }
    }

    /**
     * Returns the number of scripts
     * 
     * @return int the number of elements
     */
    public int getSize()
    {
        int size = 0;
        synchronized(scripts)
        {
            // The size is read under the list lock so it matches a finished mutation.
            size = scripts.size();
        }
        return size;
    }

    /**
     * Removes a <code>ListDataListener</code> from the model
     * 
     * @param l the l <code>ListDataListener</code> to be removed
     */
    @Override
    public void removeListDataListener(ListDataListener l)
    {
        synchronized(listeners)
        {
            listeners.remove(l);
        }
    }

    /**
     * Notify listeners that the contents have changed.
     * 
     * @param e the ListDataEvent
     */
    public void fireDataChanged(ListDataEvent e)
    {
        synchronized(listeners)
        {
            for(ListDataListener listener : listeners)
            {
                // Every event is delivered through contentsChanged, whatever its type
                // (INTERVAL_ADDED, INTERVAL_REMOVED or CONTENTS_CHANGED), and listeners are called
                // while the listener lock is held.
                listener.contentsChanged(e);
            }
        }
    }
}
