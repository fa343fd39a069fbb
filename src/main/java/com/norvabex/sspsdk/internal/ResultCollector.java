/*
 * Walks the "fullscreen" waterfall level by level on a background thread and fetches the bids of
 * each level in parallel on the network executor. The first non-null bid is stored in the ad
 * cache. The range starts from the cached bid's level and value, or from Integer.MAX_VALUE and 0
 * when nothing is cached. The evictor is called once when the walk ends, whether or not a bid was
 * found.
 */
package com.norvabex.sspsdk.internal;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class ResultCollector implements Runnable {
    public final AdCacheManager dataSource;
    public final CompletionCallback callback;

    public ResultCollector(AdCacheManager manager, CompletionCallback callback) {
        this.dataSource = manager;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean found = false;
        AdBid adBid = this.dataSource.cache.getCached();
        LoopRange range = adBid == null ? new LoopRange(Integer.MAX_VALUE, 0) : new LoopRange(adBid.level, (int) adBid.value);
        CacheEntryEvictor evictor = new CacheEntryEvictor(this);
        ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(AppExecutors.instance.networkExecutor);
        while (range.level <= range.maxLevel && !found) {
            WaterfallConfig configInstance = WaterfallConfig.getInstance();
            int level = range.level;
            AdSpotConfig adSpotConfig = null;
            // The config map is read under its own lock. The first spot in list order whose level
            // is at least range.level is taken.
            synchronized (configInstance) {
                if (configInstance.channelMap != null) {
                    List list = (List) configInstance.channelMap.get("fullscreen");
                    if (list != null && !list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            AdSpotConfig candidate = (AdSpotConfig) it.next();
                            if (candidate.level >= level) {
                                adSpotConfig = candidate;
                                break;
                            }
                        }
                    }
                }
            }
            if (adSpotConfig == null) {
                break;
            }
            // Moving past the chosen level means each spot is visited once. With levels 1, 3, 5
            // and range.level 2, the passes pick 3, then 5, then find nothing and stop.
            range.level = adSpotConfig.level + 1;
            int submitted = 0;
            for (CidConfig cidConfig : (List<CidConfig>) adSpotConfig.cids) {
                // On the last level, submission stops at the first cid whose value does not exceed
                // the cached bid value, and cids after it are skipped.
                if (adSpotConfig.level == range.maxLevel && cidConfig.value <= range.bidValue) {
                    break;
                }
                submitted++;
                executorCompletionService.submit(new FetchTask(range, cidConfig));
            }
            // Each fetch gets up to 5 s to finish and 1 s to yield its result. Timeouts and
            // failures are swallowed so one bad fetch does not end the level. A non-null result is
            // cached and ends the walk once this level's polling is done.
            for (int polled = 0; polled < submitted; polled++) {
                try {
                    Future future = executorCompletionService.poll(5L, TimeUnit.SECONDS);
                    if (!found && future != null && future.get(1L, TimeUnit.SECONDS) != null) {
                        AdBid result = (AdBid) future.get();
                        AdCacheManager adCacheManager = evictor.owner.dataSource;
                        adCacheManager.cache.put("fullscreen", result);
                        found = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        evictor.evictCurrent();
    }
}
