/*
 * Tracks running tasks and registered listeners for the whole app, reached through AppHolder. A
 * task is added once, started on an executor, and stays listed until its run() calls
 * onTaskFinished, which tells every listener and then detaches and removes it. Every method locks
 * the manager, so listener callbacks run on the task's own thread while holding that lock.
 */
package com.drabelix.reader.internal.task;

import android.text.TextUtils;

import com.lanlemex.util.APThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskManager {

    private List<BaseTask2> tasks;
    private List<TaskListener> listeners;

    public TaskManager() {
        this.tasks = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public final synchronized List<BaseTask2> getTasksByType(String type) {
        if (!TextUtils.isEmpty(type)) {
            List<BaseTask2> results = new ArrayList<>();
            for (int i=0; i<tasks.size(); i++) {
                if (type.equals(tasks.get(i).getType())) {
                    results.add(tasks.get(i));
                }
            }

            return results;
        } 

        // Returns null, not an empty list, for a null or empty type, so callers must check.
        return null;
    }

    public final synchronized void addTask(BaseTask2 task) {
        // contains() uses equals, which is identity unless a task overrides it, so the same
        // instance is not started twice while still listed.
        if (!tasks.contains(task)) {
            tasks.add(task);

            // Default pool; addTaskOn below is the same except the caller chooses the executor.
            APThreadPool.getTaskInstance().execute(task);
        }
    }

    public final synchronized void addTaskOn(BaseTask2 task, Executor pool) {
        if (!tasks.contains(task)) {
            tasks.add(task);

            pool.execute(task);
        }
    }    

    public final synchronized void addListener(TaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeTask(BaseTask2 task) {
        // Detaching first means a task removed before it ends will normally skip its own
        // onTaskFinished call.
        task.detach();
        tasks.remove(task);
    }

    public final synchronized void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public final synchronized void notifyListeners(BaseTask2 task, Object result) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onTaskProgress(task, result);
        }            
    }

    public final synchronized void onTaskFinished(BaseTask2 task) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).onTaskFinished(task);
        }    

        // Listeners run before removal, so the task is still returned by getTasksByType during
        // their callbacks.
        removeTask(task);
    }
}
