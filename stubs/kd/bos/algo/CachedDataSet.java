// Stand-in of the kd.bos platform type CachedDataSet: rows kept by Algo under an id, read by page.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class CachedDataSet {
    private final String cacheId = UUID.randomUUID().toString();
    private final List<Row> rows = new ArrayList<>();
    private final long expiresAt;

    CachedDataSet(Iterator<Row> source, long expiresAt) {
        source.forEachRemaining(rows::add);
        this.expiresAt = expiresAt;
    }

    boolean expired() {
        return System.currentTimeMillis() > expiresAt;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Up to size rows from index from; the last page may hold fewer. */
    public List<Row> getList(int from, int size) {
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    public void close() {
        Algo.CACHES.remove(cacheId);
    }
}
