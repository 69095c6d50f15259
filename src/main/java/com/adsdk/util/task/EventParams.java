/*
 * Holds what one background job needs: the task, the input for its inputs method, and an optional
 * callback. BaseRequest.execute builds it, and EventRunnable reads it back through the getters on
 * a pool thread.
 */
package com.adsdk.util.task;

public class EventParams
{
    public interface IFeedback
    {
        //success
        int SUCCESS = 1;
        //failed
        int ERROR = 2;

        /**
         * 当任务达到此时点后，用最新的result更新视图
         * 待更新的视图做为callbackimpl的属性，或者能以某种方式关联起来
         * @param status
         * @param message
         * @param result
         * @param <T> 结果集泛型
         */
        <T> void processFeedback(int status, String message, boolean isSuccess, T result);
    }

    /**
     * May be null; it is handed unchanged to the task's inputs method.
     */
    private Object mInputs;
    private IFeedback mFeedback;
    private LinkedBaseTask mTask;

    public EventParams(Object inputs, IFeedback cb, LinkedBaseTask task)
    {
        mInputs = inputs;
        mFeedback = cb;
        mTask = task;
    }

    public Object getInputs()
    {
        return mInputs;
    }

    public IFeedback getFeedback()
    {
        return mFeedback;
    }

    public LinkedBaseTask getTask()
    {
        return mTask;
    }
}
