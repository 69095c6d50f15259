package com.adsdk.util.task;

/**
 * 耗时任务基类
 *
 */
public abstract class LinkedBaseTask
{
    /**
     * 每个实现的具体任务，根据EventParams中的inputs提供的参数执行。
     * @return 流程执行的成功或失败状态
     */
    public abstract boolean doTask();

    /**
     * 传入任务执行需要的参数，在doTask之前调用
     * @param <T> 传入的参数的泛型
     * @param params 传入的参数
     */
    public abstract <T> void inputs(T params);

    /**
     * doTask执行完成后会调用此方法
     * @param <TResult> 函数执行结果的泛型
     * @return 执行结果
     */
    public abstract <TResult> TResult outputs();
}
