/*
 * Shows a grid of media items filtered by the protected flag. The toolbar carries an add-items
 * button and a more button that opens a menu of passcode and security-question actions, and a
 * bottom edit bar lets the user unprotect or delete the selected items. updateViews rebuilds the
 * toolbar and the edit bar from the selection mode. Child screens are added into the
 * child_fragment container, and back navigation closes them. A summary loader sets
 * protectionState, which decides the menu entries, and a flag read in onCreate can queue a discard
 * dialog that the next updateViews shows.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.brirotix.app.AppActivity;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.actions.mediaitems.UnprotectMediaItemsParams;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;
import com.brirotix.ui.components.actions.ActionsDescriptor;

/**
 * The protected collection media grid fragment.
 */
public final class ProtectedCollectionContentFragment extends GridFragment implements ProtectedListener, ActionsHost, ProtectedSummaryLoader.SummaryHost {

    /**
     * These two buttons appear only when no navigable child screen sits on top; see
     * setupDefaultToolbar.
     */
    public final ActionButtons addItemsAction = new ActionButtons(com.brirotix.gallery.R.layout.action_add_items, this::onAddItemsClicked);
    public ActionButtons moreAction = new ActionButtons(com.brirotix.gallery.R.layout.action_more, this::onMoreClicked);
    /**
     * Null until onSummaryLoaded runs; buildActionsDescriptor treats null as having no security
     * question and no protected items.
     */
    public ProtectedSummary protectionState;
    /**
     * Set from the flag read in onCreate and consumed by updateViews through showDiscardDialog.
     */
    public boolean pendingDiscardDialog;
    public SelectionLayout actionsLayout;

    // bottom action bar
    public ViewStub editBarStub;
    /**
     * Null until the stub is inflated. A ViewStub can be inflated only once, so
     * updateActionButtons inflates only while this is null.
     */
    public View editBar;
    public View unprotectButton;
    public View deleteButton;

    /**
     * Created in onActivityCreated; onStop and the operation callbacks use it, so they rely on
     * that call having run first.
     */
    public ProgressController progressController;


    /**
     * The descriptor is rebuilt on every click, so the menu reflects the current protectionState.
     */
    private void onMoreClicked(View v) {
        if (!isActive())
            return;
        ActionsDialog.builder()
                .setDescriptor(buildActionsDescriptor())
                .setCancelable(true)
                .setFullScreen(false)
                .build()
                .show(getChildFragmentManager(), "ActionsDialog");
        // Stops the list container and its parents from intercepting the rest of the current touch
        // gesture.
        getListContainer().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onOperationStarted(boolean active) {
        progressController.show(active);
        // The more button stays disabled until onOperationCompleted or onOperationCancelled turns
        // it back on.
        moreAction.setEnabled(false);
    }

    @Override
    public void onSummaryLoaded(ProtectedSummary protectionState) {
        this.protectionState = protectionState;
    }

    @Override
    public void onOperationCompleted() {
        progressController.complete();
        moreAction.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressController = new ProgressController(getActivity());
        // Its result arrives later through onSummaryLoaded.
        ProtectedSummaryLoader.startLoader(this);
    }

    private void onAddItemsClicked(View v) {
        if (isActive()) {
            pickFile();
        }
    }

    /**
     * A blocked account only gets the blocked-account dialog. Otherwise the selected items' ids,
     * taken through MediaItem.SELECTOR, go to an action that asks for confirmation first.
     */
    private void onDeleteClicked(View v) {
        if (!isActive()) {
            return;
        }
        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
        } else {
            new ActionBuilder()
                    .setItems(collectSelected(MediaItem.SELECTOR))
                    .setConfirm(true)
                    .setCheckedByDefault(true)
                    .setScreen(Screen.PROTECTED)
                    .execute(this);
        }
    }

    /**
     * Unlike delete, this passes the selection's keys rather than item ids to the unprotect
     * dialog.
     */
    private void onUnprotectClicked(View v) {
        if (!isActive()) {
            return;
        }
        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
        } else {
            UnprotectDialog.show(getChildFragmentManager(), new UnprotectMediaItemsParams.Builder()
                    .setItems(getSelectedKeys())
                    .build());
        }


    }

    /**
     * Opens the clicked item in the media viewer, or toggles its selection in selection mode.
     */
    @Override
    public void onItemClick(MediaItem item) {
        if (!isActive())
            return;
        // In selection mode a click toggles the item. Otherwise it opens the viewer with request
        // code 10007; onActivityResult here reacts only to 10009.
        if (isSelectionMode()) {
            toggleSelection(item.getKey(), item);
        } else {
            MediaViewerActivity.createFactoryFromFragment(this)
                    .setItemKey(item.getKey())
                    .startForResult(10007);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10009) {
            // A result without data or without the protectParams extra is ignored; otherwise the
            // params open ProtectDialog.
            if (data == null || !data.hasExtra("protectParams"))
                return;
            ProtectMediaItemsParams params = data.getParcelableExtra("protectParams");
            ProtectDialog.show(getChildFragmentManager(), params, false);
        }

    }


    @Override
    public void onQueryResult(QueryResult queryInfo) {
        super.onQueryResult(queryInfo);
        // Leaves selection mode once the grid has no items, so the edit bar does not stay up with
        // nothing to select.
        if (isSelectionMode() && queryInfo.items.size() == 0) {
            setSelectionMode(false);
        }
    }

    @Override
    public void onItemCountChanged(int index) {
        // Any change in the item count ends selection mode.
        setSelectionMode(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ProtectedCollectionContentFragment", "on create");
        setFilter(ProtectedStats.FLAG_PROTECTED);
        // A child screen takes the toolbar (setupDefaultToolbar) as soon as it is added.
        getChildFragmentManager().addFragmentOnAttachListener((fm, child) -> invalidateViews());
        // Reads flag 24 from the user database and passes it to onQuestionFlagRead. Errors are
        // dropped, which leaves pendingDiscardDialog false.
        Single.just(DatabaseManager.getInstance().getUserDatabase())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(database -> FlagStore.isSet(database, 24L, false))
                .subscribe(this::onQuestionFlagRead, throwable -> {});
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brirotix.gallery.R.layout.protected_collection_content, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the progress UI when the screen stops.
        progressController.dismiss();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // editBar is reset for each new view, so the new view's stub is inflated on the next
        // selection rather than a view from an old layout being reused.
        editBarStub = view.findViewById(com.brirotix.gallery.R.id.protected_collection_edit_bar);
        editBar = null;
        // Sets a 3-column grid with 6 dp spacing and a 120 dp minimum item size; the listener
        // passes each query result's items and changes to the grid.
        GridSizer grid = new GridSizer(getGridView());
        grid.setColumnCount(3);
        grid.setSpacing(DeviceUtils.dpToPxInt(requireContext(), 6.0F));
        grid.setMinItemSize(DeviceUtils.dpToPxInt(requireContext(), 120.0F));
        addResultListener(new ResultListener<QueryResult>() {
            @Override
            public void onResult(ResultSource sender, QueryResult result) {
                grid.update(sender, result.items, result.changes);
            }
        });

    }

    @Override
    public Screen getArea() {
        return null;
    }

    @Override
    public boolean onActionClick(View v) {
        if (!isActive())
            return false;
        // The dialog is animated out first and the chosen screen is opened after. An id outside
        // the four cases does nothing but still returns true.
        ViewDismisser dismisser = ActionsDialog.find(getChildFragmentManager());
        switch (v.getId()) {
            case com.brirotix.gallery.R.id.action_set_sec_question:
                dismisser.animateOut(v, this::openSetSecQuestion);
                break;
            case com.brirotix.gallery.R.id.action_change_sec_question:
                dismisser.animateOut(v, this::openChangeSecQuestion);
                break;
            case com.brirotix.gallery.R.id.action_un_protect_all:
                dismisser.animateOut(v, this::openUnprotectAll);
                break;
            case com.brirotix.gallery.R.id.action_change_pass_code:
                dismisser.animateOut(v, this::openResetPassCode);
                break;
        }

        return true;
    }

    @Override
    public void onItemLongPress(MediaItem item, float rawX, float rawY) {
        if (!isActive()) {
            return;
        }
        // In selection mode a long press toggles the item. Otherwise it clears the selection,
        // enters selection mode with only this item selected, and shows feedback as a new
        // selection.
        if (isSelectionMode()) {
            boolean selected = toggleSelection(item.getKey(), item);
            showSelectionFeedback(item, rawX, rawY, selected, false);
        } else {
            clearSelection();
            setSelectionMode(true);
            setSelected(item.getKey(), item, true);
            showSelectionFeedback(item, rawX, rawY, true, true);
        }
    }

    @Override
    public boolean onNavigateBack() {
        Logger.debug("ProtectedCollectionContentFragment", "onNavigateBack");
        // Back is handled in this order: leave selection mode, let a navigable child consume it,
        // close the top child, and finally the parent's handleBackPressed.
        if (isSelectionMode()) {
            setSelectionMode(false);
            return true;
        }
        Fragment child = getChildFragmentManager().findFragmentById(com.brirotix.gallery.R.id.child_fragment);
        if (child instanceof NavigableFragment && ((NavigableFragment) child).onNavigateBack()) {
            return true;
        }
        return popChildFragment() || super.handleBackPressed();
    }

    @Override
    public boolean handleBackPressed() {
        if (isSelectionMode()) {
            setSelectionMode(false);
            return true;
        }

        Fragment child = getChildFragmentManager().findFragmentById(com.brirotix.gallery.R.id.child_fragment);
        // Same order as onNavigateBack, but the child is asked through handleBack.
        if (child instanceof NavigableFragment && ((NavigableFragment) child).handleBack()) {
            return true;
        }

        return popChildFragment() || super.handleBackPressed();
    }


    @Override
    public void onOperationCancelled() {
        progressController.cancel();
        moreAction.setEnabled(true);
    }

    public final void updateActionButtons() {
        boolean active = isSelectionMode();
        // The edit bar is inflated the first time selection mode is on and hidden with GONE
        // outside it.
        if (active && editBar == null) {
            inflateEditBar();
        }
        if (editBar != null) {
            editBar.setVisibility(active ? View.VISIBLE : View.GONE);
            if (active) {
                // With nothing selected both buttons are disabled and dimmed to alpha 0.4; with
                // one or more selected they are enabled at full alpha.
                boolean enabled = getSelectedCount() != 0;
                unprotectButton.setEnabled(enabled);
                deleteButton.setEnabled(enabled);
                unprotectButton.setAlpha(unprotectButton.isEnabled() ? 1f : 0.4f);
                deleteButton.setAlpha(deleteButton.isEnabled() ? 1f : 0.4f);
            }
        }
    }

    @Override
    public void updateViews() {
        super.updateViews();
        ((AppActivity) getActivity()).resetToolbar();
        if (isSelectionMode()) {
            showCustomActions();
        } else {
            setupDefaultToolbar();
        }
        updateActionButtons();
        // A discard dialog queued by onQuestionFlagRead opens here once and is then cleared.
        if (pendingDiscardDialog) {
            showDiscardDialog();
        }
    }

    public final void findActionViews(View view) {
        unprotectButton = view.findViewById(com.brirotix.gallery.R.id.edit_action_unprotect);
        deleteButton = view.findViewById(com.brirotix.gallery.R.id.edit_action_delete);
    }

    /**
     * The buttons must already be found by findActionViews, or these calls fail on null views.
     */
    public final void bindEditBarClicks() {
        unprotectButton.setOnClickListener(this::onUnprotectClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    public final void inflateEditBar() {
        // Inflating, finding the buttons and binding their clicks must happen in this order.
        editBar = editBarStub.inflate();
        findActionViews(editBar);
        bindEditBarClicks();
    }

    private void openSetSecQuestion() {
        // The child is added into child_fragment. The attach listener set in onCreate then calls
        // invalidateViews, so the toolbar updates for the child.
        getChildFragmentManager()
                .beginTransaction()
                .add(com.brirotix.gallery.R.id.child_fragment, new SetQuestionFragment(), "TAG_SET_QUESTION_FRAGMENT")
                .commit();
    }

    private void openChangeSecQuestion() {
        // Opens the same question screen as openSetSecQuestion, with a flag that puts it in change
        // mode.
        Bundle args = new Bundle();
        args.putBoolean("ARG_CHANGE_SEC_QUESTION", true);
        Fragment changeQuestion = new SetQuestionFragment();
        changeQuestion.setArguments(args);
        getChildFragmentManager()
                .beginTransaction()
                .add(com.brirotix.gallery.R.id.child_fragment, changeQuestion, "TAG_SET_QUESTION_FRAGMENT")
                .commit();
    }

    private void openUnprotectAll() {
        UnprotectDialog.showForAll(getChildFragmentManager());
    }

    private void openResetPassCode() {
        getChildFragmentManager()
                .beginTransaction()
                .add(com.brirotix.gallery.R.id.child_fragment, new ResetPassCodeFragment(), "TAG_RESET_PASS_CODE_FRAGMENT")
                .commit();
    }

    public final ActionsDescriptor buildActionsDescriptor() {
        boolean isLandscape = DeviceUtils.isLandscape(getResources());
        // Landscape uses two columns with gravity 0; portrait uses one column with gravity 1.
        ActionsDescriptor descriptor = new ActionsDescriptor(3, isLandscape);

        if (isLandscape) {
            descriptor.setColumnCount(2);
            descriptor.setGravity(0);

        }
        else {
            descriptor.setColumnCount(1);
            descriptor.setGravity(1);
        }

        // Change passcode is always listed. Next comes change question or set question, depending
        // on hasSecQuestion, and unprotect-all only when there are protected items. Example: a
        // null protectionState gives change passcode and set question.
        descriptor.addAction(com.brirotix.gallery.R.layout.act_change_passcode);
        if (protectionState != null && protectionState.hasSecQuestion) {
            descriptor.addAction(com.brirotix.gallery.R.layout.act_change_sec_question);
        } else {
            descriptor.addAction(com.brirotix.gallery.R.layout.act_set_sec_question);
        }
        if (protectionState != null && protectionState.hasProtectedItems) {
            descriptor.addAction(com.brirotix.gallery.R.layout.act_un_protect_all);
        }

        return descriptor;
    }

    public final void showCustomActions() {
        ActionBar toolbar = getActionBar();
        toolbar.reset();
        int count = getSelectedCount();
        // Created on the first selection and reused afterwards; the counts are refreshed on every
        // call.
        if (actionsLayout == null) {
            actionsLayout = new SelectionLayout(toolbar);
        }
        toolbar.setCustomLayout(actionsLayout);
        actionsLayout.setSelection(count, getItemCount());
    }

    public final void setupDefaultToolbar() {

        ActionBar toolbar = getActionBar();
        toolbar.setNavigationIcon(com.brirotix.gallery.R.drawable.i_24_nav_back);
        toolbar.setTitle(com.brirotix.gallery.R.string.protected_collection_name);

        Fragment top = getChildFragmentManager().findFragmentById(com.brirotix.gallery.R.id.child_fragment);
        // A navigable child on top sets up the toolbar itself, in place of the add and more
        // buttons.
        if (top instanceof NavigableFragment) {
            ((NavigableFragment) top).setupToolbar(toolbar);
        } else {
            toolbar.setActionButtons(addItemsAction, moreAction);
        }
    }

    public final boolean popChildFragment() {

        // Only the fragment currently in child_fragment is removed.
        Fragment child = getChildFragmentManager().findFragmentById(com.brirotix.gallery.R.id.child_fragment);

        if (child != null) {
            getChildFragmentManager().beginTransaction().remove(child).commit();
            // Runs the removal now, so invalidateViews and setupDefaultToolbar no longer see the
            // child.
            getChildFragmentManager().executePendingTransactions();
            invalidateViews();
            return true;
        }

        return false;
    }

    public final void pickFile() {
        FilePickerActivity.start(this);
    }

    /**
     * An unset flag, for example false, sets pendingDiscardDialog to true for the next
     * updateViews.
     */
    private void onQuestionFlagRead(Boolean promptAnswered) {
        // A false flag queues the discard dialog for the next updateViews.
        pendingDiscardDialog = !promptAnswered;
        invalidateViews();
    }

    public final void showDiscardDialog() {
        // If another child screen is already open, the queued dialog is dropped rather than
        // replacing that screen.
        if (getChildFragmentManager().findFragmentById(com.brirotix.gallery.R.id.child_fragment) != null) {
            pendingDiscardDialog = false;
            return;
        }
        Fragment setQuestionFrag = new SetQuestionFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARG_SHOW_DISCARD_SET_DIALOG", true);
        setQuestionFrag.setArguments(args);
        getChildFragmentManager()
                .beginTransaction()
                .replace(com.brirotix.gallery.R.id.child_fragment, setQuestionFrag, "TAG_SET_QUESTION_FRAGMENT")
                .commit();
        // Runs the replace now, so the child is in place before the flag is cleared.
        getChildFragmentManager().executePendingTransactions();
        // Cleared after showing, so later updateViews calls do not open the dialog again.
        pendingDiscardDialog = false;
    }

}
