/*
 * Stores the prepared entry. When debugging is on and no scheduled dispatch is running, it also
 * trims the stored logs and reports whether they have reached the configured maximum.
 */
package com.adsdk.bi.server.task.dispatch;

import com.adsdk.bi.task.Task;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.config.ConfigSettings;
import com.adsdk.bi.server.storage.DbGateway;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.storage.LogQuery;

public class CleanupTask extends Task {
    final static int MAX_LOG_COUNT = 1000;
    final static int DELETE_BATCH_SIZE = 50;

    BiEntry params;

    @Override
    public <Params> void prepare(Params params) {
        this.params = (BiEntry) params;
    }

    @Override
    public <TResult> TResult getResult() {
        return (TResult) this.params;
    }

    @Override
    public boolean execute() {
        // The entry is inserted before any check, so it is kept even when execute returns false
        // early.
        DbGateway.insertBi(this.params);

        ConfigSettings config = BIManager.getInstance().getConfig();

        if (ScheduleManager.getInstance().isDispatching()) {
            return false;
        }

        if (!config.debugEnabled) {
            return false;
        }

        int count = DbGateway.countBi(new LogQuery(false, false, true, ""));
        // 日志达到1000条时删除一批(50条),
        // 返回是否达到服务端配置的最大条数
        if (count >= MAX_LOG_COUNT) {
            LogQuery deleteQuery = new LogQuery(false, false, false,
                    "limit " + DELETE_BATCH_SIZE);
            deleteQuery.setLimited(true);
            DbGateway.deleteBi(deleteQuery);
        }
        // The count from before the trim is compared: with 1000 stored rows and a logMaxCount of
        // 500, 50 rows are deleted and true is still returned.
        return count >= config.logMaxCount;
    }
}
