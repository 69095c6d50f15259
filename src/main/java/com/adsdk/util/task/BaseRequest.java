package com.adsdk.util.task;

public class BaseRequest
{
    /**
     * 将异步任务推送至队列
     * @param initParams 任务依赖init参数，可能是null
     * @param iFeedbackImpl
     * @param task
     */
    public static void execute(Object initParams, EventParams.IFeedback iFeedbackImpl, LinkedBaseTask task)
    {
        // Wraps the three arguments so one pool thread runs inputs, doTask and outputs in that
        // order.
        EventParams params = new EventParams(initParams, iFeedbackImpl, task);
        ExecutorManager.getInstance().executeEvent(params);
    }
}
