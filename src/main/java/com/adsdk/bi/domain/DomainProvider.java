/*
 * Keeps, per group name, an ordered list of working hosts (primary) and failed ones (backup),
 * hands hosts out to callers, and refreshes both lists in the background. Callers' threads use the
 * synchronized request, ensureDomain and manualDetect methods. A main-looper Handler serialises
 * queue changes, while updates, auto detection and host checks run on DomainExecutor. startDetect
 * begins the cycle: UpdateTask fetches a new map, reschedules itself, swaps the map in through
 * autoDetect, and the chosen groups go into detectQueue. One DetectTask at a time drains that
 * queue, and once it is empty the current groups are sent to DomainManager.
 */
package com.adsdk.bi.domain;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adsdk.bi.common.ParamStore;
import com.adsdk.bi.domain.model.DomainChecker;
import com.adsdk.bi.domain.model.DomainEntry;
import com.adsdk.bi.domain.model.DomainMapSource;
import com.adsdk.bi.domain.model.DomainSet;
import com.adsdk.bi.executor.DomainExecutor;
import com.adsdk.bi.domain.holder.DomainManager;
import com.adsdk.bi.http.HttpRequester;
import com.adsdk.bi.util.DomainBiLogger;
import com.adsdk.bi.util.DomainUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainProvider implements HttpRequester {

    private static final String TAG = "DomainProvider";

    private AbsServerParams serverParams;
    private DomainChecker domainDetector;
    private DomainMapSource domainUpdater;

    /**
     * Message codes for the main-thread handler: manual requests jump the detect queue, auto
     * results are appended, and a done signal either restarts dispatch or finishes it.
     */
    private static final int MSG_MANUAL_DETECT = 0;
    private static final int MSG_AUTO_RESULT = 1;
    private static final int MSG_DETECT_DONE = 2;
    private static final int MSG_AUTO_DETECT = 3;
    private static final int MSG_UPDATE = 4;

    private Map<String, DomainSet> domainGroups; //域名组
    /**
     * Copied from the pending fields so they stay paired with the map that carried them; both are
     * sent to DomainManager with the groups.
     */
    private String groupId = "";
    private String serviceToken = "";

    private Map<String, DomainSet> pendingDomainGroups; //待处理
    private String pendingGroupId = "";
    private String pendingServiceToken = "";

    /**
     * Only the first startDetect call schedules the delayed auto detection.
     */
    private boolean firstStart = true;

    /**
     * Filled on the handler thread and drained by DetectTask on an executor thread; each Vector
     * method is synchronized on its own.
     */
    private Vector<DomainSet> detectQueue = new Vector<>();
    /**
     * Set while a DetectTask is scheduled or running, so dispatchDetect starts at most one at a
     * time; it is volatile because DetectTask clears it from another thread.
     */
    private volatile boolean detecting = false;

    /**
     * Bound to the main looper, so every queue edit made here and every dispatchDetect call that
     * comes from a message happen on the main thread; updates and auto detection are moved off it
     * to the executor.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MANUAL_DETECT:
                    prioritizeDetect((DomainSet) msg.obj);
                    break;
                case MSG_AUTO_RESULT:
                    enqueueDetect((List<DomainSet>) msg.obj);
                    break;
                case MSG_DETECT_DONE:
                    dispatchDetect();
                    break;
                case MSG_AUTO_DETECT:
                    DomainExecutor.getExecutor().execute(new AutoDetectTask());
                    break;
                case MSG_UPDATE:
                    DomainExecutor.getExecutor().execute(new UpdateTask());
                    break;
            }
        }
    };

    /**
     * Rejects missing parameters up front, then builds groups from the defaults. buildDomainGroups
     * stores any group id and token in the pending fields, so they are copied to the live ones
     * here; without those keys both stay empty strings.
     */
    public DomainProvider(AbsServerParams serverParams) {
        if (serverParams == null) {
            throw new RuntimeException("serverParams should not be null!");
        }

        if (serverParams.getDefaultDomains() == null || serverParams.getDefaultDomains().size() <= 0) {
            throw new RuntimeException("defaultDomainList must has default value!");
        }

        if (serverParams.getDomainUpdater() == null) {
            throw new RuntimeException("domainUpdater should not be null!");
        }

        if (serverParams.getDomainDetector() == null) {
            throw new RuntimeException("domainDetector should not be null!");
        }

        this.serverParams = serverParams;
        this.domainDetector = serverParams.getDomainDetector();
        this.domainUpdater = serverParams.getDomainUpdater();

        domainGroups = buildDomainGroups(this.serverParams.getDefaultDomains());
        groupId = pendingGroupId;
        serviceToken = pendingServiceToken;
    }

    /**
     * Turns a map of group name to hosts into DomainSets whose primary lists hold every host in
     * map order and whose backup lists start empty. The special keys domain_groupId and
     * domain_serviceToken are first removed from the caller's map, so they never become groups.
     * Only their first value is kept, and a missing key leaves the earlier pending value as it
     * was. Example: {news:[h1,h2], domain_groupId:[g]} gives one group news with primary [h1,h2],
     * and pendingGroupId becomes g.
     */
    private Map<String, DomainSet> buildDomainGroups(Map<String, List<String>> domainMap) {
        DomainBiLogger.info(TAG, "domainMap : --" + domainMap.toString());
        //处理groupId/serviceToken
        if (domainMap.get("domain_groupId") != null &&
                domainMap.get("domain_groupId").size() > 0) {
            pendingGroupId = domainMap.remove("domain_groupId").get(0);
        }

        if (domainMap.get("domain_serviceToken") != null &&
                domainMap.get("domain_serviceToken").size() > 0) {
            pendingServiceToken = domainMap.remove("domain_serviceToken").get(0);
        }

        Map<String, DomainSet> domainGroupMap = new Hashtable<>();
        for (Map.Entry<String, List<String>> entry : domainMap.entrySet()) {
            Vector<DomainEntry> primary = new Vector<>();
            Vector<DomainEntry> backup = new Vector<>();
            String groupName = entry.getKey();
            for (String host : entry.getValue()) {
                primary.add(new DomainEntry(host, 0, 0));
            }
            DomainSet domainGroup = new DomainSet(primary, backup, groupName, 0);
            domainGroupMap.put(groupName, domainGroup);
        }

        DomainBiLogger.info(TAG, "domainGroupMap : --" + domainGroupMap.toString());

        return domainGroupMap;
    }

    /**
     * Treats clientStatus as a host the caller reports: it is moved from primary to backup if
     * present, then a host is picked from what is left. Example: primary [a,b] with clientStatus a
     * gives primary [b] and backup [a], and returns b. With only [a] left, primary becomes empty
     * and null is returned, which ensureDomain then answers with a manual detection.
     */
    @Override
    public synchronized String request(String domainKey, String clientStatus, int flag) throws Exception {

        if (!hasDomainGroup(domainKey)) {
            return null;
        }

        List<DomainEntry> primary = domainGroups.get(domainKey).primary;
        List<DomainEntry> backup = domainGroups.get(domainKey).backup;
        Vector<DomainEntry> entries = domainGroups.get(domainKey).entries;

        if (primary == null) {
            return null;
        }

        DomainEntry selected = null;
        for (DomainEntry vo : primary) {
            if (vo.host.equals(clientStatus)) {
                selected = vo;
                break;
            }
        }

        if (selected != null) {
            if (primary.contains(selected)) {
                primary.remove(selected);
            }

            if (!backup.contains(selected)) {
                backup.add(selected);
            }
        }

        String domain = pickDomain(primary);

        if (DomainUtil.isNullOrEmpty(domain)) {
            return null;
        }

        DomainBiLogger.info(TAG, domainKey + " getpost domain is ->" + domain);

        return domain;
    }

    private String pickDomain(List<DomainEntry> primary) {
        if (primary == null || primary.size() == 0) {
            return null;
        }

        String domainWithLb = primary.get(0).host;

        // Matches four dot-separated numbers from 0 to 255. matches() requires the whole host to
        // fit, so a host carrying a port or a path does not match.
        String pattern = "(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})(\\.(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})){3}";
        Pattern pat = Pattern.compile(pattern);
        Matcher mc = pat.matcher(domainWithLb);

        if (mc.matches()) {
            Random rand = new Random();
            if (primary.size() != 0) {
                return primary.get(rand.nextInt(primary.size())).host;
            }
        } else {
            return domainWithLb;
        }
        return null;
    }

    /**
     * Unknown groups fall back to ParamStore's value for the key. Otherwise a primary host is
     * picked as in pickDomain, and when primary is empty the first host of the group's entries
     * list is returned instead.
     */
    @Override
    public synchronized String request(String domainKey) throws Exception {

        if (!hasDomainGroup(domainKey)) {
            return ParamStore.getParam(domainKey);
        }

        List<DomainEntry> primary = domainGroups.get(domainKey).primary;
        List<DomainEntry> backup = domainGroups.get(domainKey).entries;
        String domain = null;

        if (primary != null && primary.size() > 0) {
            domain = pickDomain(primary);

        } else if (backup != null && backup.size() > 0) {
            domain = backup.get(0).host;
        }

        if (DomainUtil.isNullOrEmpty(domain)) {
            return null;
        }

        DomainBiLogger.info(TAG, domainKey + " get domain is ->" + domain);

        return domain;
    }

    /**
     * The reported host and flag are not used here, since request has already demoted the host;
     * this only checks whether the group has run out of primary hosts.
     */
    public void onDomainPosted(String domainKey, String clientStatus, int flag) {
        ensureDomain(domainKey);
    }

    /**
     * Starts a manual detection only once every primary host has been removed; manualDetect's own
     * interval check drops repeats.
     */
    public synchronized void ensureDomain(String domainKey) {
        if (!hasDomainGroup(domainKey)) {
           return;
        }

        if (domainGroups.get(domainKey).primary.size() == 0) {
            manualDetect(domainKey);
        }
    }

    public synchronized void requestManualDetect(String domainKey) {
        if (!hasDomainGroup(domainKey)) {
            return;
        }

        manualDetect(domainKey);
    }


    /**
     * False when there is no map, no group for the key, or a group without a primary list. Callers
     * return early on false, and manualDetect depends on this check because it uses the group
     * directly.
     */
    private boolean hasDomainGroup(String domainKey) {
        if (domainGroups == null ||
                domainGroups.get(domainKey) == null ||
                domainGroups.get(domainKey).primary == null) {
            DomainBiLogger.warn(TAG, "domainKey is -" + domainKey + ",  DomainGroup is valid");
            return false;
        }
        return true;
    }

    /**
     * Only checks that the map exists; an empty map still counts as ready.
     */
    public boolean isReady() {
        return domainGroups != null && domainGroups.size() >= 0;
    }

    /**
     * Moves the group to the head of the queue, removing any earlier copy so it is checked once,
     * then tries to start a run.
     */
    private void prioritizeDetect(DomainSet group) {
        if (detectQueue.contains(group)) {
            detectQueue.remove(group);
        }

        detectQueue.add(0, group);
        dispatchDetect();
    }

    /**
     * Appends only groups not already queued, which keeps any order set by manual requests.
     */
    private void enqueueDetect(List<DomainSet> group) {
        for (DomainSet g : group) {
            if (!detectQueue.contains(g)) {
                detectQueue.add(g);
            }
        }

        dispatchDetect();
    }

    /**
     * Runs on the main thread from messages. With work queued and no run active, it starts one
     * DetectTask; later calls during that run do nothing because the task keeps draining the
     * queue. An empty queue, after DetectTask's done message or after an empty auto batch, sends a
     * separate HashMap copy of the groups to DomainManager with groupId and serviceToken.
     */
    private synchronized void dispatchDetect() {
        if (detectQueue.size() > 0) {
            if (!detecting) {
                detecting = true;
                DomainExecutor.getExecutor().execute(new DetectTask());
            }
        } else if (detectQueue.isEmpty()) {
            DomainBiLogger.info(TAG, "now notify domain has update...");
            if (domainGroups != null) {
                Map<String, DomainSet> domainGroupsToStore = new HashMap<>();
                domainGroupsToStore.putAll(domainGroups);
                DomainManager.getInstance().notifyDomains(domainGroupsToStore, groupId, serviceToken);
            }
        }
    }

    /**
     * Precondition: a group must exist for domainKey. If DomainUtil.isWithinInterval places the
     * group's timestamp inside getMaxManualActive of now, the call is dropped. Otherwise the
     * timestamp is set before posting, so a second call in the same window is dropped before
     * anything is queued.
     */
    public synchronized void manualDetect(String domainKey) {
        DomainSet group = domainGroups.get(domainKey);
        //判断是否在允许的时间间隔内
        if (isDetectTooSoon(group.timestamp, System.currentTimeMillis(), serverParams.getMaxManualActive())) {
            Log.d(TAG, Thread.currentThread().getName() + " --- " + group.name + " has detect in maxManual right now,continue.");
            return;
        } else {
            DomainBiLogger.info(TAG, "----> start manualDetect for :" + domainKey);
            group.timestamp = System.currentTimeMillis();
        }

        Message msg = Message.obtain();
        msg.what = MSG_MANUAL_DETECT;
        msg.obj = group;
        handler.sendMessage(msg);
    }

    /**
     * Runs on an executor thread. A map fetched by updateDomains replaces the live groups together
     * with its id and token, and the pending slot is cleared so the map is applied once. Each
     * group outside getMaxAutoActive is stamped and collected, and the batch is posted so queueing
     * happens on the main thread. An empty batch still makes dispatchDetect notify DomainManager.
     */
    public synchronized void autoDetect() {
        if (pendingDomainGroups != null) {
            domainGroups = pendingDomainGroups;
            groupId = pendingGroupId;
            serviceToken = pendingServiceToken;
            pendingDomainGroups = null;
        }

        Iterator<Map.Entry<String, DomainSet>> iter = domainGroups.entrySet().iterator();
        DomainBiLogger.info(TAG, "--->  auto detect");
        Vector<DomainSet> resolveResult = new Vector<>();
        while (iter.hasNext()) {
            Map.Entry<String, DomainSet> entry = iter.next();
            String groupName = entry.getKey();
            DomainSet group = entry.getValue();
            //判断是否在允许的时间间隔内
            if (isDetectTooSoon(group.timestamp, System.currentTimeMillis(), serverParams.getMaxAutoActive())) {
                Log.d(TAG, Thread.currentThread().getName() + " --- " + groupName + " has detect in maxAuto right now,continue.");
                continue;
            } else {
                group.timestamp = System.currentTimeMillis();
            }
            resolveResult.add(group);
        }

        Message msg = Message.obtain();
        msg.what = MSG_AUTO_RESULT;
        msg.obj = resolveResult;
        handler.sendMessage(msg);
    }

    /**
     * Runs on an executor thread. The refresh delay defaults to 86400 seconds and is replaced by
     * the first value of a domain_time entry, which is removed so it never becomes a group. For
     * example, 3600 schedules the next update in 3,600,000 ms.
     */
    private void updateDomains() {
        DomainBiLogger.info(TAG, "start update domain");
        long interval = 86400L;
        Map<String, List<String>> map = domainUpdater.getDomains();
        if (map != null && map.get("domain_time") != null && map.get("domain_time").size() > 0) {
            interval = Long.valueOf(map.remove("domain_time").get(0));
        }
        // The next update is scheduled before the empty check, so a failed fetch still retries;
        // any earlier update message is removed so only one stays queued.
        handler.removeMessages(MSG_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE, interval * 1000L);

        if (map == null || map.size() == 0) {
            DomainBiLogger.info(TAG, "update domain failed!");
            return;
        }
        // Parked in the pending slot; the synchronized autoDetect call below swaps it in.
        pendingDomainGroups = buildDomainGroups(map);

        autoDetect();
    }

    /**
     * Runs on DetectTask's thread without the object lock. Each non-null host in the group's
     * entries list is stamped and checked with domainDetector.check(group name, host), and
     * recordResult moves it between primary and backup. The group timestamp is set once all checks
     * finish.
     */
    public void detectGroup(DomainSet group) {

        List<DomainEntry> entries = group.entries;
        List<DomainEntry> primary = group.primary;
        List<DomainEntry> backup = group.backup;
        String name = group.name;
        DomainBiLogger.verbose(TAG, "start detect : " + name);

        for (DomainEntry entrie : entries) {
            DomainEntry entry = entrie;
            if (entry == null) {
                continue;
            }
            entry.time = System.currentTimeMillis();
            String domain = entry.host;
            boolean result = domainDetector.check(name, domain);
            recordResult(entries, primary, backup, entry, result);
        }

        group.timestamp = System.currentTimeMillis();
        DomainBiLogger.verbose(TAG, "has detect : " + name);
    }

    /**
     * A passing host joins primary if absent, and primary is re-sorted by each host's index in
     * entries so it keeps the configured order; a passing host also leaves backup. A failing host
     * joins backup and leaves primary. Example: entries [a,b,c] and primary [c]; when a passes,
     * primary becomes [c,a], is sorted to [a,c], and pickDomain returns a again.
     */
    private void recordResult(
            final List<DomainEntry> entries,
            List<DomainEntry> primary,
            List<DomainEntry> backup,
            DomainEntry entry, boolean result) {
        if (result) {
            if (!primary.contains(entry)) {
                primary.add(entry);
                Collections.sort(primary, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return indexDiff((DomainEntry) lhs, (DomainEntry) rhs);
                    }

                    public int indexDiff(DomainEntry lhs, DomainEntry rhs) {
                        return entries.indexOf(lhs) - entries.indexOf(rhs);
                    }
                });
            }
            if (backup.contains(entry)) {
                backup.remove(entry);
            }
        } else {
            if (!backup.contains(entry)) {
                backup.add(entry);
            }
            if (primary.contains(entry)) {
                primary.remove(entry);
            }
        }
    }

    /**
     * True, and logged, when DomainUtil.isWithinInterval places lastTime inside intervalAllow of
     * current.
     */
    private boolean isDetectTooSoon(long lastTime, long current, long intervalAllow) {
        if (DomainUtil.isWithinInterval(lastTime, current, intervalAllow)) {
            Log.d(TAG, Thread.currentThread().getName() + "---detect time interval is too short, return!");
            return true;
        }
        return false;
    }

    /**
     * The first call posts the single delayed auto detection after getInitialDelay and also
     * fetches at once; later calls fetch only when isAutoStart is true. Further auto detection
     * comes from each update, which reschedules itself.
     */
    public void startDetect(boolean isAutoStart) {

        if (this.firstStart) {
            this.firstStart = false;
            handler.removeMessages(MSG_AUTO_DETECT);
            this.handler.sendEmptyMessageDelayed(MSG_AUTO_DETECT, serverParams.getInitialDelay());
            DomainExecutor.getExecutor().execute(new UpdateTask());
        } else if (isAutoStart) {
            DomainExecutor.getExecutor().execute(new UpdateTask());
        }
    }

    /**
     * Drops every queued message, which stops the update cycle and any pending dispatch; tasks
     * already handed to the executor still finish.
     */
    public void cancelDetect() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Drains the queue from the head, including groups added while it runs. An exception stops the
     * loop, but the flag is still cleared and the done message is still sent, so dispatchDetect
     * starts a new run for what is left or notifies when the queue is empty.
     */
    private class DetectTask implements Runnable {
        @Override
        public void run() {
            DomainProvider.this.detecting = true;
            try {
                while (DomainProvider.this.detectQueue.size() > 0) {
                    DomainSet group = DomainProvider.this.detectQueue.remove(0);
                    DomainProvider.this.detectGroup(group);
                }
            } catch (Exception e) {
                DomainBiLogger.error(TAG, "detect error", e);
            }
            DomainProvider.this.detecting = false;
            DomainProvider.this.handler.sendEmptyMessage(MSG_DETECT_DONE);
        }
    }

    /**
     * Started by the delayed auto-detect message.
     */
    class AutoDetectTask implements Runnable {
        @Override
        public void run() {
            if (DomainProvider.this.isReady()) {
                DomainProvider.this.autoDetect();
            }
        }
    }

    class UpdateTask implements Runnable {
        @Override
        public void run() {
            DomainProvider.this.updateDomains();
        }
    }

}
