/*
 * Callback pair for TaskManager: intermediate results while a task runs, then its completion.
 */
package com.drabelix.reader.internal.task;

public interface TaskListener {

    /**
     * 任务执行中发出的中间结果，由 task 区分来源
     */
    public void onTaskProgress(BaseTask2 task, Object result);

    public void onTaskFinished(BaseTask2 task);
}
