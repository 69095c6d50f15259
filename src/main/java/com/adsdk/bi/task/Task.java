/*
 * A unit of work that TaskRunnable runs as prepare, then execute, then getResult.
 */
package com.adsdk.bi.task;

public abstract class Task {

    public abstract boolean execute();

    public abstract <Params> void prepare(Params params);

    public abstract <TResult> TResult getResult();
}
