package unnamed;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The comments of the cloud: requests go to the server off the main thread. */
public final class CommentService {

    public static final String ACTION_COMMENTS_CHANGED = "ACTION_COMMENTS_CHANGED";

    private CommentService() {
    }

    public static void requestDelete(Activity activity, long commentId) {
        JsonObject body = new JsonObject();
        body.addProperty("commentId", commentId);
        Completable.fromAction(() -> CloudClient.call("delete_comment", body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> LocalBroadcaster.getInstance().broadcast(ACTION_COMMENTS_CHANGED),
                        e -> Logger.warn("CommentService", "delete %s failed", e, commentId));
    }

    public static JsonArray loadComments(long itemId) {
        JsonObject body = new JsonObject();
        body.addProperty("itemId", itemId);
        return CloudClient.call("comments", body).getAsJsonArray("comments");
    }
}
