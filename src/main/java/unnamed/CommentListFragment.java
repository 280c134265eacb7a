/*
 * Shows the comments of one cloud item as inflated rows and reloads them when the item changes or
 * when CommentService broadcasts a change. It also sends new comments from the text field. Loading
 * runs on the io scheduler and renders on the main thread, and each load disposes the one before
 * it. A null list marks the view as gone, and every path that touches views checks it first.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The comments panel of the viewer: the shown cloud item's comments with their authors, each with a delete button, and a field to add one. */
public class CommentListFragment extends AppFragment {

    /**
     * Long.MIN_VALUE means no item is set; load then shows an empty list without a server call.
     */
    public long itemId = Long.MIN_VALUE;

    public int mediaType;

    public LinearLayout list;

    public TextView emptyView;

    private Disposable loading;

    public void setItem(long itemId, int mediaType) {
        // Only a different item triggers a reload, and only once the view exists; before that,
        // onViewCreated does the first load.
        boolean changed = this.itemId != itemId;
        this.itemId = itemId;
        this.mediaType = mediaType;
        if (changed && list != null) {
            load();
        }
    }

    public boolean isPanelOpen() {
        // isShown needs this view and every ancestor to be visible and attached.
        return getView() != null && getView().isShown();
    }

    public void configureActionBar(ActionBar bar) {
        if (getUserVisibleHint() && isVisible()) {
            bar.setTitle(R.string.comments_title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = ViewFinder.find(view, R.id.comments_list);
        emptyView = ViewFinder.find(view, R.id.comments_empty);
        EditText field = ViewFinder.find(view, R.id.comments_field);
        ViewFinder.find(view, R.id.comments_send).setOnClickListener(v -> send(field));
        load();
    }

    private void send(EditText field) {
        String text = field.getText().toString().trim();
        if (!text.isEmpty()) {
            // The field is cleared before the request starts; the list updates later through the
            // changed broadcast, not here.
            field.setText(null);
            CommentService.requestAdd(itemId, text);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending load from delivering to a destroyed view; nulling list makes
        // later broadcasts and setItem calls skip loading.
        if (loading != null) {
            loading.dispose();
        }
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onBroadcastReceived(String action, Bundle extras) {
        if (CommentService.ACTION_COMMENTS_CHANGED.equals(action) && list != null) {
            load();
        }
    }

    public final void load() {
        // Cancelling the previous load keeps an older response from overwriting the newer item's
        // comments.
        if (loading != null) {
            loading.dispose();
        }
        if (itemId == Long.MIN_VALUE) {
            show(new JsonArray());
            return;
        }
        // Copies itemId so the background call uses the item current at this moment, even if
        // setItem changes it mid-flight.
        long id = itemId;
        // A failed load renders as no comments and clears any previous rows.
        loading = Single.fromCallable(() -> CommentService.loadComments(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> show(new JsonArray()));
    }

    private void show(JsonArray comments) {
        // Drops results that reach a fragment whose view is gone.
        if (list == null) {
            return;
        }
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < comments.size(); i++) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            long commentId = comment.get("id").getAsLong();
            View row = inflater.inflate(R.layout.comment_row, list, false);
            ((TextView) ViewFinder.find(row, R.id.comment_text)).setText(getString(R.string.mi_drive_message,
                    comment.get("user").getAsString(), comment.get("text").getAsString()));
            // Each row's delete button opens the dialog with its own comment id, captured per
            // iteration.
            ViewFinder.find(row, R.id.comment_delete).setOnClickListener(v ->
                    DeleteCommentDialog.showDeleteDialog(getChildFragmentManager(), commentId, true, mediaType));
            list.addView(row);
        }
        emptyView.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
