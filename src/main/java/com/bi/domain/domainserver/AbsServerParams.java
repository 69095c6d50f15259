/*
 * Abstract configuration that a DomainProvider is built from: subclasses supply the default domain
 * lists per key, the IDomainUpdater that fetches new lists, the IDetector that probes one domain,
 * and timing values. The DomainProvider constructor rejects a null or empty default list, updater
 * or detector. In the default map, the keys domain_groupId and domain_serviceToken are reserved:
 * their first value becomes the group id and the service token instead of a domain group.
 * getAutoDetectActive is the delay before the first automatic detection, and the two protect
 * values are the minimum gaps between detections of one group.
 */
package com.bi.domain.domainserver;

import android.content.Context;

import com.bi.domain.domainserver.define.IDetector;
import com.bi.domain.domainserver.define.IDomainUpdater;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能描述: Domain的参数的基础数据结构
 */

public abstract class AbsServerParams {

    /**
     * 默认域名列表
     */
    protected Map<String, List<String>> defaultDomainList;

    /**
     * 上下文控制器
     */
    public Context mContext;

    /**
     * 域名更新器
     */
    protected IDomainUpdater domainUpdater;

    /**
     * 域名检测器
     */
    protected IDetector domainDetector;

    /**
     * 最小自动巡检间隔
     */
    protected long maxAutoActive;
    /**
     * 最小手动巡检间隔
     */
    protected long maxManualActive;
    /**
     * 最小更新间隔
     */
    protected long maxUpdateActive;

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 获取默认域名列表
     *
     * @return 默认域名列表
     */
    public abstract Map<String, List<String>> getDefaultDomainList();

    /**
     * 获取域名更新器
     *
     * @return 域名更新器
     */
    public abstract IDomainUpdater getDomainUpdater();

    /**
     * 获取域名检测器
     *
     * @return 域名测速器
     */
    public abstract IDetector getDomainDetector();

    /**
     * 初始化更新时间
     *
     * @return 更新时间
     */
    public abstract long getFirstAutoUpdate();

    /**
     * 最大自动巡检调度时间
     *
     * @return 自动巡检时间
     */
    public abstract long getAutoDetectActive();

    /**
     * 最小自动巡检的间隔时间
     *
     * @return 自动巡检间隔
     */
    public abstract long getProtectAutoActive();

    /**
     * 最小手动巡检的间隔时间
     *
     * @return 手动巡检间隔
     */
    public abstract long getProtectManualActive();

    /**
     * 获取更新时间
     *
     * @return 更新时间
     */
    public abstract long getMaxUpdateActive();


    /**
     * Prints the protected fields, not the results of the abstract getters, so values a subclass
     * only returns from getters do not appear here.
     */
    @Override
    public String toString() {
        return "AbsServerParams{" +
                "defaultDomainList=" + defaultDomainList +
                ", mContext=" + mContext +
                ", domainUpdater=" + domainUpdater +
                ", domainDetector=" + domainDetector +
                ", maxAutoActive=" + maxAutoActive +
                ", maxManualActive=" + maxManualActive +
                ", maxUpdateActive=" + maxUpdateActive +
                '}';
    }
}
