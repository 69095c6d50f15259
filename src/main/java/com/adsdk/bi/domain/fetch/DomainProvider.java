/*
 * Configures the domain service for the AbsServerParams base. Default domains come from a
 * DomainLoader built on the given DomainMapSource, each detector request gets a new
 * HttpDomainDetector, and the timing limits are fixed values in milliseconds.
 */
package com.adsdk.bi.domain.fetch;

import android.content.Context;

import com.adsdk.bi.domain.AbsServerParams;
import com.adsdk.bi.domain.model.DomainChecker;
import com.adsdk.bi.domain.model.DomainMapSource;

import java.util.List;
import java.util.Map;

public class DomainProvider extends AbsServerParams {
    DomainMapSource domains;
    DomainLoader loader;
    public DomainProvider(Context _context, DomainMapSource domains) {
        // Stored in the inherited field that getDefaultDomains hands to the loader.
        context = _context;
        this.domains = domains;
        loader = new DomainLoader(domains);
    }

    @Override
    public Map<String, List<String>> getDefaultDomains() {
        return loader.loadDomains(context);
    }

    @Override
    public DomainMapSource getDomainUpdater() {
        return domains;
    }

    @Override
    public DomainChecker getDomainDetector() {
        return new HttpDomainDetector();
    }

    @Override
    public long getMaxAutoActive() {
        // 43200000 ms is 12 hours.
        return 43200000L;
    }

    @Override
    public long getMaxManualActive() {
        // 600000 ms is 10 minutes.
        return 600000L;
    }

    @Override
    public long getMaxUpdateActive() {
        // 60000 ms is one minute, the same as the update interval.
        return 60000L;
    }

    @Override
    public long getUpdateInterval() {
        return 60000L;
    }

    @Override
    public long getInitialDelay() {
        return 0;
    }
}
