/*
 * Configures the domain server with the host's context and updater, a cached default list, a new
 * detector per call, and fixed timing values in milliseconds.
 */
package com.bi.domain.extra;

import android.content.Context;

import com.bi.domain.domainserver.AbsServerParams;
import com.bi.domain.domainserver.define.IDetector;
import com.bi.domain.domainserver.define.IDomainUpdater;

import java.util.List;
import java.util.Map;

public class DomainServerParams extends AbsServerParams {

    IDomainUpdater mUpdater;
    DefaultDomainCreator domainGetter;

    public DomainServerParams(Context context, IDomainUpdater updater) {
        mContext = context;
        mUpdater = updater;
        // The creator shares the updater, so the default list is read from its cache before the
        // asset file.
        domainGetter = new DefaultDomainCreator(updater);
    }


    @Override
    public Map<String, List<String>> getDefaultDomainList() {
        return domainGetter.getDomainList(mContext);
    }

    @Override
    public IDomainUpdater getDomainUpdater() {
        return mUpdater;
    }

    @Override
    public IDetector getDomainDetector() {
        return new DomainDetector();
    }

    @Override
    public long getAutoDetectActive() {
        // 12 h × 60 min × 60 s × 1000 ms = 43,200,000 ms. The other values are 60,000 ms (one
        // minute), 600,000 ms (ten minutes) and zero.
        return 12 * 60 * 60 * 1000L;
    }

    @Override
    public long getFirstAutoUpdate() {
        return 0L;
    }

    @Override
    public long getMaxUpdateActive() {
        return 60 * 1000L;
    }

    @Override
    public long getProtectAutoActive() {
        return 10 * 60 * 1000L;
    }

    @Override
    public long getProtectManualActive() {
        return 60 * 1000L;
    }

}
