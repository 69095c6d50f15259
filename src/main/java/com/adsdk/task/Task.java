/*
 * Abstract unit of work. TaskRunner calls process, then isSuccess, then getResult, in that order.
 */
package com.adsdk.task;

public abstract class Task {

    public abstract <Params> void process(Params parameter);

    public abstract <TResult> TResult getResult();

    public abstract boolean isSuccess();
}
