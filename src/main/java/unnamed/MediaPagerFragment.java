/*
 * Pages through the media list held by the hosting MediaViewerActivity, keeping the current page
 * id plus fullscreen, drag and slideshow flags, and rebuilding the action bar, phone bottom panel,
 * tablet carousel, system UI flags and drop targets from them in updateViews. updateMediaData, run
 * on resume and by refreshData, loads the activity's data into pagerAdapter and restores the pager
 * position; updateCurrentItem then syncs the page id, group title, carousel and comment list to
 * that position. User commands arrive from bottom-panel buttons, action-bar buttons, the actions
 * dialog and drag-and-drop, and most of them go through shared handlers that check the same
 * guards. The slideshow is a handler runnable that re-posts itself every 5000 ms, and its
 * remaining delay, the zoom and the pending ids are saved in onSaveInstanceState and read back in
 * onCreate and onViewCreated.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brirotix.gallery.R;
import com.brirotix.imageediting.ImageEditingActivity;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.mediaviewer.dragndrop.DragAndDropTarget;
import com.brirotix.mediaviewer.dragndrop.DragLayout;
import com.brirotix.mediaviewer.dragndrop.DropActionFinishAnimation;
import com.brirotix.mediaviewer.layout.MediaViewerLayout;
import com.brirotix.midrive.tags.EditTagsActivity;
import com.brirotix.mpo.MpoViewerActivity;
import com.brirotix.playback.video.VideoPlayerActivity;
import com.brirotix.sync.actions.mediaitems.UnprotectMediaItemsParams;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.ui.components.actions.ActionsDescriptor;
import com.brirotix.ui.components.scaleimage.MediaImageView;
import com.brirotix.ui.components.scaleimage.TileImageView;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;
import com.brirotix.videoediting.VideoTrimActivity;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment to view media items.
 */
public class MediaPagerFragment extends AppFragment implements DragLayout.DragListener,
    DragLayout.DropListener, PagerEvents.Listener, DragAndDropController.Listener, ActionsHost,
    PageClickListener {

  /**
   * Bundle keys: newInstance writes keyItemId and keyIsCameraPreview as arguments, and onCreate
   * reads them back before any saved state overrides them. The other keys are written only by
   * onSaveInstanceState and read in onCreate or onViewCreated.
   */
  private static final String keyItemId = "itemId";
  private static final String keyIsCameraPreview = "isCameraPreview";
  private static final String keyFullscreenMode = "fullscreenMode";
  private static final String keyInSlideshow = "inSlideshow";
  private static final String keyLastSlideshowTime = "lastSlideshowTime";
  private static final String keyRemainingSlideshowTime = "remainingSlideshowTime";
  private static final String keyImageScale = "imageScale";
  private static final String keyImageFocusX = "imageFocusX";
  private static final String keyImageFocusY = "imageFocusY";
  private static final String keyTextCardAlpha = "textCardAlpha";
  private static final String keyTextCardScale = "textCardScale";
  private static final String keyLastRefreshedId = "lastRefreshedId";
  private static final String keyPagerInitialized = "pagerInitialized";
  private static final String keyOpenMediaItem = "open_media_item";
  /**
   * Sentinel for "no id", equal to the Long.MIN_VALUE that getMediaItemId returns for an item
   * without a query id, so the two can be compared directly.
   */
  private static final long ITEM_ID_NULL = Long.MIN_VALUE;
  private static final String TAG = "MediaPagerFragment";
  /**
   * How long, in milliseconds, the group-title banner stays up after its latest update before
   * hideRunnable hides it.
   */
  private static final long AUTO_HIDE_DELAY = 2000L;
  /**
   * Permission request codes are matched in onRequestPermissionsResult; the two activity codes
   * below are matched in onActivityResult.
   */
  private static final int REQUEST_TO_ASK_PERMISSION_FOR_EDIT_PHOTO = 10025;
  private static final int REQUEST_TO_ASK_PERMISSION_FOR_TRIM_VIDEO = 10030;
  private static final int REQUEST_FOR_EDIT_PHOTO = 10015;
  private static final int REQUEST_FOR_TRIM_VIDEO = 10031;

  public View keepButton;
  public View editButton;
  public View infoButton;
  public View deleteButton;
  public View commentsButton;
  public ActionBarController actionBarController;
  public CarouselAdapter carouselAdapter;
  public ActionsController actionsController;
  /**
   * Id of the current MediaViewerItem page, not the media item's query id; Long.MIN_VALUE means
   * unset, in which case updateMediaData keeps the pager's own position.
   */
  public long itemId;
  /**
   * When true, the group's first page is the preview slot: updateTitle numbers from 0 and drops
   * one from the total, and selecting page 0 can finish the activity.
   */
  public boolean cameraPreview;
  public ScrollTracker carouselScroll;
  public ScrollTracker pagerScroll;
  public Drawable notFoundBackground;
  /**
   * Counts page selections so that analytics is logged once per third swipe; it is reset after
   * each third.
   */
  public int swipeCount;
  /**
   * Stored request to repeat on later items; when non-null the repeat drop target is shown and
   * updateCollectionTarget fills in its icon and text.
   */
  public RepeatAction repeatAction;
  public boolean dragging;
  public boolean fullscreen;
  public Drawable fullscreenBackground;
  public Drawable defaultBackground;
  public ItemStateStore itemStateStore;
  /**
   * Action chosen while resumed, consumed once by onSlideshowStopped and cleared there before it
   * runs.
   */
  public PendingAction pendingAction;
  public DragController dragController;
  /**
   * Item id that openMediaItem could not find yet; it is retried at the end of every
   * updateMediaData and survives recreation under keyOpenMediaItem.
   */
  public Long pendingOpenItemId;
  /**
   * Inflated once by inflateDragAndDrop and then set to null, which marks the drag views as
   * already created.
   */
  public ViewStub dragStub;
  public DragAndDropController dragAndDropController;
  /**
   * Null until the drag layout is inflated; updateButtonVisibility and updateCollectionTarget
   * return early while it is null.
   */
  public DropTargets dropTargets;
  public DropActionFinishAnimation dropFinishAnimation;
  public MediaViewerLayout layout;
  public View actionBarShadow;
  public com.brirotix.ui.components.ViewPager viewPager;
  /**
   * Last seen group title, compared in updateCurrentItem to detect a move into another group.
   */
  public String title;
  public TextView stackNotification;
  public View bottomPanel;
  /**
   * Stays null unless onCreate calls showCommentList, so comment-panel code checks it first.
   */
  public CommentListFragment commentList;
  public Animation panelEnterAnimation;
  public Animation panelExitAnimation;
  /**
   * Set to null by setupCarousel on phones and for content-URI items, so every later carousel use
   * checks for null.
   */
  public ListView carousel;
  public View favoriteButton;
  public View unfavoriteButton;
  public View shareButton;
  public final MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(this);
  public final SessionManager session = SessionManager.getInstance();
  /**
   * Posted by showStackNotification; each new banner removes and re-posts it, so the banner hides
   * AUTO_HIDE_DELAY ms after the most recent title change.
   */
  public final Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      stackNotification.startAnimation(panelExitAnimation);
      stackNotification.setVisibility(View.GONE);
    }
  };
  /**
   * True only between setupCarousel and the next updateMediaData, which then calls updateCarousel
   * without animation and clears the flag; while false, updateMediaData pushes the full list state
   * to the binding directly.
   */
  public boolean carouselInitialized = false;
  /**
   * Pager position last shown in the carousel; updateCarousel repositions only when the current
   * position differs, and otherwise just refreshes.
   */
  public int lastPosition = Integer.MIN_VALUE;
  /**
   * Starts as an empty binding so update and refresh calls are harmless before setupCarousel binds
   * a real one, and on phones where it never does.
   */
  public DataBinding<MediaListState> carouselBinding = DataBinding.empty();
  /**
   * Action-bar buttons; each lambda calls the same handler as the matching bottom-panel button, so
   * both paths share the same guards.
   */
  public ActionButtons exportAction =
      new ActionButtons(R.layout.action_export_white, view -> onExportClick());
  public ActionButtons keepAction = new ActionButtons(R.layout.action_keep, view -> onKeepClick());
  public ActionButtons deleteAction =
      new ActionButtons(R.layout.action_delete_white, view -> onDeleteClick());
  public FavoriteActionButton favoriteAction = new FavoriteActionButton(view -> onFavoriteClick());
  public ActionButtons commentsAction =
      new ActionButtons(R.layout.action_comments_white, view -> onCommentClick());
  public MoreActionButton moreAction =
      new MoreActionButton(R.layout.action_more_white, view -> showActionsDialog());
  public ActionButtons infoAction = new ActionButtons(R.layout.action_info, view -> onInfoClick());
  /**
   * Media item id last passed to ZoomHelper, so the zoom hooks run once per distinct item rather
   * than on every view update.
   */
  public long lastRefreshedId = ITEM_ID_NULL;
  /**
   * Bundle-backed state that survives recreation through save and restore; handleActivityResult
   * acts on it only when its pending flag is set, then clears it.
   */
  public PendingState pendingState = new PendingState();
  public boolean pagerInitialized = false;
  public boolean slideshowRunning = false;
  /**
   * Time of the last scheduled slideshow step; onSaveInstanceState subtracts it from now to work
   * out how much of the 5000 ms step remains.
   */
  public long lastSlideshowTime = 0L;
  /**
   * Long.MIN_VALUE until onSaveInstanceState computes a value or onCreate restores one; onResume
   * re-posts the slideshow step with this delay only when it is set.
   */
  public long remainingSlideshowTime = ITEM_ID_NULL;
  public SlideshowActionButton slideshowAction =
      new SlideshowActionButton(view -> toggleSlideshow(true));
  /**
   * Slideshow step: advances one page and re-posts itself every 5000 ms, and on the last page
   * stops the slideshow through toggleSlideshow instead of wrapping around.
   */
  public Runnable slideshowRunnable = new Runnable() {
    @Override
    public void run() {
      if (!isActive()) {
        return;
      }
      // With 10 pages, positions 0 to 8 advance; at position 9 the else branch turns the slideshow
      // off.
      if (viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        getHandler().postDelayed(this, 5000L);
        lastSlideshowTime = System.currentTimeMillis();
      } else {
        toggleSlideshow(true);
      }
    }
  };

  /**
   * Counts items whose text before the first space equals baseName, scanning the whole list each
   * call; with "Anna Smith" and "Anna Jones" in the list, baseName "Anna" gives 2.
   */
  public static int countMatchingNames(MediaViewerData mediaList, String baseName) {
    int count = 0;
    for (MediaViewerItem item : mediaList.getItems()) {
      if (Objects.equals(getBaseName(item.getName()), baseName)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Opens the text-card editor in mode 2 when the item has a query id and mode 1 otherwise,
   * prefilled with the folder id, item id, current text and style.
   */
  private void editText(MediaItem item, FolderInfo folder) {
    showDialog(DialogRequest.of(TextCardEditor.newInstance(item.getQueryId() != null ? 2 : 1,
        new TextCardParams().setFolderId(folder.getId()).setItemId(item.getId())
            .setText(item.getTextContent()).setStyle(item.getTextStyle()).build())));
  }

  private void saveFiles(MediaItem item) {
    SaveFilesHelper.show(getChildFragmentManager(), item);
  }

  private void confirmDelete(MediaItem item) {
    showDeleteConfirm(item, false);
  }

  /**
   * A null folder means no current group folder, so the removal dialog is skipped rather than
   * shown without a name.
   */
  private void removeFromCollection(FolderInfo folder, MediaItem item) {
    if (folder == null) {
      return;
    }
    showRemoveFromCollectionDialog(item, folder.getName(), false);
  }

  /**
   * Continues whatever was waiting for the download, and only when the item proved downloaded:
   * type 1 opens the editor (as requested by onEditPhoto), type 2 shows set-as details (posted by
   * onSetAs), and type 3 trims the video (as requested by onTrimClick); any other type does
   * nothing.
   */
  private void onDownloadResult(DownloadResult result, MediaItem item, Boolean downloaded) {
    if (downloaded) {
      DownloadHelper.dismiss(this);
      int type = result.getType();
      if (type != 1) {
        if (type != 2) {
          if (type == 3) {
            trimVideo();
          }
        } else {
          showVideoDetails(item);
        }
      } else {
        openImageEditor();
      }
    }
  }

  /**
   * Bottom-panel click adapters: each ignores the view and forwards to the shared handler, so the
   * active, fullscreen and drag guards in those handlers apply to the phone buttons as well.
   */
  private void onFavoriteButton(View v) {
    onFavoriteClick();
  }

  private void onUnfavoriteButton(View v) {
    onFavoriteRemove();
  }

  private void onShareButton(View v) {
    onExportClick();
  }

  private void onKeepButton(View v) {
    onKeepClick();
  }

  private void onEditButton(View v) {
    onEditPhoto();
  }

  private void onInfoButton(View v) {
    onInfoClick();
  }

  private void onDeleteButton(View v) {
    onDeleteClick();
  }

  private void onCommentsButton(View v) {
    onCommentClick();
  }

  // Leaving immersive mode through the system UI ends fullscreen.
  private void handleSystemUiChange(int visibility) {
    // SYSTEM_UI_FLAG_FULLSCREEN is the one getSystemUiFlags always sets when hiding. Once the
    // system clears it, fullscreen is dropped so the fragment state follows the bars.
    if (isFullscreenMode() && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      setFullscreen(false);
    }
  }

  /**
   * Finish callback of the drop animation: clears the controller and turns swiping back on, which
   * onDragOver turns off when a drop is accepted.
   */
  private void resetDragState() {
    dragAndDropController.reset();
    viewPager.setSwipeEnabled(true);
  }

  /**
   * The folder id goes under the literal key "folderId", unlike the other two arguments, which use
   * the class constants.
   */
  public static MediaPagerFragment newInstance(long itemId, long folderId, boolean isCameraPreview) {
    Bundle arguments = new Bundle();
    arguments.putLong(keyItemId, itemId);
    arguments.putBoolean(keyIsCameraPreview, isCameraPreview);
    arguments.putLong("folderId", folderId);
    MediaPagerFragment fragment = new MediaPagerFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * Returns the first name of the entry, followed by the initial of the last word when the first
   * name is not unique within the list.
   */
  public static String getTitleForItem(MediaViewerItem item, MediaViewerData mediaList) {
    String fileName = item.getName();
    String baseName = getBaseName(fileName);
    // Example: with "Anna Smith" as the only "Anna", the title is "Anna"; with "Anna Jones" also
    // present, "Anna Smith" becomes "Anna S.".
    if (countMatchingNames(mediaList, baseName) == 1) {
      return baseName;
    }
    char suffixChar = getSuffixChar(fileName);
    // A name with no space, or ending in a space, has no suffix letter, so duplicates of it still
    // get the bare base name.
    if (suffixChar == '\0') {
      return baseName;
    }
    return baseName + " " + suffixChar + ".";
  }

  /**
   * Draws the resource at its intrinsic size into an ARGB_8888 bitmap; Bitmap.createBitmap throws
   * for a width or height of zero or less, so the drawable needs a positive intrinsic size.
   */
  public static Bitmap drawableToBitmap(Context context, int resId) {
    Drawable drawable = ContextCompat.getDrawable(context, resId);
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  private void removeFromMiDrive(FolderInfo folder, MediaItem item) {
    if (folder == null) {
      return;
    }
    showRemoveFromMiDriveDialog(item, folder.getName(), false);
  }

  /**
   * Text before the first space, or the whole name when there is none: "Anna Mary Smith" gives
   * "Anna".
   */
  public static String getBaseName(String fileName) {
    int idx = fileName.indexOf(' ');
    return idx >= 0 ? fileName.substring(0, idx) : fileName;
  }

  /**
   * First character after the last space: "Anna Mary Smith" gives 'S', while "Anna" and "Anna "
   * give '\0'.
   */
  public static char getSuffixChar(String fileName) {
    int idx = fileName.lastIndexOf(' ');
    return idx >= 0 && idx != fileName.length() - 1 ? fileName.charAt(idx + 1) : '\0';
  }

  /**
   * The media item id is added only when the current item has a query id; without one the tag
   * editor starts with just the viewer source.
   */
  private void manageTags() {
    EditTagsParams params = new EditTagsParams().setSource(Screen.viewer());
    Long mediaItemId = getCurrentItem().getQueryId();
    if (mediaItemId != null) {
      params.setMediaItemId(mediaItemId);
    }
    EditTagsActivity.start(this, params);
  }

  /**
   * Returns the item's query id, or Long.MIN_VALUE for a null item or an item without one; callers
   * test for that sentinel before using the id.
   */
  public static long getMediaItemId(MediaItem currentItem) {
    return currentItem != null && currentItem.getQueryId() != null
        ? currentItem.getQueryId().longValue() : Long.MIN_VALUE;
  }

  private void unprotect(MediaItem item) {
    UnprotectDialog.show(getChildFragmentManager(),
        new UnprotectMediaItemsParams.Builder().addMediaItemId(item.getQueryId()).build());
  }

  public MoreActionButton getMoreActionButton() {
    return moreAction;
  }

  /**
   * Content-URI items go to the system chooser with a read grant on the stream; cloud and local
   * items go to ShareRequest under the matching id field. The animate flag also marks
   * drag-and-drop as the source.
   */
  public final void share(boolean animate) {
    MediaItem currentItem = getCurrentItem();
    if (currentItem == null) {
      return;
    }
    if (currentItem.isContentUri()) {
      startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setType(currentItem.getMimeType())
          .putExtra(Intent.EXTRA_STREAM, currentItem.getContentUri()), null));
    } else if (currentItem.isInCloud()) {
      new ShareRequest().setAnimated(animate).setCloudItemId(getMediaItemId(currentItem))
          .setSource(animate ? Screen.dragAndDrop() : Screen.viewer())
          .show(getChildFragmentManager());
    } else {
      new ShareRequest().setAnimated(animate).setLocalItemId(getMediaItemId(currentItem))
          .setSource(animate ? Screen.dragAndDrop() : Screen.viewer())
          .show(getChildFragmentManager());
    }
  }

  public void setActionsEnabled(boolean enabled) {
    actionsController.setEnabled(enabled);
  }

  /**
   * Looks up the file path of the current item through its content URI, and starts the trimmer
   * only when the path exists and an output file can be written next to it; an item without a
   * query id, or with no path, shows the failure toast.
   */
  public final void trimVideo() {
    long mediaItemId = getMediaItemId(getCurrentItem());
    String path = null;
    Uri mediaUri = null;
    if (mediaItemId != Long.MIN_VALUE) {
      mediaUri = MediaUris.getContentUri(mediaItemId);
      path = new ContentQuery(getContext(), mediaUri).getString(MediaItemFields.PATH);
    }
    if (path != null && ensureOutputFile(path)) {
      startActivityForResult(new Intent(getContext(), VideoTrimActivity.class).setData(mediaUri),
          REQUEST_FOR_TRIM_VIDEO);
    } else {
      Toast.makeText(getContext(), R.string.trim_video_fail, Toast.LENGTH_LONG).show();
    }
  }

  public final String getSharingKey() {
    return getActivity() != null ? getMediaViewer().getSharingKey() : null;
  }

  /**
   * Works out one set of flags for both the tablet action-bar buttons and the phone bottom-panel
   * buttons; the action-bar versions are also hidden while the slideshow runs.
   */
  public final void updateActionVisibility() {
    MediaItem item = getCurrentItem();
    FolderInfo folder = getCurrentMediaInfo();
    boolean exist = item != null;
    boolean sharedActivity = isSharedActivity();
    boolean isCloudItem = exist && item.isInCloud();
    boolean isAlbum = exist && item.getType() == 2;
    boolean isProtected = exist && item.isProtected();
    // In the basic session state, favorite shows even for a marked item and unfavorite never
    // shows; otherwise a marked cloud item shows unfavorite and an unmarked one shows favorite.
    boolean showFavorite = !isContentUriItem() && exist && !sharedActivity && isCloudItem
        && !isProtected && !canShowEdit(folder)
        && (!item.isMarked() || session.getState().isBasic());
    boolean showUnfavorite = !isContentUriItem() && exist && !sharedActivity && isCloudItem
        && !isProtected && !canShowEdit(folder) && item.isMarked()
        && !session.getState().isBasic();
    boolean showKeep = !isContentUriItem() && exist && (sharedActivity || !isCloudItem);
    // && binds tighter than ||, so sharing needs an unprotected item that is either a content URI
    // or a cloud item outside a shared link.
    boolean showShare =
        exist && !isProtected && (isContentUriItem() || !sharedActivity && isCloudItem);
    boolean showComments = !isContentUriItem() && exist && !sharedActivity && isAlbum;
    boolean showDelete = !isContentUriItem() && exist && isSupportedType(getMediaList());
    boolean showEdit = isEditableImage() && !isProtected;
    // One toggle stands for both states: it is visible when either applies and checked when the
    // item can be unfavorited.
    favoriteAction.setVisible((showFavorite || showUnfavorite) && !isSlideshowRunning());
    favoriteAction.setChecked(showUnfavorite);
    keepAction.setVisible(showKeep && !isSlideshowRunning());
    infoAction.setVisible(exist && !isSlideshowRunning());
    exportAction.setVisible(showShare && !isSlideshowRunning());
    commentsAction.setVisible(showComments && !isSlideshowRunning());
    deleteAction.setVisible(showDelete && !isSlideshowRunning());
    moreAction.setVisible(!sharedActivity && !isSlideshowRunning());
    favoriteButton.setVisibility(showFavorite ? View.VISIBLE : View.GONE);
    unfavoriteButton.setVisibility(showUnfavorite ? View.VISIBLE : View.GONE);
    shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
    keepButton.setVisibility(showKeep ? View.VISIBLE : View.GONE);
    editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
    infoButton.setVisibility(exist ? View.VISIBLE : View.GONE);
    deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    commentsButton.setVisibility(showComments ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean setPendingAction(PendingAction pendingAction) {
    if (isResumed()) {
      this.pendingAction = pendingAction;
      return true;
    }
    return false;
  }

  /**
   * Returns the content URI as is; for other items it queries path and cloud id synchronously on
   * the calling thread, and returns null when there is no row or the file is neither local nor
   * downloaded.
   */
  public final Uri getSharableUri(MediaItem item) {
    Uri uri = null;
    if (item.isContentUri()) {
      uri = item.getContentUri();
    } else {
      MediaItemRecord record = new ContentQuery(getContext(), MediaUris.getContentUri(item.getQueryId()))
          .select(new Projection(new Option[] {MediaItemFields.PATH, MediaItemFields.CLOUD_ID}))
          .mapFirst(MediaItemRecord::new).blockingGet();
      String path = record != null ? record.getPath() : null;
      Long cloudId = record != null ? record.getCloudId() : null;
      MediaCache store = MediaCache.getInstance(getContext());
      // Only hand out the uri when the file is local or already downloaded.
      if (!StringUtils.isNullOrEmpty(path) || cloudId != null && store.isDownloaded(cloudId)) {
        uri = MediaUris.getItemUri(item.getQueryId());
      }
    }
    return uri;
  }

  /**
   * Syncs state to the page at position: updates itemId, tells the activity, runs the zoom hooks
   * once per new media item (never for shared links), moves the carousel and refreshes the comment
   * list.
   */
  public final void updateCurrentItem(int position) {
    if (getActivity() == null) {
      return;
    }
    MediaViewerItem page = pagerAdapter.getPage(position);
    if (page == null) {
      return;
    }
    itemId = page.getId();
    getMediaViewer().notifyItemChanged(page.getId());
    long mediaItemId = getMediaItemId(page.getMediaItem());
    if (mediaItemId != Long.MIN_VALUE && lastRefreshedId != mediaItemId && !isSharedActivity()) {
      lastRefreshedId = mediaItemId;
      ZoomHelper.onItemChanged(getActivity(), mediaItemId);
      ZoomHelper.onItemChangedDetail(getActivity(), mediaItemId);
    }
    updateCarousel(true);
    String newTitle = page.getGroup().getTitle();
    if (!Objects.equals(title, newTitle)) {
      // The banner shows only when both titles are non-null, so setting the first title after
      // creation changes title without showing it.
      if (title != null && newTitle != null) {
        showStackNotification(newTitle);
      }
      title = newTitle;
    }
    updateCommentList();
  }

  @Override
  public void updateViews() {
    super.updateViews();
    updateCurrentItem(viewPager.getCurrentItem());
    getMediaViewer().crossfadeBackground(getBackgroundDrawable(itemId), shouldAnimate());
    updateViewPagerVisibility();
    // Action-bar state is only touched while the pager is visible to the user, which keeps a
    // hidden pager from replacing the bar's actions.
    if (getUserVisibleHint()) {
      updateActionBar();
      updateTitle();
      updateFullscreenActions();
      updateActionVisibility();
      updateSwipeState();
    }
    updateMediaViewerLayout();
    // System bars are hidden while fullscreen or dragging; getSystemUiFlags leaves out immersive
    // mode during a drag.
    setSystemUiFlags(getSystemUiFlags(fullscreen || dragging, dragging));
  }

  public com.brirotix.ui.components.ViewPager getViewPager() {
    return viewPager;
  }

  /**
   * Panels hide in fullscreen, during a drag and while the slideshow runs; the bottom panel is for
   * phones only, and the whole pager goes GONE when not visible to the user.
   */
  public final void updateViewPagerVisibility() {
    boolean fullscreenMode = isFullscreenMode();
    boolean panelsVisible = !fullscreenMode && !isDragActive() && !isSlideshowRunning();
    boolean visible = getUserVisibleHint();
    boolean tablet = CommonUtils.isTablet(getResources());
    boolean showCarousel = panelsVisible && !isContentUriItem();
    boolean showBottomPanel = panelsVisible && !tablet && visible;
    setViewVisible(carousel, showCarousel, shouldAnimate());
    updateBottomPanel(showBottomPanel, shouldAnimate());
    viewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Uses the page's own background bitmap, falling back to the not-found drawable (loaded once and
   * cached) for missing images, and remembers the last non-null one so pages still loading keep
   * the previous background. Fullscreen uses black unless the slideshow is running.
   */
  public final Drawable getBackgroundDrawable(long itemId) {
    MediaImageView imageView = pagerAdapter.getImageView(viewPager, itemId);
    Drawable backgroundBitmap = imageView != null ? imageView.getBackgroundBitmap() : null;
    if (backgroundBitmap == null && imageView != null && imageView.isNotFound()) {
      if (notFoundBackground == null) {
        notFoundBackground = ContextCompat.getDrawable(getContext(), R.drawable.photo_not_found_background);
      }
      backgroundBitmap = notFoundBackground;
    }
    if (backgroundBitmap != null) {
      defaultBackground = backgroundBitmap;
    }
    return fullscreen && !isSlideshowRunning() ? fullscreenBackground : defaultBackground;
  }

  /**
   * Blocked accounts get the blocked dialog instead; animated also marks drag-and-drop as the
   * source.
   */
  public final void showRemoveFromCollectionDialog(MediaItem mediaItem, String name,
      boolean animated) {
    if (SessionManager.getInstance().isBlocked()) {
      BlockedAccountDialog.show(getFragmentManager());
      return;
    }
    new RemoveFromCollectionRequest().setItemId(mediaItem.getId())
        .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
        .setAnimated(animated).show(getChildFragmentManager(), name);
  }

  /**
   * Needs the views found in onViewCreated; the two panel animations loaded here are also used by
   * showStackNotification and hideRunnable.
   */
  public void setupViewPager() {
    panelEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_panel_enter);
    panelExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_panel_exit);
    stackNotification.setVisibility(View.GONE);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
        // The next advance is pushed back a full 5000 ms from the moment the user starts a swipe.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && isSlideshowRunning()) {
          // restart the slideshow timer when the user swipes manually
          lastSlideshowTime = System.currentTimeMillis();
          getHandler().removeCallbacks(slideshowRunnable);
          getHandler().postDelayed(slideshowRunnable, 5000L);
        }
      }

      @Override
      public void onPageSelected(int position) {
        MediaViewerData mediaList = getMediaList();
        // On a camera preview, page 0 is the preview slot: for a folder list that is locked or
        // already initialized, reaching it finishes the activity, while the first visit in
        // landscape on an unlocked list skips to page 1 and marks the pager initialized.
        if (cameraPreview && position == 0 && mediaList != null) {
          if (mediaList.isFolder() && (mediaList.isLocked() || pagerInitialized)) {
            getActivity().finish();
          } else if (ContextUtils.isLandscape(getContext()) && !mediaList.isLocked()
              && !pagerInitialized) {
            pagerInitialized = true;
            viewPager.setCurrentItem(1);
          }
        }
        // Slideshow advances also count toward the three, but the event is logged only for swipes
        // made outside a slideshow.
        if (++swipeCount >= 3) {
          if (getAnalytics() != null && !isSlideshowRunning()) {
            getAnalytics().events().logEvent("GallerySwipeMediaViewItem3Times");
          }
          swipeCount = 0;
        }
        invalidateViews();
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    });
    viewPager.setAdapter(pagerAdapter);
    // 25 dp of space between neighboring pages.
    viewPager.setPageMargin(CommonUtils.dpToPx(getResources(), 25.0F));
    viewPager.setOnSystemUiVisibilityChangeListener(this::handleSystemUiChange);
    pagerAdapter.setMaxZoom(getMaxZoom());
  }

  public final void showRemoveFromMiDriveDialog(MediaItem item, String name, boolean animated) {
    if (SessionManager.getInstance().isBlocked()) {
      BlockedAccountDialog.show(getFragmentManager());
      return;
    }
    new RemoveFromMiDriveRequest().setItemId(item.getId())
        .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
        .setAnimated(animated).show(getChildFragmentManager(), name);
  }

  /**
   * On phones or for a content-URI item the carousel is hidden and the field set to null, which
   * every later carousel path checks for.
   */
  public final void setupCarousel() {
    // the carousel is only shown on tablets
    if (CommonUtils.isTablet(getResources()) && !isContentUriItem()) {
      CarouselSettings settings = new CarouselSettings();
      carouselAdapter = new CarouselAdapter(this);
      CarouselHolder carouselHolder = new CarouselHolder(getResources(), carouselAdapter, settings);
      carouselBinding = carousel.bind(carouselHolder);
      carouselInitialized = true;
      return;
    }
    carousel.setVisibility(View.GONE);
    carousel = null;
  }

  /** Hidden under a phone's open panel and shown again, the pager updates its views and bar. */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Computed before calling super so the comparison uses the old hint; an unchanged hint causes
    // no view update.
    boolean changed = isVisibleToUser != getUserVisibleHint();
    super.setUserVisibleHint(isVisibleToUser);
    if (changed) {
      invalidateViews();
    }
  }

  /** Takes the activity's action bar for the pager's title and actions; the bar already taken changes nothing. */
  public void configureActionBar(ActionBar bar) {
    if (getActionBar() != bar) {
      bindActionBar(bar);
    }
  }

  /**
   * Installs the pager's custom bar layout; the shadow under the bar is hidden in fullscreen.
   */
  public final void updateActionBar() {
    getActionBar().setCustomLayout(actionBarController);
    actionBarShadow.setVisibility(isFullscreenMode() ? View.GONE : View.VISIBLE);
  }

  @Override
  public boolean canHandleBack() {
    // Returns false for shared links, content-URI items, protected items and while the slideshow
    // runs, and when there is no activity.
    return getActivity() != null && !getMediaViewer().isSharedLinkView() && !isContentUriItem()
        && !isProtectedItem() && !isSlideshowRunning();
  }

  /**
   * Inflates the drag layout once, then builds the drop targets and a controller sized to the
   * display, and finally applies any repeat action that arrived before inflation.
   */
  public final void inflateDragAndDrop() {
    if (dragStub == null) {
      return;
    }
    View dragView = dragStub.inflate();
    dragStub = null;
    dropFinishAnimation = dragView.findViewById(R.id.drop_action_finish_animation);
    ViewGroup top = dragView.findViewById(R.id.top_drag_n_drop);
    ViewGroup bottom = dragView.findViewById(R.id.bottom_drag_n_drop);
    dropTargets = new DropTargets(dragView);
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    dragAndDropController =
        new DragAndDropController(top, bottom, metrics, this, dropFinishAnimation, getResources());
    dropFinishAnimation.setFinishCallback(() -> resetDragState());
    updateCollectionTarget();
  }

  /**
   * Numbers the page within its group. Example: group starting at adapter index 4, pager at 6, no
   * camera preview: number 1 + 6 - 4 = 3; with a group of 10 the total is 10. With a camera
   * preview the preview slot counts as 0 and the total drops by one.
   */
  public final void updateTitle() {
    int pagerPosition = viewPager.getCurrentItem();
    int adapterCount = pagerAdapter.getCount();
    ItemGroup group = null;
    MediaViewerItem page = adapterCount != 0 ? pagerAdapter.getPage(pagerPosition) : null;
    if (page != null) {
      group = page.getGroup();
    }
    boolean valid = getCurrentItem() != null;
    int groupPosition = group != null ? pagerAdapter.indexOfGroup(group) : 0;
    int number = (!cameraPreview ? 1 : 0) + pagerPosition - groupPosition;
    int total = page != null ? page.getGroup().getItems().size() - (cameraPreview ? 1 : 0) : 0;
    String name = page != null && page.getMediaItem() != null ? page.getMediaItem().getDisplayName() : "";
    String subtitle = getString(R.string.photo_fullscreen_title, number, total);
    actionBarController.setTitleVisible(valid);
    // Content-URI items show their display name instead of the numbered subtitle.
    actionBarController.setTitle(!isContentUriItem() ? subtitle : name);
    if (!cameraPreview && !isContentUriItem()) {
      if (isSlideshowRunning()) {
        actionBarController.showSlideshowMode();
      } else {
        actionBarController.showNormalMode();
      }
    } else {
      actionBarController.showSimpleMode();
    }
  }

  /**
   * Only list types 1, 2, 3, 7, 8, 9 and 11 qualify, and a null list never does; this decides
   * whether delete is offered.
   */
  public final boolean isSupportedType(MediaViewerData mediaList) {
    return mediaList != null && (mediaList.getType() == 1 || mediaList.getType() == 2
        || mediaList.getType() == 3 || mediaList.getType() == 7
        || mediaList.getType() == 9 || mediaList.getType() == 8
        || mediaList.getType() == 11);
  }

  /**
   * Tablets put every action in the bar; phones keep only more, export and slideshow there,
   * because the rest are bottom-panel buttons. The slideshow button is added when
   * canStartSlideshow allows it, and always for content-URI items.
   */
  public final void updateFullscreenActions() {
    if (CommonUtils.isTablet(getResources())) {
      if (isContentUriItem()) {
        actionBarController.setActions(exportAction, infoAction, moreAction, slideshowAction);
      } else if (canStartSlideshow()) {
        actionBarController.setActions(favoriteAction, deleteAction, keepAction, infoAction,
            commentsAction, exportAction, moreAction, slideshowAction);
      } else {
        actionBarController.setActions(favoriteAction, deleteAction, keepAction, infoAction,
            commentsAction, exportAction, moreAction);
      }
    } else {
      // Clears the phone bar's actions before setting the new ones.
      actionBarController.setActions();
      if (isContentUriItem()) {
        actionBarController.setActions(exportAction, moreAction, slideshowAction);
      } else if (canStartSlideshow()) {
        actionBarController.setActions(moreAction, slideshowAction);
      } else {
        actionBarController.setActions(moreAction);
      }
    }
  }

  /**
   * Editable means an item whose type is not 7, an image media type, a name without a gif
   * extension, and a device that is not low on RAM.
   */
  public final boolean isEditableImage() {
    MediaItem item = getCurrentItem();
    boolean editable = false;
    if (item != null && item.getType() != 7) {
      boolean notLowRamDevice = !CommonUtils.isLowRamDevice(getContext());
      boolean isImage = item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_IMAGE;
      boolean gif = CommonUtils.hasExtension(item.getDisplayName(), "gif");
      if (notLowRamDevice && isImage && !gif) {
        editable = true;
      }
    }
    return editable;
  }

  /**
   * Swiping is off for shared links, protected and content-URI items, while the drag hint is
   * shown, and during a slideshow.
   */
  public final void updateSwipeState() {
    boolean enable = !isSharedActivity() && !isProtectedItem() && !isContentUriItem()
        && !dragController.isHintShown() && !isSlideshowRunning();
    pagerAdapter.setSwipeEnabled(viewPager, enable);
  }

  /**
   * Trimmable means an item whose type is not 7, a video media type, a name with an mp4 extension,
   * and a device that is not low-end.
   */
  public final boolean isTrimmable() {
    MediaItem item = getCurrentItem();
    boolean trimmable = false;
    if (item != null && item.getType() != 7) {
      boolean notLowEndDevice = !CommonUtils.isLowEndDevice();
      boolean isVideo = item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_VIDEO;
      boolean mp4 = CommonUtils.hasExtension(item.getDisplayName(), "mp4");
      if (notLowEndDevice && isVideo && mp4) {
        trimmable = true;
      }
    }
    return trimmable;
  }

  /**
   * Points the layout at the current page's child views; if the page views do not exist yet, the
   * views from the previous page stay in place.
   */
  public final void updateMediaViewerLayout() {
    MediaPagerAdapter.PageViews pageViews = pagerAdapter.getPageViews(viewPager, itemId);
    if (pageViews != null) {
      layout.setImageView(pageViews.imageView);
      layout.setPlayIconView(pageViews.playIconView);
      layout.setMpoIconView(pageViews.mpoIconView);
      layout.setSphereIconView(pageViews.sphereIconView);
      layout.setAuthorView(pageViews.authorView);
      layout.setDragAndDropHint(pageViews.dragAndDropHint);
      layout.setQuickActionView(pageViews.quickActionView);
      layout.setMediaItemView(pageViews.mediaItemView);
    }
    layout.setMediaViewerTitle(actionBarController.getTitleView());
    int actionBarHeight = getActionBar() != null ? getActionBar().getBottom() : 0;
    layout.setActionBarHeight(actionBarHeight);
    layout.setActionBarLayout(actionBarController);
    long detailsItemId = getMediaViewer().getDetailsItemId();
    // True only when the details panel belongs to the current item's media id; without a current
    // item it is false.
    boolean currentShown =
        getCurrentItem() != null && detailsItemId == getMediaItemId(getCurrentItem());
    TileImageView tileImageView = pagerAdapter.getImageView(viewPager, itemId);
    // Once the current item's tile image is ready, open details are closed and the comment panel
    // is toggled, except on low-RAM devices; otherwise an expanded, visible layout re-syncs its
    // comment panel.
    if (getMediaViewer().isDetailsVisible() && !CommonUtils.isLowRamDevice(getContext())
        && currentShown && tileImageView != null && tileImageView.isReady()) {
      getMediaViewer().setDetailsVisible(false);
      setFullscreenAnimated(false);
    } else if (layout.isExpanded() && !layout.isHidden()) {
      layout.toggleComments(false, commentList.isPanelOpen());
    }
  }

  public final boolean isContentUriItem() {
    return getCurrentItem() != null && getCurrentItem().isContentUri();
  }

  /**
   * A shared link keeps through the sharing URL, with one random key given to both the request and
   * its progress dialog so that they are matched; that branch reads the current item rather than
   * the argument and does nothing without a URL. Otherwise the argument's media id goes to
   * KeepRequest.
   */
  public final void performKeep(MediaItem currentItem) {
    long mediaItemId = getMediaItemId(currentItem);
    if (isSharedActivity()) {
      MediaItem item = getCurrentItem();
      String idempotentKey = UUID.randomUUID().toString();
      if (item != null && item.getSharingUrl() != null) {
        new SharedKeepRequest().setUrl(item.getSharingUrl()).setCount(1)
            .setRequestKey(idempotentKey).setShareKey(getSharingKey()).start(getContext());
        ProgressDialogs.newInstance(idempotentKey, null, getString(R.string.shared_item_keeping),
            true).show(getChildFragmentManager(), null);
      }
    } else {
      new KeepRequest().setMediaItemId(mediaItemId).show(getChildFragmentManager());
    }
  }

  @Override
  public boolean onDragOver(DragLayout layout, int x, int y, PointF initial) {
    if (dragging) {
      boolean accepted = dragAndDropController.onDrop(layout.getContext(), x, y, initial);
      if (!accepted) {
        setDragAndDropLayout(false);
      } else {
        viewPager.setSwipeEnabled(false);
        if (!dragController.isHintShown()) {
          dragController.setHintShown(true);
        }
      }
      return accepted;
    }
    return false;
  }

  public boolean isFullscreenMode() {
    return fullscreen;
  }

  /**
   * itemId is set before the page change so that anything reading it during the change already
   * sees the target page.
   */
  public void setCurrentItemById(long id, int index) {
    itemId = id;
    viewPager.setCurrentItem(index, true);
  }

  public boolean isDragActive() {
    return dragging;
  }

  /**
   * On success it scrolls there and clears the pending id; otherwise it stores the id, or clears
   * it when null, for updateMediaData to try again once the data arrives.
   */
  public final boolean openMediaItem(Long itemId) {
    MediaViewerData mediaList = getMediaList();
    if (itemId != null && mediaList != null) {
      MediaViewerItem page = mediaList.findPage(itemId);
      if (page != null) {
        int position = mediaList.indexOf(page.getId());
        setCurrentItemById(page.getId(), position);
        pendingOpenItemId = null;
        return true;
      }
    }
    pendingOpenItemId = itemId;
    return false;
  }

  public boolean isSlideshowRunning() {
    return slideshowRunning;
  }

  /**
   * Nothing happens for a null view or an unchanged visibility; animated changes fade both alpha
   * and visibility over 300 ms.
   */
  public final void setViewVisible(View view, boolean visible, boolean animated) {
    if (view == null) {
      return;
    }
    int visibility = visible ? View.VISIBLE : View.GONE;
    if (view.getVisibility() != visibility) {
      if (animated) {
        view.startAnimation(new FadeAnimation(300L));
        view.animate().alpha(visible ? 1.0F : 0.0F).setDuration(300L).withLayer().start();
      }
      view.setVisibility(visibility);
    }
  }

  public boolean isLayoutExpanded() {
    return layout.isExpanded();
  }

  /**
   * When unfavoriting in a viewer whose flags equal exactly 8, the item is also removed from the
   * list before the request starts.
   */
  public final void requestSync(long mediaItemId, boolean favorite) {
    if (!favorite) {
      MediaViewerActivity activity = getMediaViewer();
      if (activity != null && activity.getFlags() == 8) {
        activity.removeItem(mediaItemId);
      }
    }
    new FavoriteRequest().setMediaItemId(mediaItemId).setFavorite(favorite).setNotify(true)
        .setSource(Screen.viewer()).start(getContext());
  }

  public final boolean isProtectedItem() {
    MediaItem item = getCurrentItem();
    return item != null && item.isProtected();
  }

  /**
   * Changes, and the view update they trigger, happen only when the flag actually flips.
   */
  public void setFullscreen(boolean fullscreen) {
    if (this.fullscreen != fullscreen) {
      this.fullscreen = fullscreen;
      invalidateViews();
    }
  }

  public final boolean isSharedActivity() {
    return getActivity() != null && getMediaViewer().isSharedLinkView();
  }

  public final void setDragActive(boolean active) {
    if (dragging != active) {
      dragging = active;
      invalidateViews();
    }
  }

  public boolean isDetailsVisible() {
    return getMediaViewer() != null && getMediaViewer().isDetailsVisible();
  }

  public void setCurrentItemId(long itemId) {
    this.itemId = itemId;
  }

  @Override
  public void onFragmentResult(int requestId, Bundle data) {
    super.onFragmentResult(requestId, data);
    if (requestId == R.id.message_media_items_restored) {
      long[] itemIds = data.getLongArray("mediaItemIds");
      if (itemIds != null && itemIds.length == 1) {
        openMediaItem(itemIds[0]);
      }
    }
  }

  // Camera previews of folders without write access cannot be edited.
  public final boolean canShowEdit(FolderInfo folder) {
    // A null folder counts as not writable.
    boolean writable = folder != null && folder.hasPermission(FolderInfo.PERMISSION_WRITE);
    return cameraPreview && !writable;
  }

  /**
   * With no current item the list gets the Long.MIN_VALUE id and media kind 0.
   */
  public final void updateCommentList() {
    if (commentList == null) {
      return;
    }
    MediaItem item = getCurrentItem();
    commentList.setItem(getMediaItemId(item), item != null ? item.getMediaType() : 0);
  }

  /**
   * The visibility is changed first, then the enter or exit animation runs only if something
   * changed and animated is set.
   */
  public final void updateBottomPanel(boolean expand, boolean animated) {
    int visibility = expand ? View.VISIBLE : View.GONE;
    if (bottomPanel.getVisibility() != visibility) {
      bottomPanel.setVisibility(visibility);
      if (animated) {
        int resId = expand ? R.anim.bottom_panel_enter : R.anim.bottom_panel_exit;
        bottomPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), resId));
      }
    }
  }

  /**
   * The enter animation plays only if the banner was hidden; the hide timer restarts on every
   * call.
   */
  public final void showStackNotification(String text) {
    stackNotification.setText(text);
    if (stackNotification.getVisibility() == View.GONE) {
      stackNotification.setVisibility(View.VISIBLE);
      stackNotification.startAnimation(panelEnterAnimation);
    }
    removeCallbacks(hideRunnable);
    postDelayed(hideRunnable, AUTO_HIDE_DELAY);
  }

  @Override
  public void onDragMoved(DragLayout layout, int x, int y) {
    if (dragging) {
      dragAndDropController.onMove(x, y);
    }
  }

  /**
   * A slideshow needs list type 2 or 6, at least one item, and an image as the current item.
   */
  public final boolean canStartSlideshow() {
    return getMediaList() != null
        && (getMediaList().getType() == 2 || getMediaList().getType() == 6)
        && getMediaList().getItemCount() > 0 && getCurrentItem() != null
        && getCurrentItem().getMediaType() == MediaItemsLoader.MEDIA_TYPE_IMAGE;
  }

  /**
   * Flips the running flag and drops any queued step first, so toggling never leaves two steps
   * scheduled; starting schedules the first step 5000 ms out. Fullscreen follows the slideshow
   * state, and update only controls the extra view update.
   */
  public void toggleSlideshow(boolean update) {
    getHandler().removeCallbacks(slideshowRunnable);
    slideshowRunning ^= true;
    slideshowAction.setChecked(isSlideshowRunning());
    if (isSlideshowRunning()) {
      lastSlideshowTime = System.currentTimeMillis();
      getHandler().postDelayed(slideshowRunnable, 5000L);
    }
    getMediaViewer().setSlideshowRunning(slideshowRunning);
    setFullscreen(slideshowRunning);
    if (update) {
      invalidateViews();
    }
  }

  /**
   * A new pager position moves the carousel (animated only if it is visible) and pushes the full
   * list state; the same position only refreshes the binding.
   */
  public final void updateCarousel(boolean animated) {
    if (this.carousel != null && getActivity() != null) {
      MediaViewerItem page = pagerAdapter.getPage(viewPager.getCurrentItem());
      if (page != null) {
        if (lastPosition != viewPager.getCurrentItem()) {
          lastPosition = viewPager.getCurrentItem();
          carousel.showPage(carouselAdapter, page,
              carousel.getVisibility() == View.VISIBLE && animated);
          MediaViewerData mediaList = getMediaViewer().getMediaItemsData();
          carouselBinding.update(new MediaListState(mediaList, page));
        } else {
          carouselBinding.refresh();
        }
      }
    }
  }

  /** Takes the activity's new data and shows the views for it. */
  public void refreshData() {
    updateMediaData();
    invalidateViews();
  }

  /**
   * Loads the activity's data into the adapter, which returns the position of itemId; needs an
   * attached activity.
   */
  public void updateMediaData() {
    if (getActivity() == null) {
      return;
    }
    MediaViewerData mediaList = getMediaViewer().getMediaItemsData();
    int position = pagerAdapter.updateData(viewPager, mediaList, itemId);
    // With no item id, the pager keeps its position, moved one further on a camera preview to step
    // past the preview slot: current 0 becomes 1.
    if (itemId == Long.MIN_VALUE) {
      if (cameraPreview) {
        position = viewPager.getCurrentItem() + 1;
      } else {
        position = viewPager.getCurrentItem();
      }
    }
    // A negative position from the adapter falls back to the pager's current page, so the position
    // below is set without animation.
    if (position < 0) {
      position = viewPager.getCurrentItem();
    }
    if (position >= 0) {
      viewPager.setCurrentItem(position, false);
      pagerInitialized = true;
      // lastPosition is only overwritten when already greater than 0, so the initial
      // Integer.MIN_VALUE and position 0 still make the next updateCarousel reposition.
      if (lastPosition > 0) {
        lastPosition = position;
      }
    }
    Logger.debug(TAG, "updateData: position = %s", position);
    if (pagerAdapter.getCount() > 0) {
      updateCurrentItem(viewPager.getCurrentItem());
    }
    if (carousel != null) {
      boolean initialized = carouselInitialized;
      if (!initialized && position >= 0) {
        MediaViewerItem page = pagerAdapter.getPage(viewPager.getCurrentItem());
        carouselBinding.update(new MediaListState(mediaList, page));
      } else {
        updateCarousel(!initialized);
        carouselInitialized = false;
      }
    }
    // Retried on every data load; a still-missing id simply stays pending.
    openMediaItem(pendingOpenItemId);
  }

  /**
   * Same wallpaper request as addToLiveWallpaper, but logged with drag-and-drop as the source and
   * without its guards.
   */
  public final void showLiveWallpaperSet(MediaItem currentItem) {
    new LiveWallpaperRequest().add().setType(2).setMediaItemId(getMediaItemId(currentItem))
        .setShowToast(true).setAnimated(true).start(getContext());
    LiveWallpaperEvents.getInstance().event(Screen.dragAndDrop()).send();
  }

  /**
   * Chooses which drop targets appear: keep for non-cloud items, delete only for cloud items,
   * remove-from-collection for item type 4, and remove-from-MiDrive for an album item that is in
   * the cloud or where the folder is owned or the list view mode is 0 or 1.
   */
  public final void updateButtonVisibility(MediaItem item, FolderInfo folder) {
    if (dropTargets == null) {
      return;
    }
    boolean isCloudItem = item != null && item.isInCloud();
    boolean ownedOrSingle = folder != null && folder.isOwner()
        || getMediaList() != null
        && (getMediaList().getViewMode() == 1 || getMediaList().getViewMode() == 0);
    boolean isAlbum = item != null && item.getType() == 2;
    boolean isCollection = item != null && item.getType() == 4;
    boolean isPhoto = item != null && item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_IMAGE;
    boolean showKeep = !isCloudItem;
    boolean showRemoveFromMiDrive = isAlbum && (isCloudItem || ownedOrSingle);
    boolean hasRepeat = repeatAction != null;
    boolean showLiveWallpaper = LiveWallpaperSupport.isAvailable(getContext()) && isPhoto;
    // The family-drive target shows only for experiment variant 1.
    boolean showFamilyDrive = getAnalytics().experiments().getVariant() == 1;
    dropTargets.keepTarget.setVisibility(showKeep ? View.VISIBLE : View.GONE);
    dropTargets.removeFromCollectionTarget.setVisibility(isCollection ? View.VISIBLE : View.GONE);
    dropTargets.removeFromMiDriveTarget
        .setVisibility(showRemoveFromMiDrive ? View.VISIBLE : View.GONE);
    dropTargets.deleteTarget.setVisibility(isCloudItem ? View.VISIBLE : View.GONE);
    dropTargets.repeatTarget.setVisibility(hasRepeat ? View.VISIBLE : View.GONE);
    dropTargets.liveWallpaperTarget.setVisibility(showLiveWallpaper ? View.VISIBLE : View.GONE);
    dropTargets.addToFamilyDriveTarget.setVisibility(showFamilyDrive ? View.VISIBLE : View.GONE);
  }

  /**
   * Clears the stored item state, then fills the id under the local or cloud field; a complete
   * request is submitted directly, otherwise the picker opens to choose a target.
   */
  public final void showAddToCollection(long mediaItemId, boolean cloudItem, boolean animated) {
    itemStateStore.reset();
    AddToCollectionRequest request = new AddToCollectionRequest()
        .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
        .setAnimated(animated);
    if (!cloudItem) {
      request.setLocalItemId(mediaItemId);
    } else {
      request.setCloudItemId(mediaItemId);
    }
    if (request.isComplete()) {
      request.submit(getChildFragmentManager());
    } else {
      request.showPicker(getActivity(), getChildFragmentManager());
    }
  }

  /**
   * A repeat action shows the repeat target with the collection icon when its action is
   * addToCollection and the MiDrive icon otherwise, together with its title and collection info.
   */
  public final void updateCollectionTarget() {
    if (dropTargets == null) {
      return;
    }
    if (repeatAction != null) {
      dropTargets.repeatTarget.setVisibility(View.VISIBLE);
      int drawableRes = repeatAction.request.getAction() == PendingAction.addToCollection
          ? R.drawable.i_32_other_collections_add
          : R.drawable.i_32_other_midrive_add;
      dropTargets.repeatTarget.setBaseBitmap(drawableToBitmap(getContext(), drawableRes));
      dropTargets.repeatTarget.setText(repeatAction.title);
      dropTargets.repeatTarget.setCollectionsInfo(repeatAction.collectionsInfo);
    } else {
      dropTargets.repeatTarget.setVisibility(View.GONE);
    }
  }

  public final void addToCollection(MediaItem mediaItem, boolean animated) {
    showAddToCollection(getMediaItemId(mediaItem), mediaItem.isInCloud(), animated);
  }

  @Override
  public void onDragEnded() {
    if (dragging) {
      setDragAndDropLayout(false);
    }
  }

  /**
   * Mirrors showAddToCollection for MiDrive, deciding local or cloud from the item itself.
   */
  public final void addToMiDrive(MediaItem mediaItem, boolean animated) {
    itemStateStore.reset();
    long mediaItemId = getMediaItemId(mediaItem);
    AddToMiDriveRequest request = new AddToMiDriveRequest()
        .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
        .setAnimated(animated);
    if (!mediaItem.isInCloud()) {
      request.setLocalItemId(mediaItemId);
    } else {
      request.setCloudItemId(mediaItemId);
    }
    if (request.isComplete()) {
      request.submit(getChildFragmentManager());
    } else {
      request.showPicker(getActivity(), getChildFragmentManager());
    }
  }

  @Override
  public void onDragNoop() {
    actionsController.show();
  }

  /**
   * Scrolls with animation to the item's page; inactive fragments, missing lists and unknown items
   * are ignored.
   */
  public void scrollToItem(MediaItem item) {
    if (!isActive()) {
      return;
    }
    MediaViewerData mediaList = getMediaList();
    if (mediaList == null) {
      return;
    }
    int position = mediaList.indexOf(item.getId());
    if (position >= 0) {
      viewPager.setCurrentItem(position, true);
    }
  }

  /**
   * The ZoomConfig override wins over the system property; a missing, unparseable or negative
   * value falls back to 1.0. Examples: "2.5" gives 2.5, "-1" and "abc" give 1.0, while "0" is kept
   * as 0.0.
   */
  public final float getMaxZoom() {
    String value = ZoomConfig.getInstance().getZoomOverride();
    String system = SystemProps.get(getContext(), "ro.mmx.gallery.zoom");
    String source = !StringUtils.isNullOrEmpty(value) ? value : system;
    float parsed;
    if (!StringUtils.isNullOrEmpty(source)) {
      try {
        parsed = Float.parseFloat(source);
      } catch (NumberFormatException e) {
        parsed = Float.NaN;
      }
    } else {
      parsed = Float.NaN;
    }
    if (Float.isNaN(parsed) || parsed < 0.0F) {
      parsed = 1.0F;
    }
    Logger.info(TAG, "max zoom debug=%s system=%s parsed=%.2f", value, system, parsed);
    return parsed;
  }

  /**
   * Once the saved file has a media item id, waiting stops and the pager opens that item, or
   * queues it if the data is not there yet.
   */
  public final void onRefocusResult(SavedMediaHelper.Result result) {
    if (result.mediaItemId != null) {
      SavedMediaHelper.cancel(this);
      openMediaItem(result.mediaItemId);
    }
  }

  /**
   * Acts only on a pending state and ignores the result code: code 10002 resumes
   * add-to-collection, passing the stored owned flag as the cloud flag, and 10014 sets favorite.
   * Any result clears the state.
   */
  public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (!pendingState.isPending()) {
      return;
    }
    if (requestCode != 10002) {
      if (requestCode == 10014) {
        requestSync(pendingState.getItemId(), true);
      }
    } else {
      showAddToCollection(pendingState.getItemId(), pendingState.isOwned(), false);
    }
    pendingState.clear();
  }

  /**
   * A failed mkdirs is only logged; the write check that follows decides the result.
   */
  public final boolean ensureOutputFile(String input) {
    File file = FileUtils.getOutputFile(new File(input));
    File dir = file.getParentFile();
    if (!dir.exists() && !dir.mkdirs()) {
      Logger.warn(TAG, "unable to create output folder: %s", dir.getAbsolutePath());
    }
    if (!FileUtils.canWrite(file)) {
      Logger.info(TAG, "unable to write output file: %s", file.getAbsolutePath());
      return false;
    }
    return true;
  }

  /**
   * Guarded like the other action handlers and logged with the viewer as the source.
   */
  public void addToLiveWallpaper() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      new LiveWallpaperRequest().add().setType(2).setMediaItemId(getMediaItemId(item))
          .setShowToast(true).setAnimated(true).start(getContext());
      LiveWallpaperEvents.getInstance().event(Screen.viewer()).send();
    }
  }

  public void setLayoutHidden(boolean hidden) {
    layout.collapse(hidden);
  }

  /** Closes the comments panel the layout shows over the page. */
  public void closeOverlay(boolean animated) {
    layout.toggleComments(animated, true);
  }

  /**
   * Tablets toggle comments through the activity; phones toggle the comment panel in the layout,
   * which does nothing when no comment list exists.
   */
  public void onCommentClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      if (CommonUtils.isTablet(getResources())) {
        getMediaViewer().toggleComments();
      } else {
        setFullscreenAnimated(true);
        invalidateViews();
      }
    }
  }

  @Override
  public boolean onDragStart(DragLayout layout) {
    if (isActive() && !isLeaving()) {
      MediaItem currentItem = getCurrentItem();
      if (currentItem != null) {
        MediaViewEvents.getInstance().event(Screen.dragAndDrop())
            .setMediaKind(currentItem.getMediaType()).send();
      }
      inflateDragAndDrop();
      updateButtonVisibility(currentItem, getCurrentMediaInfo());
      setDragActive(true);
      dragAndDropController.start();
      invalidateViews();
      return true;
    }
    return false;
  }

  /**
   * Blocked accounts get the blocked dialog; otherwise a non-animated delete confirmation runs for
   * the current item.
   */
  public final void onDeleteClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      if (SessionManager.getInstance().isBlocked()) {
        BlockedAccountDialog.show(getFragmentManager());
        return;
      }
      MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      showDeleteConfirm(item, false);
    }
  }

  /**
   * Reuses a comment fragment that the fragment manager already holds under the tag, as after
   * recreation, so none is added twice.
   */
  public final void showCommentList() {
    commentList =
        (CommentListFragment) getChildFragmentManager().findFragmentByTag("CommentListFragment");
    if (commentList != null) {
      return;
    }
    Bundle arguments = new Bundle();
    arguments.putLong("miDriveId", getMediaViewer().getMiDriveId());
    commentList = new CommentListFragment();
    commentList.setArguments(arguments);
    getChildFragmentManager().beginTransaction().replace(R.id.media_viewer_comments_layout, commentList,
        "CommentListFragment").commit();
  }

  /**
   * Confirms and notifies; animated marks drag-and-drop as the source.
   */
  public void showDeleteConfirm(MediaItem mediaItem, boolean animated) {
    new DeleteRequest()
        .setMediaItemId(getMediaItemId(mediaItem))
        .setConfirm(true)
        .setNotify(true)
        .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
        .start(this);
  }

  @Override
  public void onFragmentStateChanged(int state) {
    // States 6 and 9 undo the PagerEvents registration made in onActivityCreated.
    if (state == 6 || state == 9) {
      PagerEvents.detach(this);
    }
  }

  /**
   * Replays the stored repeat request on the given item: the collection path carries target and
   * extra ids and submits or opens the picker; the MiDrive path runs only once MiDriveCheckTask
   * allows it and carries target ids only. Other actions are ignored.
   */
  public final void applyRepeatAction(MediaItem currentItem, boolean animated) {
    RepeatAction repeat = repeatAction;
    if (repeat == null) {
      return;
    }
    RepeatRequest request = repeat.request;
    long[] targetIds = CommonUtils.toLongArray(request.getTargetIds());
    long[] extraIds = CommonUtils.toLongArray(request.getExtraIds());
    switch (request.getAction()) {
      case addToCollection: {
        long mediaItemId = getMediaItemId(currentItem);
        AddToCollectionRequest collectionRequest = new AddToCollectionRequest()
            .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
            .setAnimated(animated);
        collectionRequest.setTargetIds(targetIds);
        collectionRequest.setExtraIds(extraIds);
        if (!currentItem.isInCloud()) {
          collectionRequest.setLocalItemId(mediaItemId);
        } else {
          collectionRequest.setCloudItemId(mediaItemId);
        }
        if (collectionRequest.isComplete()) {
          collectionRequest.submit(getChildFragmentManager());
          break;
        }
        collectionRequest.startPicker(getActivity());
        break;
      }
      case addToMiDrive:
        new MiDriveCheckTask(getChildFragmentManager()) {
          @Override
          public void onAllowed() {
            long mediaItemId = getMediaItemId(currentItem);
            AddToMiDriveRequest miDriveRequest = new AddToMiDriveRequest()
                .setSource(animated ? Screen.dragAndDrop() : Screen.viewer())
                .setAnimated(animated);
            miDriveRequest.setTargetIds(targetIds);
            if (!currentItem.isInCloud()) {
              miDriveRequest.setLocalItemId(mediaItemId);
            } else {
              miDriveRequest.setCloudItemId(mediaItemId);
            }
            if (miDriveRequest.isComplete()) {
              miDriveRequest.submit(MediaPagerFragment.this.getChildFragmentManager());
            } else {
              miDriveRequest.startPicker(MediaPagerFragment.this.getActivity());
            }
          }
        }.run();
        break;
      default:
        break;
    }
  }

  /**
   * Missing write permission triggers a request for both storage permissions, and
   * onRequestPermissionsResult calls back in once all are granted. Items that are neither content
   * URIs nor local open the download dialog with type 1, which onDownloadResult later turns into
   * openImageEditor.
   */
  public final void onEditPhoto() {
    MediaItem item = getCurrentItem();
    if (item != null && item.getType() != 7) {
      if (!ContextUtils.hasPermission(requireContext(),
          "android.permission.WRITE_EXTERNAL_STORAGE")) {
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_TO_ASK_PERMISSION_FOR_EDIT_PHOTO);
        return;
      }
      if (!item.isContentUri() && !item.isLocalOnly()) {
        DownloadDialog.show(requireFragmentManager(), item.getQueryId(), 1);
      } else {
        openImageEditor();
      }
    }
  }

  /**
   * Needs inflateDragAndDrop to have run, since it uses the controller and finish animation; it
   * ends the drag, re-lays out every page's tile image and resets the finish animation.
   */
  public void setDragAndDropLayout(boolean enabled) {
    setDragActive(false);
    dragAndDropController.finish(enabled);
    for (int i = 0; i < viewPager.getChildCount(); i++) {
      View tileImageView = viewPager.getChildAt(i).findViewById(R.id.tile_image);
      if (tileImageView != null) {
        tileImageView.requestLayout();
      }
    }
    dropFinishAnimation.reset();
    dropFinishAnimation.requestLayout();
  }

  /**
   * Toggles against the item's current mark, so the same handler both adds and removes the
   * favorite; the request starts only when GuardedAction allows it.
   */
  public void onFavoriteClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      if (SessionManager.getInstance().isBlocked()) {
        BlockedAccountDialog.show(getFragmentManager());
        return;
      }
      final MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      new GuardedAction(getChildFragmentManager()) {
        @Override
        public void onAllowed() {
          requestSync(getMediaItemId(item), !item.isMarked());
        }
      }.run();
    }
  }

  /**
   * An expanded layout is un-collapsed before the metadata panel toggles.
   */
  public void onInfoClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      if (isLayoutExpanded()) {
        setLayoutHidden(false);
      }
      getMediaViewer().toggleMetadata();
    }
  }

  @Override
  public boolean onActionClick(View view) {
    if (!isActive()) {
      return false;
    }
    ViewDismisser dialog = ActionsDialog.find(getChildFragmentManager());
    if (!isFullscreenMode() && !isDragActive()) {
      MediaItem item = getCurrentItem();
      if (item == null) {
        return false;
      }
      FolderInfo folder = getCurrentMediaInfo();
      switch (view.getId()) {
        case R.id.action_add_comment:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          dialog.animateOut(view, this::onCommentClick);
          break;
        case R.id.action_add_to_collection:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          new GuardedAction(getChildFragmentManager()) {
            @Override
            public void onDenied() {
              dialog.dismiss();
              MediaPagerFragment.this.hideActions();
            }

            @Override
            public void onAllowed() {
              dialog.animateOut(view, () -> addToCollection(item, false));
            }
          }.run();
          break;
        case R.id.action_add_to_live_wallpaper:
          dialog.animateOut(view, this::addToLiveWallpaper);
          break;
        case R.id.action_add_to_midrive:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          new GuardedAction(getChildFragmentManager()) {
            @Override
            public void onDenied() {
              dialog.dismiss();
              MediaPagerFragment.this.hideActions();
            }

            @Override
            public void onAllowed() {
              dialog.animateOut(view, () -> addToMiDrive(item, false));
            }
          }.run();
          break;
        case R.id.action_delete:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          dialog.animateOut(view, () -> confirmDelete(item));
          break;
        case R.id.action_edit_photo:
          dialog.animateOut(view, this::onEditPhoto);
          break;
        case R.id.action_edit_text:
          dialog.animateOut(view, () -> editText(item, folder));
          break;
        case R.id.action_export:
          dialog.animateOut(view, this::onExportClick);
          break;
        case R.id.action_favorite_add:
        case R.id.action_favorite_remove:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          dialog.animateOut(view, this::onFavoriteClick);
          break;
        case R.id.action_info:
          dialog.animateOut(view, this::onInfoClick);
          break;
        case R.id.action_keep:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          dialog.animateOut(view, () -> performKeep(item));
          break;
        case R.id.action_manage_tags:
          dialog.animateOut(view, () -> manageTags());
          break;
        case R.id.action_protect:
          // The check task itself is the animation's completion callback, so the MiDrive check and
          // the blocked-account check run only after the dialog has animated out.
          dialog.animateOut(view, new MiDriveCheckTask(getChildFragmentManager()) {
            @Override
            public void onAllowed() {
              if (SessionManager.getInstance().isBlocked()) {
                BlockedAccountDialog.show(MediaPagerFragment.this.getFragmentManager());
                return;
              }
              ProtectDialog.show(MediaPagerFragment.this.getChildFragmentManager(),
                  new ProtectMediaItemsParams.Builder().addMediaItemId(item.getQueryId()).build());
            }
          });
          break;
        case R.id.action_remove_from_collection:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          dialog.animateOut(view, () -> removeFromCollection(folder, item));
          break;
        case R.id.action_remove_from_midrive:
          if (SessionManager.getInstance().isBlocked()) {
            dialog.dismiss();
            hideActions();
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          // An expanded layout is collapsed before the removal dialog appears.
          if (isLayoutExpanded()) {
            setLayoutHidden(true);
          }
          dialog.animateOut(view, () -> removeFromMiDrive(folder, item));
          break;
        case R.id.action_remove_text_card:
          // Dismissed at once without animation; the flag tells the dialog whether the item has a
          // query id.
          dialog.dismiss();
          RemoveTextCardDialog.show(getChildFragmentManager(),
              new RemoveTextCardParams().setItemId(item.getId()).build(),
              item.getQueryId() != null);
          break;
        case R.id.action_save_files:
          dialog.animateOut(view, () -> saveFiles(item));
          break;
        case R.id.action_set_as:
          dialog.animateOut(view, this::onSetAs);
          break;
        case R.id.action_trim_video:
          dialog.animateOut(view, this::onTrimClick);
          break;
        case R.id.action_unprotect:
          dialog.animateOut(view, () -> unprotect(item));
          break;
        default:
          break;
      }
      return true;
    }
    return false;
  }

  /**
   * Requires a non-null item. The order of the addAction calls is the order in the dialog.
   * Example, phone: an unprotected cloud photo in an owned type-6 list that is not a text card,
   * with premium state and variant 1, gets add to collection, MiDrive if enabled, wallpaper if
   * available, set as, share, save if allowed, edit if editable, info, tags, protect and remove
   * from collection.
   */
  public ActionsDescriptor buildActionsDescriptor(MediaItem currentItem, FolderInfo folder) {
    boolean isAlbum = getMediaList() != null && getMediaList().getType() == 5;
    boolean isCollection = getMediaList() != null && getMediaList().getType() == 6;
    // Restricted covers list type 13 and the canShowEdit case and removes most editing actions
    // below.
    boolean restricted = getMediaList() != null && getMediaList().getType() == 13
        || canShowEdit(folder);
    boolean ownedCollection = isCollection && folder != null && folder.isOwner();
    boolean isLocked = getMediaList() != null && getMediaList().getViewMode() == 1;
    boolean isSingle = getMediaList() != null && getMediaList().getViewMode() == 0;
    boolean canRemove = ownedCollection || isLocked || isSingle;
    boolean isCloudItem = currentItem.isInCloud();
    boolean tablet = CommonUtils.isTablet(getResources());
    boolean isPhoto = currentItem.getMediaType() == MediaItemsLoader.MEDIA_TYPE_IMAGE;
    boolean showLiveWallpaper = isPhoto && LiveWallpaperSupport.isAvailable(getContext());
    boolean showMiDrive = ((MiDriveFeature) FeatureRegistry.getMiDriveFeature()).isEnabled();
    boolean isProtected = currentItem.isProtected();
    // A text card counts as one only where removal is allowed (owned collection, or view mode 0 or
    // 1); other text cards get the normal actions.
    boolean isTextCard = currentItem.isTextCard() && canRemove;
    boolean canSaveFile = currentItem.canSaveFile() && !currentItem.isLocalOnly();
    boolean isVariantZero = getAnalytics().experiments().getVariant() == 0;
    ActionsDescriptor descriptor = new ActionsDescriptor(3, tablet);
    if (tablet) {
      descriptor.setColumnCount(2);
      descriptor.setStyle(0);
    } else {
      descriptor.setColumnCount(1);
      descriptor.setStyle(1);
    }
    if (isAlbum && !isCloudItem && !restricted) {
      descriptor.addAction(R.layout.act_keep);
    }
    if (!restricted && !isProtected) {
      descriptor.addAction(R.layout.act_add_to_collection);
    }
    if (showMiDrive && !restricted && !isProtected) {
      descriptor.addAction(R.layout.act_add_to_midrive);
    }
    if (showLiveWallpaper && !restricted && !isProtected) {
      descriptor.addAction(R.layout.act_add_to_live_wallpaper);
    }
    if (isAlbum && !restricted) {
      descriptor.addAction(R.layout.act_add_comment);
    }
    if (isPhoto && !isProtected) {
      descriptor.addAction(R.layout.act_set_as);
    }
    if (!isProtected && !isTextCard) {
      descriptor.addAction(R.layout.act_share_short);
    }
    if (!isProtected && !isTextCard && !restricted && canSaveFile) {
      descriptor.addAction(R.layout.act_save_file);
    }
    if (isEditableImage() && !isProtected) {
      descriptor.addAction(R.layout.act_edit_photo);
    }
    if (!isTextCard) {
      descriptor.addAction(R.layout.act_info);
    }
    if (!restricted && session.getState().isPremium() && isCloudItem && !isProtected) {
      descriptor.addAction(R.layout.act_manage_tags);
    }
    if (!tablet && !restricted && isCloudItem && !isProtected && !isVariantZero) {
      descriptor.addAction(R.layout.act_protect);
    }
    if (!tablet && !restricted && isCloudItem && isProtected) {
      descriptor.addAction(R.layout.act_unprotect);
    }
    if (isTextCard) {
      descriptor.addAction(R.layout.act_edit_text);
      descriptor.addAction(R.layout.act_remove_text_card);
    }
    if (!restricted && !isProtected) {
      if (isAlbum) {
        if (isCloudItem || canRemove) {
          descriptor.addAction(R.layout.act_remove_from_midrive);
        }
      } else if (isCollection) {
        descriptor.addAction(R.layout.act_remove_from_collection);
      }
    }
    if (isTrimmable() && !isProtected) {
      descriptor.addAction(R.layout.act_trim_video);
    }
    return descriptor;
  }

  /**
   * Guarded like the other handlers; the keep itself is in performKeep.
   */
  public final void onKeepClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      performKeep(item);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The retained drawable seeds the default background so the first frame has one, PagerEvents
    // registration is undone in onFragmentStateChanged, and viewer flag bit 0x2000 starts a
    // slideshow unless a restored one is already running.
    super.onActivityCreated(savedInstanceState);
    defaultBackground = getMediaViewer().getRetainedDrawable();
    // A recreated pager resumes before the activity hands it the bar; it takes the bar here.
    configureActionBar(getMediaViewer().getNavigationBtn());
    PagerEvents.register(this);
    pagerAdapter.setZteRefocusEnabled(ZteRefocus.isSupported(getContext()));
    pagerAdapter.setMtkRefocusEnabled(MtkRefocus.isSupported(getContext()));
    if ((getMediaViewer().getFlags() & 0x2000) != 0 && !isSlideshowRunning()) {
      toggleSlideshow(false);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    String path;
    if (requestCode == REQUEST_FOR_EDIT_PHOTO && resultCode == Activity.RESULT_OK
        && intent != null) {
      path = intent.getStringExtra("extraOutputPath");
    } else if (requestCode == REQUEST_FOR_TRIM_VIDEO && resultCode == Activity.RESULT_OK
        && intent != null) {
      path = intent.getStringExtra("extraOutputPath");
    } else {
      path = null;
    }
    if (path != null) {
      SavedMediaHelper.waitForItem(this, path, this::onRefocusResult);
    }
    handleActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onClick(View view) {
    // Taps count only while active and visible to the user.
    if (isActive() && getUserVisibleHint()) {
      MediaItem item = getCurrentItem();
      int mediaKind = item != null ? item.getMediaType() : 0;
      int subtype = item != null ? item.getSubtype() : 0;
      // Kind 1, subtype 1 items of the app's tables open in the external viewer when it is
      // available; every other tap toggles fullscreen.
      if (ExternalViewer.isAvailable(getContext()) && mediaKind == MediaItemsLoader.MEDIA_TYPE_IMAGE
          && subtype == 1 && item.getQueryId() != null) {
        startActivity(ExternalViewer.createIntent(MediaUris.getItemUri(item.getQueryId().longValue()))
            .setComponent(ExternalViewer.getComponent(getContext())));
      } else {
        setFullscreen(!fullscreen);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pendingState.restore(savedInstanceState);
    itemStateStore = ItemStateStore.create();
    fullscreenBackground = ContextCompat.getDrawable(getContext(), R.color.black);
    dragController = new DragController(getActivity());
    itemId = getLongArg(keyItemId, ITEM_ID_NULL);
    cameraPreview = getBooleanArg(keyIsCameraPreview, false);
    if (savedInstanceState != null) {
      itemId = savedInstanceState.getLong(keyItemId);
      pagerInitialized = savedInstanceState.getBoolean(keyPagerInitialized);
      fullscreen = savedInstanceState.getBoolean(keyFullscreenMode);
      slideshowRunning = savedInstanceState.getBoolean(keyInSlideshow);
      lastSlideshowTime = savedInstanceState.getLong(keyLastSlideshowTime, 0L);
      // A restored delay can be negative when more than 5000 ms had passed since the last step;
      // Handler treats a negative delay as 0, so onResume advances at once.
      remainingSlideshowTime = savedInstanceState.getLong(keyRemainingSlideshowTime, 0L);
      lastRefreshedId = savedInstanceState.getLong(keyLastRefreshedId, ITEM_ID_NULL);
      // Read only when present, so a pager without a pending id keeps null rather than a 0
      // default.
      if (savedInstanceState.containsKey(keyOpenMediaItem)) {
        pendingOpenItemId = savedInstanceState.getLong(keyOpenMediaItem);
      }
    }
    MediaViewerActivity mediaViewer = getMediaViewer();
    actionsController = new ActionsController(mediaViewer);
    actionBarController = new ActionBarController(mediaViewer);
    int flags = mediaViewer.getFlags();
    // The comment list exists only on devices that are not low-RAM and only with viewer flag bit
    // 0x20, which is why comment-panel paths check it for null.
    if (!CommonUtils.isLowRamDevice(getContext()) && (flags & 0x20) != 0) {
      showCommentList();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.a_photo_pager, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (pagerScroll != null) {
      pagerScroll.release();
    }
    if (carouselScroll != null) {
      carouselScroll.release();
    }
    if (viewPager != null) {
      for (int i = 0; i < viewPager.getChildCount(); i++) {
        ((MediaPagerAdapter.PageViews) viewPager.getChildAt(i).getTag()).imageView.recycle(true);
      }
    }
  }

  @Subscribe
  public void onDownloadConfirmed(DownloadResult result) {
    MediaItem item = getCurrentItem();
    if (item != null) {
      DownloadHelper.checkDownloaded(this, item.getQueryId(),
          downloaded -> onDownloadResult(result, item, downloaded));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_TO_ASK_PERMISSION_FOR_EDIT_PHOTO) {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          return;
        }
      }
      onEditPhoto();
    } else if (requestCode == REQUEST_TO_ASK_PERMISSION_FOR_TRIM_VIDEO) {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          return;
        }
      }
      onTrimClick();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    updateMediaData();
    if (isSlideshowRunning() && remainingSlideshowTime != Long.MIN_VALUE) {
      slideshowAction.setChecked(true);
      getHandler().removeCallbacks(slideshowRunnable);
      getHandler().postDelayed(slideshowRunnable, remainingSlideshowTime);
      setFullscreen(true);
    }
    EventBus.getDefault().register(this);
  }

  @Subscribe
  public void onSaveFileAborted(SaveFilesDialog.AbortedEvent event) {
    DownloadHelper.dismiss(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(keyItemId, itemId);
    if (lastRefreshedId != ITEM_ID_NULL) {
      outState.putLong(keyLastRefreshedId, lastRefreshedId);
    }
    outState.putBoolean(keyPagerInitialized, pagerInitialized);
    outState.putBoolean(keyInSlideshow, isSlideshowRunning());
    outState.putLong(keyLastSlideshowTime, lastSlideshowTime);
    remainingSlideshowTime = 5000L - (System.currentTimeMillis() - lastSlideshowTime);
    outState.putLong(keyRemainingSlideshowTime, remainingSlideshowTime);
    if (fullscreen) {
      outState.putBoolean(keyFullscreenMode, true);
      MediaImageView imageView = pagerAdapter.getImageView(viewPager, itemId);
      if (imageView != null && !imageView.isPlaceholder()) {
        outState.putFloat(keyImageScale, imageView.getScale());
        outState.putFloat(keyImageFocusX, imageView.toSourceX(imageView.getWidth() / 2));
        outState.putFloat(keyImageFocusY, imageView.toSourceY(imageView.getHeight() / 2));
      }
    }
    MediaItemView itemView = pagerAdapter.getItemView(viewPager, itemId);
    if (itemView != null) {
      outState.putFloat(keyTextCardAlpha, itemView.getViewState().alpha);
      outState.putFloat(keyTextCardScale, itemView.getViewState().scale);
    }
    if (pendingOpenItemId != null) {
      outState.putLong(keyOpenMediaItem, pendingOpenItemId);
    }
    pendingState.save(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    getHandler().removeCallbacks(slideshowRunnable);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    layout = view.findViewById(R.id.photo_pager_layout);
    viewPager = view.findViewById(R.id.media_pager_view_pager);
    stackNotification = view.findViewById(R.id.photo_pager_stack_notification);
    carousel = view.findViewById(R.id.photo_pager_carousel);
    bottomPanel = view.findViewById(R.id.media_view_phone_bar);
    dragStub = view.findViewById(R.id.media_pager_drag_and_drop_stub);
    actionBarShadow = view.findViewById(R.id.photo_pager_action_bar_shadow);

    favoriteButton = bottomPanel.findViewById(R.id.media_view_phone_bar_favorite);
    unfavoriteButton = bottomPanel.findViewById(R.id.media_view_phone_bar_unfavorite);
    shareButton = bottomPanel.findViewById(R.id.media_view_phone_bar_share);
    keepButton = bottomPanel.findViewById(R.id.media_view_phone_bar_keep);
    editButton = bottomPanel.findViewById(R.id.media_view_phone_bar_edit);
    infoButton = bottomPanel.findViewById(R.id.media_view_phone_bar_info);
    deleteButton = bottomPanel.findViewById(R.id.media_view_phone_bar_delete);
    commentsButton = bottomPanel.findViewById(R.id.media_view_phone_bar_comments);

    favoriteButton.setOnClickListener(this::onFavoriteButton);
    unfavoriteButton.setOnClickListener(this::onUnfavoriteButton);
    shareButton.setOnClickListener(this::onShareButton);
    keepButton.setOnClickListener(this::onKeepButton);
    editButton.setOnClickListener(this::onEditButton);
    infoButton.setOnClickListener(this::onInfoButton);
    deleteButton.setOnClickListener(this::onDeleteButton);
    commentsButton.setOnClickListener(this::onCommentsButton);

    if (savedInstanceState != null && fullscreen) {
      float imageScale = savedInstanceState.getFloat(keyImageScale, Float.NaN);
      float imageFocusX = savedInstanceState.getFloat(keyImageFocusX);
      float imageFocusY = savedInstanceState.getFloat(keyImageFocusY);
      if (!Float.isNaN(imageScale)) {
        pagerAdapter.restoreImageState(itemId, imageScale, imageFocusX, imageFocusY);
      }
    }

    if (savedInstanceState != null) {
      // Missing text-card values default to full opacity and a scale of 1.
      float textCardAlpha = savedInstanceState.getFloat(keyTextCardAlpha, 1.0F);
      float textCardScale = savedInstanceState.getFloat(keyTextCardScale, 1.0F);
      pagerAdapter.restoreTextCardState(itemId, textCardAlpha, textCardScale);
    }

    setupViewPager();
    setupCarousel();

    pagerScroll = ScrollTracker.forPager(viewPager, pagerAdapter);
    if (carousel != null) {
      carouselScroll = ScrollTracker.forList(carousel);
      carousel.setEndOffset(CommonUtils.dpToPx(view.getResources(), 300.0F), false);
    }
  }

  /**
   * Builds the title from the list entry for the item's parent id, or returns null when the list,
   * item or entry is missing.
   */
  public String getTitleFor(MediaItem item) {
    MediaViewerData mediaList = getMediaList();
    if (mediaList == null) {
      return null;
    }
    if (item == null) {
      return null;
    }
    MediaViewerItem entry = mediaList.getEntry(item.getParentId());
    if (entry == null) {
      return null;
    }
    return getTitleForItem(entry, mediaList);
  }

  /**
   * A type-5 list gets the album dialog builder; the dialog is full width when no slideshow is
   * possible and is tagged so that onActionClick can find it.
   */
  public void showActionsDialog() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      (getMediaList() != null && getMediaList().getType() == 5
          ? AlbumActionsDialog.newBuilder() : ActionsDialog.builder())
          .setDescriptor(buildActionsDescriptor(item, getCurrentMediaInfo()))
          .setFullWidth(!canStartSlideshow()).setShowHeader(false).build()
          .show(getChildFragmentManager(), "ActionsDialog");
    }
  }

  /**
   * Videos of type 6 play from their content URI; other videos play from the item URI with the
   * share key, which is null outside shared links. Subtype 4 images open the MPO viewer by URI or
   * id, and every other item does nothing.
   */
  public void playOrViewMedia(MediaItem mediaItem) {
    if (mediaItem != null && isActive()) {
      if (mediaItem.getMediaType() == MediaItemsLoader.MEDIA_TYPE_VIDEO) {
        String shareKey = isSharedActivity() ? getSharingKey() : null;
        if (mediaItem.getType() == 6) {
          startActivity(VideoPlayerActivity.createIntent(getContext(), mediaItem.getContentUri(),
              null));
        } else {
          startActivity(VideoPlayerActivity.createIntent(getContext(),
              MediaUris.getItemUri(getMediaItemId(mediaItem)), null).putExtra("shareKey", shareKey));
        }
      } else if (mediaItem.getSubtype() == 4) {
        Intent intent = new Intent(getContext(), MpoViewerActivity.class);
        if (mediaItem.isContentUri()) {
          intent.putExtra("EXTRA_URI", mediaItem.getContentUri().toString());
        } else {
          intent.putExtra("EXTRA_MEDIA_ITEM_ID", getMediaItemId(mediaItem));
        }
        getContext().startActivity(intent);
      }
    }
  }

  @Override
  public void onCarouselPending(RepeatAction repeatAction) {
    this.repeatAction = repeatAction;
    updateCollectionTarget();
    invalidateViews();
  }

  /**
   * Folder of the current page's group, or null when there is no page.
   */
  public final FolderInfo getCurrentMediaInfo() {
    MediaViewerItem currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
    return currentPage != null ? currentPage.getGroup().getFolder() : null;
  }

  /**
   * The ZTE path reads the file path synchronously; the MTK path reads the MediaStore id and image
   * columns on an IO thread, then starts the activity with a read grant on the main thread and
   * logs any error.
   */
  public void onRefocus() {
    MediaItem item = getCurrentItem();
    if (isActive() && item != null) {
      if (RefocusTypes.isZte(item.getSubtype())) {
        Uri uri = MediaUris.getContentUri(item.getQueryId());
        Intent intent =
            ZteRefocus.createIntent(new ContentQuery(getContext(), uri).getString(MediaItemFields.PATH));
        Logger.info(TAG, "launch ZTE refocus: mediaItemId=%s %s extras=%s", item.getQueryId(),
            intent, Logger.bundleToString(intent.getExtras()));
        startActivity(intent);
      } else if (RefocusTypes.isMtk(item.getSubtype())) {
        Activity activity = getActivity();
        Uri uri = MediaUris.getContentUri(item.getQueryId());
        new ContentQuery(activity, uri).selectColumn(MediaItemFields.MEDIA_STORE_ID)
            .mapFirst(cursor -> cursor.getLong(0)).flatMap(id -> {
              Uri imageUri =
                  ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
              return new ContentQuery(activity, imageUri)
                  .selectColumns("width", "height", "title", "_data", "orientation").mapFirst(cursor -> {
                    Intent intent = MtkRefocus.createIntent(imageUri, cursor.getInt(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Logger.info(TAG, "launch MTK refocus: mediaItemId=%s %s extras=%s",
                        item.getQueryId(), intent, Logger.bundleToString(intent.getExtras()));
                    return intent;
                  });
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(activity::startActivity, e -> Logger.error(TAG, "onRefocusClick:MTK", e));
      }
    }
  }

  /**
   * Null when the adapter has no page at the pager's position.
   */
  public final MediaItem getCurrentItem() {
    MediaViewerItem currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
    return currentPage != null ? currentPage.getMediaItem() : null;
  }

  /**
   * With a sharable URI the set-as dialog opens at once; otherwise it posts a type 2 download
   * result and shows the download, the type that onDownloadResult maps to showVideoDetails.
   */
  public void onSetAs() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      MediaItem item = getCurrentItem();
      if (item == null) {
        return;
      }
      Uri uri = getSharableUri(item);
      if (uri != null) {
        showDetails(uri, item);
      } else {
        EventBus.getDefault().post(new DownloadResult(2));
        SaveFilesHelper.showDownload(getFragmentManager(), true, item.getQueryId());
      }
    }
  }

  /**
   * Null before the fragment is attached.
   */
  public final MediaViewerData getMediaList() {
    if (getActivity() == null) {
      return null;
    }
    return getMediaViewer().getMediaItemsData();
  }

  public final void onExportClick() {
    if (isActive() && !isFullscreenMode() && !isDragActive()) {
      share(false);
    }
  }

  /**
   * Mirrors onEditPhoto: asks for storage permission first, then downloads with type 3 before
   * trimming, or trims local and content-URI items directly.
   */
  public final void onTrimClick() {
    MediaItem item = getCurrentItem();
    if (item != null && item.getType() != 7) {
      if (!ContextUtils.hasPermission(requireContext(),
          "android.permission.WRITE_EXTERNAL_STORAGE")) {
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_TO_ASK_PERMISSION_FOR_TRIM_VIDEO);
        return;
      }
      if (!item.isContentUri() && !item.isLocalOnly()) {
        DownloadDialog.show(requireFragmentManager(), item.getQueryId(), 3);
      } else {
        trimVideo();
      }
    }
  }

  public void hideActions() {
    actionsController.hide();
  }

  /**
   * Examples on API 21 and later: hide without dragging gives HIDE_NAVIGATION, IMMERSIVE and
   * FULLSCREEN; while dragging, IMMERSIVE is left out; below API 21 only FULLSCREEN is set; no
   * hide gives 0. The dragging parameter shadows the field.
   */
  public final int getSystemUiFlags(boolean hide, boolean dragging) {
    int result = 0;
    if (hide) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        result = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (!dragging) {
          result = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
      }
      return result | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    return 0;
  }

  /**
   * Same toggle as onFavoriteClick, which removes the mark when the item is marked.
   */
  public void onFavoriteRemove() {
    onFavoriteClick();
  }

  /**
   * Drag bounds cover the whole pager.
   */
  public DragRect getDragRect() {
    return new DragRect(viewPager.getWidth(), viewPager.getHeight(), 0.0F, true);
  }

  /**
   * Viewer flag bit 0x10 passes the MiDrive id and bit 8 marks the edit as shared; the request
   * code lets onActivityResult pick up the output path.
   */
  public final void openImageEditor() {
    ImageEditingActivity.Builder builder = new ImageEditingActivity.Builder(getCurrentItem());
    int flags = getMediaViewer().getFlags();
    if ((flags & 0x10) != 0) {
      builder.setMiDriveId(getMediaViewer().getMiDriveId());
    }
    if ((flags & 8) != 0) {
      builder.setShared(true);
    }
    builder.start(getActivity(), REQUEST_FOR_EDIT_PHOTO);
  }

  /**
   * Does nothing without commentList, which onCreate creates only on devices that are not low-RAM
   * and only with bit 0x20 set in the viewer flags.
   */
  public void setFullscreenAnimated(boolean animated) {
    if (commentList == null) {
      return;
    }
    MediaItem item = getCurrentItem();
    int mediaKind = item != null ? item.getMediaType() : 0;
    // Logs a comments-panel view with the current media kind, toggles the panel against its open
    // state, and dismisses the comments tip.
    MediaViewEvents.getInstance().event(Screen.commentsPanel()).setMediaKind(mediaKind).send();
    layout.toggleComments(animated, commentList.isPanelOpen());
    Tips.from(getContext()).commentsTip().dismiss();
  }

  @Override
  public void onSlideshowStopped() {
    if (!isActive()) {
      return;
    }
    final PendingAction pendingAction = this.pendingAction;
    final MediaItem item = getCurrentItem();
    final FolderInfo folderInfo = getCurrentMediaInfo();
    if (pendingAction != null && item != null && isResumed()) {
      this.pendingAction = null;
      switch (pendingAction) {
        case repeat:
          applyRepeatAction(item, true);
          break;
        case keep:
          if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          performKeep(item);
          break;
        case addToCollection:
          new GuardedAction(getChildFragmentManager()) {
            @Override
            public void onAllowed() {
              if (SessionManager.getInstance().isBlocked()) {
                BlockedAccountDialog.show(MediaPagerFragment.this.getFragmentManager());
                return;
              }
              addToCollection(item, true);
            }
          }.run();
          break;
        case addToMiDrive:
          new MiDriveCheckTask(getChildFragmentManager()) {
            @Override
            public void onAllowed() {
              if (SessionManager.getInstance().isBlocked()) {
                BlockedAccountDialog.show(MediaPagerFragment.this.getFragmentManager());
                return;
              }
              addToMiDrive(item, true);
            }
          }.run();
          break;
        case share:
          // Sharing is skipped while the fragment is leaving.
          if (isLeaving()) {
            break;
          }
          share(true);
          break;
        case removeFromCollection:
          if (folderInfo == null) {
            break;
          }
          if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          showRemoveFromCollectionDialog(item, folderInfo.getName(), true);
          break;
        case removeFromMiDrive:
          if (folderInfo == null) {
            break;
          }
          if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          showRemoveFromMiDriveDialog(item, folderInfo.getName(), true);
          break;
        case delete:
          if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            break;
          }
          showDeleteConfirm(item, true);
          break;
        case addToLiveWallpapers:
          showLiveWallpaperSet(item);
          break;
        default:
          break;
      }
      // make sure to clear drag & drop overlay
      setDragAndDropLayout(false);
    }
  }

  /**
   * The URI may be null when the caller is showVideoDetails.
   */
  public final void showDetails(Uri uri, MediaItem mediaItem) {
    SetAsDialog.show(requireFragmentManager(), uri, mediaItem);
  }

  /**
   * Casts the host activity; returns null before attach, and otherwise needs the host to be a
   * MediaViewerActivity.
   */
  public final MediaViewerActivity getMediaViewer() {
    return (MediaViewerActivity) getActivity();
  }

  /**
   * Derives the URI again from getSharableUri, which returns null for items that are neither local
   * nor downloaded.
   */
  public final void showVideoDetails(MediaItem mediaItem) {
    showDetails(getSharableUri(mediaItem), mediaItem);
  }

  /**
   * EventBus event telling onDownloadResult what to do once the download is confirmed: 1 edits, 2
   * shows set-as details, 3 trims.
   */
  public static final class DownloadResult {
    public int type;

    public DownloadResult(int type) {
      this.type = type;
    }

    public int getType() {
      return type;
    }
  }

  /**
   * Holds the item id, owned flag and pending flag in one Bundle, saved and restored under
   * "pending_state"; a missing id reads as Long.MIN_VALUE.
   */
  public static class PendingState {
    public Bundle state = new Bundle();

    public PendingState() {}

    public void clear() {
      state.clear();
    }

    public long getItemId() {
      return state.getLong("item_id", Long.MIN_VALUE);
    }

    public boolean isOwned() {
      return state.getBoolean("owned", false);
    }

    public boolean isPending() {
      return state.getBoolean("pending", false);
    }

    public void restore(Bundle args) {
      Bundle saved = args != null ? args.getBundle("pending_state") : null;
      // A null argument or a missing key gives an empty Bundle, so state is never null.
      state = saved == null ? new Bundle() : saved;
    }

    public void save(Bundle args) {
      args.putBundle("pending_state", state);
    }
  }

  /**
   * Drop-target views looked up once from the inflated drag layout; updateButtonVisibility and
   * updateCollectionTarget set their visibility and content.
   */
  public static class DropTargets {
    public DragAndDropTarget addToFamilyDriveTarget;
    public DragAndDropTarget liveWallpaperTarget;
    public DragAndDropTarget repeatTarget;
    public DragAndDropTarget removeFromCollectionTarget;
    public DragAndDropTarget removeFromMiDriveTarget;
    public DragAndDropTarget deleteTarget;
    public DragAndDropTarget keepTarget;

    public DropTargets(View view) {
      addToFamilyDriveTarget = view.findViewById(R.id.add_to_family_drive_drop_action);
      liveWallpaperTarget = view.findViewById(R.id.add_to_live_wallpaper_drop_action);
      repeatTarget = view.findViewById(R.id.repeat_drop_action);
      removeFromCollectionTarget = view.findViewById(R.id.remove_from_collection_drop_action);
      removeFromMiDriveTarget = view.findViewById(R.id.remove_from_mi_drive_drop_action);
      deleteTarget = view.findViewById(R.id.delete_drop_action);
      keepTarget = view.findViewById(R.id.keep_drop_action);
    }
  }
}
