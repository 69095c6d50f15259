/*
 * Holds one process-wide listener and passes domain updates and the enabled flag to it. With no
 * listener set, notifications are dropped and isEnabled returns true.
 */
package com.adsdk.bi.domain.holder;

import com.adsdk.bi.domain.model.DomainSet;

import java.util.Map;

public class DomainManager {
    private static DomainManager instance = null;
    private DomainListener listener;

    private DomainManager(){

    }

    public static DomainManager getInstance(){
        // Double-checked locking creates the single instance on first use.
        if (instance == null){
            synchronized (DomainManager.class){
                if (instance == null){
                    instance = new DomainManager();
                }
            }
        }

        return instance;
    }

    public void setListener(DomainListener listener){
        // A new listener replaces the previous one, since only one is held.
        this.listener = listener;
    }

    public void clearListener(){
        this.listener = null;
    }

    public void notifyDomains(Map<String, DomainSet> map, String pollingPeriod, String groupId){
        if (listener != null) {
            listener.onDomainsChanged(map, pollingPeriod, groupId);
        }
    }

    public boolean isEnabled(){
        if (listener != null){
            return listener.isEnabled();
        }

        return true;
    }
}
