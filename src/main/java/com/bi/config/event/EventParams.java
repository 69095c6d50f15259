/*
 * Bundles what one background event needs: an input value, the task that consumes it and an
 * optional callback for the result. EventRunnable reads all three when it runs, and the fields are
 * set only in the constructor.
 */
package com.bi.config.event;

public class EventParams {
    private Object mInputs;
    private IFeedback mFeedback;
    private LinkedBaseTask mTask;

    /**
     * EventParams
     *
     * @param inputs 输入参数
     * @param feedback 反馈
     * @param task 任务
     */
    public EventParams(Object inputs, IFeedback feedback, LinkedBaseTask task) {
        mInputs = inputs;
        mFeedback = feedback;
        mTask = task;
    }

    public Object getInputs() {
        return mInputs;
    }

    public IFeedback getFeedback() {
        return mFeedback;
    }

    public LinkedBaseTask getTask() {
        return mTask;
    }

    public interface IFeedback {
        public static final int SUCCESS = 1;
        public static final int ERROR = 2;

        <T> void processFeedback(int cmdID, String tag, boolean bSuccess, T data);
    }
}
