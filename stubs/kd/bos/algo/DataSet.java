// Stand-in of the kd.bos platform type DataSet: the rows of one query, read once in order.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable {
    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    /** Keeps the remaining rows in Algo under a new id until closed or timed out. */
    public CachedDataSet cache(CacheHint hint) {
        CachedDataSet cache = new CachedDataSet(rows, System.currentTimeMillis() + hint.timeout);
        Algo.CACHES.put(cache.getCacheId(), cache);
        return cache;
    }

    @Override
    public void close() {
    }
}
