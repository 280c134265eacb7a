/*
 * Sends add and delete comment requests to the cloud on the io scheduler and broadcasts
 * ACTION_COMMENTS_CHANGED on the main thread when one succeeds. It also fetches an item's comments
 * synchronously.
 */
package unnamed;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The comments of the cloud: requests go to the server off the main thread. */
public final class CommentService {

    /**
     * CommentListFragment reloads its list when this broadcast arrives.
     */
    public static final String ACTION_COMMENTS_CHANGED = "ACTION_COMMENTS_CHANGED";

    private CommentService() {
    }

    public static void requestDelete(Activity activity, long commentId) {
        JsonObject body = new JsonObject();
        body.addProperty("commentId", commentId);
        request("delete_comment", body);
    }

    /** Adds a comment of the signed-in user to the item. */
    public static void requestAdd(long itemId, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("itemId", itemId);
        body.addProperty("text", text);
        // The author is taken from MiDriveActions.user() at request time.
        body.addProperty("user", MiDriveActions.user());
        request("add_comment", body);
    }

    private static void request(String method, JsonObject body) {
        // Fire and forget: a failure is only logged with the method and body, with no retry and no
        // broadcast.
        Completable.fromAction(() -> CloudClient.call(method, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> LocalBroadcaster.getInstance().broadcast(ACTION_COMMENTS_CHANGED),
                        e -> Logger.warn("CommentService", "%s %s failed", e, method, body));
    }

    /**
     * Blocks on the network call, so callers run it off the main thread, as CommentListFragment
     * does on the io scheduler.
     */
    public static JsonArray loadComments(long itemId) {
        JsonObject body = new JsonObject();
        body.addProperty("itemId", itemId);
        return CloudClient.call("comments", body).getAsJsonArray("comments");
    }
}
