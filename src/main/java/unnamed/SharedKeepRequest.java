/*
 * Chained setters fill four fields. start sends them in a JSON body through the keep_shared cloud
 * call on an I/O thread, then, on the main thread, posts a ProgressDialogs.Finished for
 * requestKey: true on success, false on any error.
 */
package unnamed;

import android.content.Context;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the items of a shared link in the user's account: the cloud copies them; the progress
 * dialog of the request key closes when it is done.
 */
public class SharedKeepRequest {

    public String url;
    public int count;
    public String requestKey;
    public String shareKey;

    public SharedKeepRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public SharedKeepRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public SharedKeepRequest setRequestKey(String requestKey) {
        this.requestKey = requestKey;
        return this;
    }

    public SharedKeepRequest setShareKey(String shareKey) {
        this.shareKey = shareKey;
        return this;
    }

    public void start(Context context) {
        // Unset string fields are added as JSON null, and count is 0 unless set.
        JsonObject body = new JsonObject();
        body.addProperty("url", url);
        body.addProperty("count", count);
        body.addProperty("requestKey", requestKey);
        body.addProperty("shareKey", shareKey);
        // Posting sticky keeps the latest Finished event on the bus, so a progress dialog that
        // subscribes after the call ends, for example once recreated, still gets the outcome.
        Completable.fromAction(() -> CloudClient.call("keep_shared", body))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> EventBus.getDefault().postSticky(new ProgressDialogs.Finished(requestKey, true)),
                        e -> EventBus.getDefault().postSticky(new ProgressDialogs.Finished(requestKey, false)));
    }
}
