/*
 * Runs a background job once on an executor thread and reports its end to the app-wide TaskManager
 * taken from AppHolder. run() calls the subclass's execute(), drops any exception, sets finished,
 * then calls onTaskFinished unless the task was detached or suspended. Cancel and suspend only set
 * flags, so execute() must poll isCancelled() itself to stop early.
 */
package com.drabelix.reader.internal.task;

import android.content.Context;

import com.drabelix.reader.internal.AppHolder;

public abstract class BaseTask2 implements Runnable {

    /**
     * Volatile because detach() clears it on one thread while run() reads it on the thread running
     * the task.
     */
    protected volatile TaskManager manager;
    protected Context context;

    private volatile boolean finished;
    private boolean cancelled;
    private boolean suspended;

    public BaseTask2(Context context) {
        // Keeps the application context so a background task does not hold an Activity.
        this.context = context.getApplicationContext();
        this.manager = AppHolder.getInstance(context).getTaskManager();

        this.finished = false;
        this.cancelled = false;
        this.suspended = false;
    }

    public abstract String getType();
    public abstract void execute();

    public final synchronized void detach() {
        this.manager = null;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final synchronized void cancel() {
        this.cancelled = true;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    public final synchronized void suspend() {
        this.suspended = true;
    }

    public final synchronized boolean isSuspended() {
        return suspended;
    }

    @Override
    public final void run() {
        // 后台任务失败静默即可
        try {
            execute();
        } catch (Exception ignored) {
        }
        // Set before the manager is told, so listeners already see isFinished() as true.
        finished = true;

        // Read once into a local so a detach() between the null check and the call cannot clear it
        // mid-use.
        TaskManager current = manager;
        if (current != null && !isSuspended()) {
            current.onTaskFinished(this);
        }
    }
}
