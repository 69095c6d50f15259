/*
 * Abstract source of settings for DomainProvider: the default map of group name to hosts (which
 * may also carry domain_groupId and domain_serviceToken entries and must not be empty), the
 * updater and checker, the auto, manual and update intervals, and the initial delay. The provider
 * reads everything through the abstract getters. Within this class the protected fields only feed
 * toString, and the Context is set separately through setContext.
 */
package com.adsdk.bi.domain;

import android.content.Context;

import com.adsdk.bi.domain.model.DomainChecker;
import com.adsdk.bi.domain.model.DomainMapSource;

import java.util.List;
import java.util.Map;

public abstract class AbsServerParams {

    protected Map<String, List<String>> defaultDomains;
    protected DomainMapSource domainUpdater;
    protected DomainChecker domainDetector;
    protected long maxAutoActive;
    protected long maxManualActive;
    protected long maxUpdateActive;
    public Context context;

    public abstract Map<String, List<String>> getDefaultDomains();

    public abstract long getMaxAutoActive();

    public abstract long getMaxManualActive();

    public abstract long getMaxUpdateActive();

    public abstract long getUpdateInterval();

    public abstract DomainMapSource getDomainUpdater();

    public abstract DomainChecker getDomainDetector();

    public abstract long getInitialDelay();

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "AbsServerParams{" +
                "defaultDomainList=" + defaultDomains +
                ", mContext=" + context +
                ", domainUpdater=" + domainUpdater +
                ", domainDetector=" + domainDetector +
                ", maxAutoActive=" + maxAutoActive +
                ", maxManualActive=" + maxManualActive +
                ", maxUpdateActive=" + maxUpdateActive +
                '}';
    }

}
