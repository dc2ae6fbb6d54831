/*
 * Stand-in of the host platform's distributed lock: an in-process reentrant lock per key, so a
 * second holder of the same key is refused while the first holds it.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    private DLock(String key) {
        this.lock = LOCKS.computeIfAbsent(key, name -> new ReentrantLock());
    }

    public static DLock createReentrant(String key, String description) {
        return new DLock(key);
    }

    /** The host's switch to a lighter lock protocol; one and the same here. */
    public void fastMode() {
    }

    public boolean tryLock(long timeoutMillis) {
        try {
            return lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        lock.unlock();
    }
}
