// Stand-in of the kd.bos platform type Algo: keeps cached data sets in memory by id.
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {
    static final Map<String, CachedDataSet> CACHES = new ConcurrentHashMap<>();

    /** Gives the cache kept under this id, or null once it is closed or its timeout has passed. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet cache = CACHES.get(cacheId);
        if (cache != null && cache.expired()) {
            cache.close();
            return null;
        }
        return cache;
    }
}
