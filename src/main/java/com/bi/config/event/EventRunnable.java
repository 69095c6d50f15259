/*
 * Runs one EventParams on a pool thread: the inputs go to the task, doTask runs, and outputs plus
 * its success flag go to the feedback, if one is set.
 */
package com.bi.config.event;

public class EventRunnable implements Runnable {

    private EventParams mParams;

    private boolean mIsSuccess = false;

    public EventRunnable(EventParams params) {
        mParams = params;
    }

    @Override
    public void run() {
        // With no params or no task, nothing runs and no feedback is sent.
        if (mParams == null || mParams.getTask() == null) return;

        mParams.getTask().inputs(mParams.getInputs());
        mIsSuccess = mParams.getTask().doTask();
        Object ret = mParams.getTask().outputs();
        if (mParams.getFeedback() != null) {
            mParams.getFeedback().processFeedback(0, "", mIsSuccess, ret);
        }
    }
}
