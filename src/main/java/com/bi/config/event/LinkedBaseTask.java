package com.bi.config.event;

/**
 * EventRunnable calls inputs, then doTask, then outputs on one pool thread, and reports doTask's
 * result as success.
 */
public abstract class LinkedBaseTask {

    /**
     * inputs
     *
     * @param in Params
     * @param <Params> Params Class
     */
    public abstract <Params> void inputs(Params in);

    /**
     * outputs
     *
     * @param <TResult> TResult Class
     * @return TResult
     */
    public abstract <TResult> TResult outputs();

    /**
     * doTask
     *
     * @return 返回bool
     */
    public abstract boolean doTask();

}
