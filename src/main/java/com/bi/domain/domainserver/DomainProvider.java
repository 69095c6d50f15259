/*
 * Keeps a DomainGroup of candidate domains for each key, split into original, available and
 * unavailable lists, and answers lookups from the available list. Groups start with an empty
 * available list, so get(key) returns the first original domain until a detection pass succeeds.
 * Detection requests go through a main-looper Handler into mDetectList, and one DetectTask on
 * DomainExecutor drains that queue, probes the original domains with the IDetector and moves items
 * between the lists. When the queue empties, a copy of the group map goes to
 * DomainExternalManager. Updates from IDomainUpdater are staged in mDomainGroupMapTemp and swapped
 * in by autoDetect.
 */
package com.bi.domain.domainserver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bi.domain.define.DomainDefault;
import com.bi.domain.domainserver.define.DomainGroup;
import com.bi.domain.domainserver.define.DomainItem;
import com.bi.domain.domainserver.define.IDetector;
import com.bi.domain.domainserver.define.IDomainUpdater;
import com.bi.domain.external.DomainExternalManager;
import com.bi.domain.provider.IDomainProvider;
import com.bi.domain.thread.DomainExecutor;
import com.bi.domain.util.DomainLog;
import com.bi.domain.util.DomainUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <p>
 * 功能描述: 域名解析器
 */

public class DomainProvider implements IDomainProvider {
    private static final String TAG = "DomainProvider";
    /**
     * Active groups by key, built as a Hashtable; autoDetect replaces the whole map when an update
     * has staged mDomainGroupMapTemp.
     */
    private Map<String, DomainGroup> mDomainGroupMap;
    /**
     * Groups converted from the last successful update, held until the next autoDetect swaps them
     * in together with their group id and token.
     */
    private Map<String, DomainGroup> mDomainGroupMapTemp;
    /**
     * Group id and service token in use; convertDomainListToGroup writes the Temp pair, which is
     * copied over on construction and on each swap.
     */
    private String mGroupId = "";
    private String mServiceToken = "";
    private String mGroupIdTemp = "";
    private String mServiceTokenTemp = "";
    /**
     * Cleared by the first startAutoDetect call, so the delayed detect message is scheduled only
     * on that call.
     */
    private boolean firstStart = true;
    private AbsServerParams mServerParams;

    private IDomainUpdater mDomainUpdater;
    private IDetector mDomainDetector;

    /**
     * Queue of groups waiting for DetectTask; the Handler's thread adds entries, and the executor
     * task removes them from index 0.
     */
    private Vector<DomainGroup> mDetectList = new Vector<>();
    /**
     * Set while a DetectTask is scheduled or draining, so checkDetectTask does not start a second
     * one; volatile because the task clears it on an executor thread.
     */
    private volatile boolean mIsDetectTaskAlive = false;

    private static final int DETECT_ITEM_MSG = 0;
    private static final int DETECT_LIST_MSG = 1;
    private static final int DETECT_TASKNOTIFY_MSG = 2;
    private static final int AUTO_DETECT_TASK = 3;
    private static final int AUTO_UPDATE_TASK = 4;

    /**
     * Queue changes and timer ticks all run on the main looper, while the update and detection
     * work itself is handed to DomainExecutor and runs off the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DETECT_ITEM_MSG:
                    addDetectItem((DomainGroup) msg.obj);
                    break;
                case DETECT_LIST_MSG:
                    addDetectList((List<DomainGroup>) msg.obj);
                    break;
                case DETECT_TASKNOTIFY_MSG:
                    checkDetectTask();
                    break;
                case AUTO_DETECT_TASK:
                    DomainExecutor.getExecutor().execute(new DetectLoopTask());
                    break;
                case AUTO_UPDATE_TASK:
                    DomainExecutor.getExecutor().execute(new UpdateLoopTask());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Throws RuntimeException for params without a non-empty default list, an updater or a
     * detector, so later code dereferences these without checks.
     */
    public DomainProvider(AbsServerParams serverParams) {
        if (serverParams == null) {
            throw new RuntimeException("serverParams should not be null!");
        }
        if (serverParams.getDefaultDomainList() == null || serverParams.getDefaultDomainList().size() <= 0) {
            throw new RuntimeException("defaultDomainList must has default value!");
        }
        if (serverParams.getDomainUpdater() == null) {
            throw new RuntimeException("domainUpdater should not be null!");
        }
        if (serverParams.getDomainDetector() == null) {
            throw new RuntimeException("domainDetector should not be null!");
        }

        mServerParams = serverParams;

        mDomainDetector = mServerParams.getDomainDetector();
        mDomainUpdater = mServerParams.getDomainUpdater();
        // convertDomainListToGroup sets mGroupIdTemp and mServiceTokenTemp as a side effect, so
        // the two copies below must follow it; without the reserved keys, both stay empty strings.
        mDomainGroupMap = convertDomainListToGroup(mServerParams.getDefaultDomainList());
        mGroupId = mGroupIdTemp;
        mServiceToken = mServiceTokenTemp;
    }

    /**
     * Removes the reserved keys domain_groupId and domain_serviceToken from the given map, keeping
     * the first value of each. Every other entry becomes a DomainGroup whose items have zero
     * timestamps. Example: {"api":[a,b], "domain_groupId":[g]} yields one group "api" with
     * original [a,b] and an empty available list, and sets mGroupIdTemp to g.
     */
    private Map<String, DomainGroup> convertDomainListToGroup(Map<String, List<String>> domainMap) {
        DomainLog.d(TAG, "domainMap : --" + domainMap.toString());
        // A reserved key whose list is empty is not removed, so it becomes a group with no
        // domains.
        if (domainMap.get("domain_groupId") != null && domainMap.get("domain_groupId").size() > 0) {
            mGroupIdTemp = domainMap.remove("domain_groupId").get(0);
        }
        if (domainMap.get("domain_serviceToken") != null && domainMap.get("domain_serviceToken").size() > 0) {
            mServiceTokenTemp = domainMap.remove("domain_serviceToken").get(0);
        }
        Map<String, DomainGroup> domainGroupMap = new Hashtable<>();
        for (Map.Entry<String, List<String>> domainItem : domainMap.entrySet()) {
            Vector<DomainItem> originalDomainList = new Vector<>();
            List<String> domain_default = domainItem.getValue();

            Vector<DomainItem> availableDomainList = new Vector<>();
            String domainKey = domainItem.getKey();

            for (String domain : domain_default) {
                DomainItem domainItem2 = new DomainItem(domain, 0L, 0L);
                originalDomainList.add(domainItem2);
            }
            DomainGroup domainGroup = new DomainGroup(originalDomainList, availableDomainList, domainKey, 0L);
            domainGroupMap.put(domainKey, domainGroup);
        }
        DomainLog.d(TAG, "domainGroupMap : --" + domainGroupMap.toString());
        return domainGroupMap;
    }

    /**
     * Treats url as a domain that just failed: if it is in the key's available list, it moves to
     * the unavailable list, and another available domain is chosen. Returns null for an invalid
     * group, an empty remaining list, or when DomainUtil.checkDomain returns true; unlike
     * get(key), it has no fallback to the original list. Example: available [a,b], url a →
     * available [b], unavailable [a], result b.
     */
    @Override
    public synchronized String get(String key, String url, int realUrlProtocol) throws Exception {
        if (!isDomainGroupValid(key)) {
            return null;
        }

        List<DomainItem> availableDomainList = mDomainGroupMap.get(key).availableDomainList;
        List<DomainItem> unavailableDomainList = mDomainGroupMap.get(key).unavailableDomainList;
        List<DomainItem> originalDomainList = mDomainGroupMap.get(key).originalDomainList;
        String parseDomain;

        if (availableDomainList == null) {
            return null;
        }
        DomainItem temp = null;
        Iterator<DomainItem> availableItem = availableDomainList.iterator();
        while (availableItem.hasNext()) {
            DomainItem domainItem = availableItem.next();
            // The match needs the exact stored domain string; a null url matches nothing and only
            // the selection below happens.
            if (domainItem.domain.equals(url)){
                temp = domainItem;
                break;
            }

        }
        if (temp!=null) {
            if (availableDomainList.contains(temp)){
                availableDomainList.remove(temp);
            }
            if (!unavailableDomainList.contains(temp)){
                unavailableDomainList.add(temp);
            }
        }
        parseDomain = randomAvailableDomain(availableDomainList);

        if (DomainUtil.checkDomain(parseDomain)) {
            return null;
        }

        DomainLog.d(TAG, key + " getpost domain is ->" + parseDomain);

        return parseDomain;
    }

    /**
     * Returns the first available domain unless it is a dotted IPv4 address, in which case a
     * random entry of the list is returned; a null or empty list gives null. Because
     * adjustDomainGroup keeps the list in original order, a hostname first in line is always
     * returned, while a list led by an IP is picked from at random.
     */
    private String randomAvailableDomain(List<DomainItem> availableDomainList) {
        String parseDomain;
        if (availableDomainList != null && availableDomainList.size() != 0) {
            parseDomain = availableDomainList.get(0).domain;
            // Accepts four dot-separated octets in 0–255; matches() needs the whole string, so a
            // value with a port or scheme counts as a hostname.
            String reg = "(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})(\\.(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})){3}";
            Pattern pattern = Pattern.compile(reg);
            if (pattern.matcher(parseDomain).matches()) {
                Random random = new Random();
                parseDomain = availableDomainList.get(random.nextInt(availableDomainList.size())).domain;
            }
        } else {
            return null;
        }
        return parseDomain;
    }

    /**
     * Normal lookup: a key without a group falls back to DomainDefault, with no checkDomain test
     * on that value. Otherwise an available domain is preferred, and with none available the first
     * original domain is returned, so callers get an address before any detection succeeds. The
     * result is null for an empty group or when DomainUtil.checkDomain returns true.
     */
    @Override
    public synchronized String get(String key) throws Exception {

        if (!isDomainGroupValid(key)) {
            return DomainDefault.getDefaultDomain(key);
        }

        List<DomainItem> availableDomainList = mDomainGroupMap.get(key).availableDomainList;
        List<DomainItem> originalDomainList = mDomainGroupMap.get(key).originalDomainList;

        String parseDomain = null;
        if (availableDomainList != null && availableDomainList.size() > 0) {
            parseDomain = randomAvailableDomain(availableDomainList);
        } else if (originalDomainList != null && originalDomainList.size() > 0) {
            parseDomain = originalDomainList.get(0).domain;
        }

        if (DomainUtil.checkDomain(parseDomain)) {
            return null;
        }
        DomainLog.d(TAG, key + " get domain is ->" + parseDomain);

        return parseDomain;
    }

    /**
     * Same as refresh(key); url and protocol do not affect it.
     */
    public void refresh(String key, String url, int realUrlProtocol) {
        refresh(key);
    }

    /**
     * Starts a manual detection only when the group has no available domain left, for example
     * after get(key, url, ...) removed the last one; manualDetect applies the throttle.
     */
    public void refresh(String key) {
        if (!isDomainGroupValid(key)) {
            return;
        }

        if (mDomainGroupMap.get(key).availableDomainList.size() == 0) {
            manualDetect(key);
        }
    }

    /**
     * Unlike refresh, detects no matter how many domains are available, but is still subject to
     * the manual-interval throttle.
     */
    public void detectByUser(String key) {
        if (!isDomainGroupValid(key)) {
            return;
        }

        manualDetect(key);
    }

    /**
     * A group is valid only if it exists and has a non-null available list; each miss is logged.
     */
    private boolean isDomainGroupValid(String key) {
        boolean isValid = mDomainGroupMap != null && mDomainGroupMap.get(key) != null
                && mDomainGroupMap.get(key).availableDomainList != null;
        if (!isValid) {
            DomainLog.i(TAG, "domainKey is -" + key + ",  DomainGroup is valid");
        }
        return isValid;
    }

    public boolean isDomainGroupValid() {
        return !(mDomainGroupMap == null || mDomainGroupMap.size() < 0);
    }

    /**
     * Runs on the Handler's thread. A duplicate entry is removed first and the group is put at
     * index 0, so a manual request is probed once and ahead of groups queued by autoDetect.
     */
    private void addDetectItem(DomainGroup group) {
        if (mDetectList.contains(group)) {
            mDetectList.remove(group);
        }
        mDetectList.add(0, group);
        checkDetectTask();
    }

    /**
     * Appends only groups not already queued, leaving queued ones where they are; an empty list
     * still reaches checkDetectTask, which then notifies if the queue is empty.
     */
    private void addDetectList(List<DomainGroup> list) {

        for (DomainGroup domainGroup : list) {
            if (!mDetectList.contains(domainGroup)) {
                mDetectList.add(domainGroup);
            }
        }
        checkDetectTask();
    }

    /**
     * Starts a DetectTask when work is queued and none is running. With an empty queue, it instead
     * gives DomainExternalManager a copy of the groups plus the group id and token. DetectTask
     * posts DETECT_TASKNOTIFY_MSG when it ends, so draining the queue normally ends in this
     * notification.
     */
    private synchronized void checkDetectTask() {
        if (mDetectList.size() > 0) {
            if (!mIsDetectTaskAlive) {
                mIsDetectTaskAlive = true;
                DomainExecutor.getExecutor().execute(new DetectTask());
            }
        } else {
            if (mDetectList.isEmpty()) {
                DomainLog.d(TAG, "now notify domain has update...");
                if (mDomainGroupMap != null) {
                    // The copy shares the DomainGroup objects but not the map, so a later swap of
                    // mDomainGroupMap does not change the map the listener received.
                    Map<String, DomainGroup> copy = new HashMap<>();
                    copy.putAll(mDomainGroupMap);
                    //通知更新
                    DomainExternalManager.getInstance().updateDomainGroup(copy, mGroupId, mServiceToken);
                }
            }
        }
    }


    /**
     * The key must have a group, which refresh and detectByUser check before calling.
     */
    public synchronized void manualDetect(String key) {
        DomainGroup group = mDomainGroupMap.get(key);
        long current = System.currentTimeMillis();
        // Returns early if this group's last detection is within getProtectManualActive of now, as
        // DomainUtil.isInTime judges.
        if (checkTimeInterval(group.lastDetected, current, mServerParams.getProtectManualActive())) {
            Log.d(TAG, Thread.currentThread().getName() + " --- " + group.domainKey
                    + " has detect in maxManual right now,continue.");
            return;
        }

        DomainLog.d(TAG, "----> start manualDetect for :" + key);

        // lastDetected is stamped before the probe is queued, so repeated calls within the
        // interval return early even though detection has not run; detectGroup stamps it again
        // when the pass ends.
        group.lastDetected = System.currentTimeMillis();

        Message message = Message.obtain();
        message.what = DETECT_ITEM_MSG;
        message.obj = group;
        mHandler.sendMessage(message);
    }

    /**
     * Called by DetectLoopTask and at the end of update(). Swaps in staged groups first, then
     * queues each group whose lastDetected is outside getProtectAutoActive, stamping it so it is
     * not queued again within that interval.
     */
    public synchronized void autoDetect() {
        // The group id and token are swapped together with the map, so the notification carries
        // the values that came with these groups.
        if (mDomainGroupMapTemp != null) {
            mDomainGroupMap = mDomainGroupMapTemp;
            mGroupId = mGroupIdTemp;
            mServiceToken = mServiceTokenTemp;
            mDomainGroupMapTemp = null;
        }
        Iterator<Map.Entry<String, DomainGroup>> itr = mDomainGroupMap.entrySet().iterator();
        DomainLog.d(TAG, "--->  auto detect");

        List<DomainGroup> list = new Vector<>();
        while (itr.hasNext()) {
            Map.Entry<String, DomainGroup> domainGroupEntry = itr.next();
            String key = domainGroupEntry.getKey();
            DomainGroup group = domainGroupEntry.getValue();
            long current = System.currentTimeMillis();
            if (checkTimeInterval(group.lastDetected, current, mServerParams.getProtectAutoActive())) {
                Log.d(TAG, Thread.currentThread().getName() + " --- " + key
                        + " has detect in maxAuto right now,continue.");
                continue;
            }

            group.lastDetected = System.currentTimeMillis();
            list.add(group);
        }
        // Posted even when empty, which still lets checkDetectTask notify listeners of the
        // swapped-in groups when nothing is queued.
        Message message = Message.obtain();
        message.what = DETECT_LIST_MSG;
        message.obj = list;
        mHandler.sendMessage(message);
    }

    /**
     * update Domain info
     */
    private void update() {
        // Runs on DomainExecutor through UpdateLoopTask. Fetches new lists from the updater, reads
        // and removes the reserved domain_time key, and schedules the next update. If data came
        // back, it stages the converted groups and calls autoDetect to swap them in and probe
        // them.
        DomainLog.d(TAG, "start update domain");

        Map<String, List<String>> map = mDomainUpdater.getUpdatedDomainInfo();

        long domainTime = 86400L;
        if (map != null && map.get("domain_time") != null && map.get("domain_time").size() > 0) {
            // domain_time is in seconds, default 86400, one day. 86400 * 1000 gives the
            // millisecond delay. A non-numeric value keeps the default, so the next update is
            // still scheduled.
            String time = map.remove("domain_time").get(0);
            try {
                domainTime = Long.valueOf(time);
            } catch (NumberFormatException e) {
                DomainLog.d(TAG, "domain_time is not a number: " + time);
            }
        }

        // Rescheduling happens before the empty check, so a failed fetch is retried after
        // domainTime seconds; removeMessages keeps only one pending update. Example: domain_time
        // "3600" gives a delay of 3,600,000 ms.
        mHandler.removeMessages(AUTO_UPDATE_TASK);
        mHandler.sendEmptyMessageDelayed(AUTO_UPDATE_TASK, domainTime * 1000);
        if (map == null || map.size() == 0) {
            DomainLog.d(TAG, "update domain failed!");
            return;
        }

        // The updater's map is changed here, since convertDomainListToGroup removes the reserved
        // keys. The new groups start with empty available lists, so after the swap get(key)
        // answers from their original lists until detection marks domains available.
        mDomainGroupMapTemp = convertDomainListToGroup(map);
        autoDetect();
    }

    /**
     * 巡检一条
     */
    public void detectGroup(DomainGroup group) {
        // Probes each original domain in order, synchronously on the calling thread, and
        // reclassifies it after each probe, so lookups during a pass see partial results.
        List<DomainItem> originalDomainList = group.originalDomainList;
        List<DomainItem> availableDomainList = group.availableDomainList;
        List<DomainItem> unavailableDomainList = group.unavailableDomainList;
        String domainKey = group.domainKey;

        DomainLog.v(TAG, "start detect : " + domainKey);

        DomainItem item;
        Iterator<DomainItem> itr = originalDomainList.iterator();
        while (itr.hasNext()) {
            // Null entries are skipped rather than probed.
            if ((item = itr.next()) == null) {
                continue;
            }

            long start = System.currentTimeMillis();
            String domain = item.domain;
            // Each item's lastDetect records when its own probe started.
            item.lastDetect = start;
            boolean result = mDomainDetector.detect(domainKey, domain);
            adjustDomainGroup(originalDomainList, availableDomainList, unavailableDomainList, item, result);
        }
        // The group stamp is refreshed when the pass ends, so the throttle intervals count from
        // completion.
        group.lastDetected = System.currentTimeMillis();
        DomainLog.v(TAG, "has detect : " + domainKey);
    }

    /**
     * Synchronized on the provider like get, so a lookup does not read the lists while they are
     * edited. A passing domain is added to the available list, which is re-sorted by position in
     * the original list, and is removed from the unavailable list; a failing domain moves the
     * other way. Example: original [a,b,c], available [c]; a passes → [c,a], sorted to [a,c].
     */
    private synchronized void adjustDomainGroup(final List<DomainItem> originalDomainList, List<DomainItem> availableDomainList
            , List<DomainItem> unavailableDomainList, DomainItem domain, boolean result) {
        if (result) {
            if (!availableDomainList.contains(domain)) {
                availableDomainList.add(domain);
                Collections.sort(availableDomainList, new Comparator<DomainItem>() {
                    @Override
                    public int compare(DomainItem o1, DomainItem o2) {
                        return originalDomainList.indexOf(o1) - originalDomainList.indexOf(o2);
                    }
                });
            }
            if (unavailableDomainList.contains(domain)) {
                unavailableDomainList.remove(domain);
            }
        } else {
            if (!unavailableDomainList.contains(domain)) {
                unavailableDomainList.add(domain);
            }
            if (availableDomainList.contains(domain)) {
                availableDomainList.remove(domain);
            }
        }
    }

    /**
     * Returns true, meaning "too soon, skip", when DomainUtil.isInTime reports last within
     * minInterval of current; manualDetect and autoDetect both use it this way.
     */
    private boolean checkTimeInterval(long last, long current, long minInterval) {
        if (DomainUtil.isInTime(last, current, minInterval)) {
            Log.d(TAG, Thread.currentThread().getName() + "---detect time interval is too short, return!");
            return true;
        }
        return false;
    }

    /**
     * The first call schedules automatic detection after getAutoDetectActive milliseconds and
     * starts an update now. Later calls run an update only when isNetworkChanged is true, and an
     * update that returns data ends in autoDetect.
     */
    public void startAutoDetect(boolean isNetworkChanged) {

        if (firstStart) {
            firstStart = false;
            mHandler.removeMessages(AUTO_DETECT_TASK);
            mHandler.sendEmptyMessageDelayed(AUTO_DETECT_TASK, mServerParams.getAutoDetectActive());
            DomainExecutor.getExecutor().execute(new UpdateLoopTask());
        } else if (isNetworkChanged) {
            DomainExecutor.getExecutor().execute(new UpdateLoopTask());
        }
    }

    /**
     * Drops every pending Handler message, including queued detection requests and the scheduled
     * ticks; a task already running on the executor is not interrupted by this.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * domain detect task for loop work
     */
    private class DetectTask implements Runnable {

        @Override
        public void run() {
            mIsDetectTaskAlive = true;
            try {
                // Drains until empty, including groups queued while it runs. A detector exception
                // ends the pass, and the groups still queued are picked up by the next task that
                // checkDetectTask starts.
                while (mDetectList.size() > 0) {
                    DomainGroup group = mDetectList.remove(0);
                    detectGroup(group);
                }
            } catch (Exception e) {
                DomainLog.e(TAG, "detect error", e);
            }
            mIsDetectTaskAlive = false;
            // Posting instead of calling checkDetectTask directly re-checks the queue on the
            // Handler's thread, where new items are added.
            mHandler.sendEmptyMessage(DETECT_TASKNOTIFY_MSG);
        }
    }

    /**
     * domain detect loop task for loop work
     */
    class DetectLoopTask implements Runnable {

        @Override
        public void run() {
            // Runs autoDetect on the executor when the AUTO_DETECT_TASK message fires.
            if (isDomainGroupValid()) {
                autoDetect();
            }
        }
    }

    /**
     * domain update loop task for loop work
     */
    class UpdateLoopTask implements Runnable {

        @Override
        public void run() {
            update();
        }
    }

}
