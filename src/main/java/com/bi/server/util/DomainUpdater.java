/*
 * Supplies domain lists to the domain server module. The updated view returns DomainUtil's current
 * in-memory map. The cache view runs a GetConfigTask for the configured platform and has
 * DomainUtil parse that task's output into a map.
 */
package com.bi.server.util;

import android.util.Log;

import com.bi.config.task.GetConfigTask;
import com.bi.config.util.DomainUtil;
import com.bi.domain.domainserver.define.IDomainUpdater;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;

import java.util.List;
import java.util.Map;

public class DomainUpdater implements IDomainUpdater {
    @Override
    public Map<String, List<String>> getUpdatedDomainInfo() {
        Log.d("DomainUpdater", "getUpdatedDomainInfo");
        return DomainUtil.getInstance().mDomainList;
    }

    @Override
    public Map<String, List<String>> getDomainCache() {
        Log.d("DomainUpdater", "getDomainCache");
        BIConfig mConfig = BIManager.getInstance().getConfig();
        GetConfigTask getConfigTask = new GetConfigTask(mConfig.platForm);
        getConfigTask.doTask();
        // outputs() is read right after doTask() and cast to String, so the task must have
        // produced a String by the time doTask returns.
        return DomainUtil.getInstance().getDomainList((String)getConfigTask.outputs());
    }

}
