/*
 * Supplies domain lists keyed by name: the current ones come straight from the DomainConfig
 * singleton, and the backup ones are fetched from the configured host and parsed by DomainConfig.
 */
package com.adsdk.bi.server.net;

import android.util.Log;

import com.adsdk.bi.config.DefaultConfigTask;
import com.adsdk.bi.core.DomainConfig;
import com.adsdk.bi.domain.model.DomainMapSource;
import com.adsdk.bi.server.BIManager;

import java.util.List;
import java.util.Map;

public class DomainUpdater implements DomainMapSource {
    @Override
    public Map<String, List<String>> getDomains() {
        Log.d("DomainUpdater", "getUpdatedDomainInfo");
        DomainConfig config = DomainConfig.getInstance();
        // Returns the singleton's own map field, not a copy.
        return config.domainNames;

    }

    @Override
    public Map<String, List<String>> getBackupDomains() {
        Log.d("DomainUpdater", "getDomainCache");
        String host = BIManager.getInstance().getConfig().host;
        DefaultConfigTask task = new DefaultConfigTask(host);
        // getResult is read only after execute, and its String is parsed into the backup map.
        task.execute();
        String domainInfo = (String) task.getResult();
        DomainConfig domainConfig = DomainConfig.getInstance();

        return domainConfig.parseDomainNames(domainInfo);
    }
}
