/*
 * Queues a test-environment check that posts the URL as the request key with a new TestTask,
 * reporting through the given feedback.
 */
package com.bi.server.test;

import com.bi.config.event.EventParams;
import com.bi.server.util.BaseRequest;
import com.bi.server.work.task.TestTask;

public class TestServer {
    public static void testServerCheck(final String url, final EventParams.IFeedback feedback){
        BaseRequest.post(url,  feedback, new TestTask());
    }
}
