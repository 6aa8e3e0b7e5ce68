// Stand-in of the kd.bos platform type CacheHint: how long a cached data set is kept.
package kd.bos.algo;

public class CacheHint {
    long timeout;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
