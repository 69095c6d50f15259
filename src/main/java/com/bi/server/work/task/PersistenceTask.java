/*
 * Saves one record, trims the table when it grows large, and reports whether enough records are
 * stored to trigger a count upload. doTask returns false without counting while ScheduleManager is
 * enqueuing or while config.isCheckedTestServer is false. Otherwise true means the stored count
 * reached config.maxCount.
 */
package com.bi.server.work.task;

import com.bi.config.event.LinkedBaseTask;
import com.bi.server.BIManager;
import com.bi.server.cfg.BIConfig;
import com.bi.server.db.BICondition;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.db.BIDBUtils;

/**
 * 数据持久化
 **/
public class PersistenceTask extends LinkedBaseTask {

    static final int DELETE_MAX_COUNT = 50;
    //默认的限制
    static final int MAX_COUNT = 1000;

    BIModel model;

    @Override
    public <Params> void inputs(Params input) {
        model = (BIModel) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) model;
    }

    /**
     * @return 数据数量达到maxCount时返回true，否则返回false
     */
    @Override
    public boolean doTask() {
        BIDBUtils.saveBi(model);
        BIConfig config = BIManager.getInstance().getConfig();
        if (ScheduleManager.getInstance().isExecuting() || !config.isCheckedTestServer) {
            return false;
        }
        int result = BIDBUtils.getBICounts(new BICondition(false, false, true, ""));
        // Example: at 1000 stored records a limited delete removes 50. result is not recounted, so
        // the maxCount check below still compares 1000.
        if (result >= MAX_COUNT) {
            //超过上限时删除数据，最多删除50条
            BICondition condition = new BICondition(false, false, false, "limit " + DELETE_MAX_COUNT);
            condition.setLimitDelete(true);
            BIDBUtils.deleteBIS(condition);
        }
        if (result >= config.maxCount) {
            return true;
        }
        return false;
    }
}
