package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the gallery's cloud server, in process: it keeps each account's storage (a quota
 * and the bytes its uploads hold) and answers the free-storage query from that state.
 */
public final class CloudStorageServer {

    public static final long DEFAULT_QUOTA = 5L * 1024 * 1024 * 1024;
    private static final Map<String, long[]> accounts = new HashMap<>();

    private CloudStorageServer() {
    }

    private static synchronized long[] account(String name) {
        return accounts.computeIfAbsent(name, n -> new long[] {DEFAULT_QUOTA, 0});
    }

    /** Stores an upload of this many bytes. */
    public static synchronized void store(String account, long bytes) {
        account(account)[1] += bytes;
    }

    /** {quota, used} of the account. */
    public static synchronized long[] storageInfo(String account) {
        return account(account).clone();
    }
}
