/*
 * Holds request results in one process-wide map by request id. get removes what it returns, so
 * each result is read once. Every method locks the instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Results of requests made on one screen and finished elsewhere, by request id. */
public final class PendingResults {

    private static final PendingResults INSTANCE = new PendingResults();

    private final Map<String, Object> results = new HashMap<>();

    public static PendingResults getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String requestId, Object result) {
        results.put(requestId, result);
    }

    public synchronized boolean has(String requestId) {
        return results.containsKey(requestId);
    }

    public synchronized Object get(String requestId) {
        // A second get for the same id returns null. A stored null also reads as null, while has
        // still reports it until then.
        return results.remove(requestId);
    }
}
