/*
 * Runs one queued job on a pool thread: it feeds the task its inputs, runs doTask, reads outputs,
 * then posts the result to the callback through CommonUtil's general handler.
 */
package com.adsdk.util.task;

import com.adsdk.util.CommonUtil;

public class EventRunnable implements Runnable
{
    private EventParams mParams;

	private boolean mIsSuccess = false;
    public EventRunnable(EventParams params)
    {
        mParams = params;
    }

	/**
	 * 执行task，并将outputs通知callbackimpl
	 */
    @Override
    public void run()
    {
        // A missing params object or task makes the job do nothing, and no callback is made.
        if (mParams == null || mParams.getTask() == null)
        {
            return;
        }

        mParams.getTask().inputs(mParams.getInputs());
		mIsSuccess = mParams.getTask().doTask();
        final Object outputs = mParams.getTask().outputs();
		if (mParams.getFeedback() != null)
		{
			CommonUtil.getGeneralHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Status is always 0 and the message empty; success travels only in the
					// boolean.
					mParams.getFeedback().processFeedback(0, "", mIsSuccess, outputs);
				}
			});
		}

    }

}
