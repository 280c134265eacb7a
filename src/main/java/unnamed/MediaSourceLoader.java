/*
 * Turns a video URI and an optional MIME type into an ExoPlayer media source off the calling
 * thread. load wraps createMediaContext in a Single whose subscription goes into the bag, and each
 * subscription builds a fresh source. HTTP requests carry the player's user agent, follow
 * redirects between http and https, and send a shareKey header when one is given. HLS is chosen by
 * the inferred content type; anything else plays progressively.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.brirotix.playback.video.VideoPlayerActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Collections;

import io.reactivex.Single;

/** Builds a video URI's media source (file, content, media item, http(s); HLS by type or extension). */
public final class MediaSourceLoader {

    private final DisposableBag bag;
    private final Context context;
    private final Uri uri;
    private final String type;
    private final String shareKey;

    public MediaSourceLoader(DisposableBag bag, Context context, Uri uri, String type, String shareKey) {
        this.bag = bag;
        // Holds the application context so the loader does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.type = type;
        this.shareKey = shareKey;
    }

    public Single<MediaContext> load() {
        // Nothing is built until subscription, and the disposable goes to the bag so its owner can
        // cancel it.
        return Single.fromCallable(this::createMediaContext).doOnSubscribe(bag::add);
    }

    private MediaContext createMediaContext() {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(VideoPlayerActivity.getUserAgent())
                .setAllowCrossProtocolRedirects(true);
        if (shareKey != null) {
            http.setDefaultRequestProperties(Collections.singletonMap("shareKey", shareKey));
        }
        // DefaultDataSource serves file and content URIs itself and sends http(s) through the
        // given HTTP factory.
        DefaultDataSource.Factory dataSource = new DefaultDataSource.Factory(context, http);
        // An item of the app's own provider plays from its file: the local file or the cloud copy.
        Uri playable = uri;
        // Matches exactly media_items/<id> on the app's authority: .../media_items/42 becomes
        // .../media_items/42/file/video, while longer paths pass unchanged.
        if (MediaContract.AUTHORITY.equals(uri.getAuthority()) && uri.getPathSegments().size() == 2
                && "media_items".equals(uri.getPathSegments().get(0))) {
            playable = uri.buildUpon().appendPath("file").appendPath("video").build();
        }
        com.google.android.exoplayer2.MediaItem item = new com.google.android.exoplayer2.MediaItem.Builder()
                .setUri(playable).setMimeType(type).build();
        // Inference reads the original uri and the given type, so an .m3u8 path or an HLS MIME
        // type selects HLS.
        int sourceType = com.google.android.exoplayer2.util.Util.inferContentTypeForUriAndMimeType(uri, type);
        MediaSource source = sourceType == C.CONTENT_TYPE_HLS
                ? new HlsMediaSource.Factory(dataSource).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(dataSource).createMediaSource(item);
        return new MediaContext(source, sourceType);
    }
}
