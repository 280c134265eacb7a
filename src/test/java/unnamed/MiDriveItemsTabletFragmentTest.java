/*
 * Robolectric tests for the tablet (sw600dp) drive items screen: its side drawer pages, chat
 * badge, item taps and drags, the arrange dialog, the arrange tip, added pages and the deleted
 * placeholder. start(items) builds a fresh drive, activity and root screen, then opens the drive.
 * @Before calls it with two items, and one test calls it again with 51. The helpers come from
 * MiDriveItemsFragmentTest by static import. Analytics events are checked through ShadowLog
 * entries under the "Analytics" tag.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MiDriveItemsFragmentTest.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class MiDriveItemsTabletFragmentTest {

    long drive;
    SidebarActivity a;
    MiDriveItemsTabletFragment f;

    /**
     * Rebuilds drive, activity and fragment each time, so a test can restart with a different item
     * count; drive() clears the server's drives first.
     */
    void start(int items) {
        drive = drive(items);
        new MiDrivePreferences(RuntimeEnvironment.getApplication()).setIntroShown();
        a = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        a.contentFragment.navigateRoot("root", SettingsNavigator.INSTANCE.rootScreen());
        f = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
    }

    @Before
    public void openDrive() {
        start(2);
    }

    /**
     * Drains the looper after the click so drawer page changes posted by the tap have run before
     * the assertions.
     */
    void click(int id) {
        f.requireView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void theDrawerButtonsOpenTheirPagesAndTheActiveOneClosesIt() {
        // The drawer starts closed.
        assertFalse(f.drawerLayout.isDrawerOpened());
        assertEquals("Trip", ((TextView) f.requireView().findViewById(R.id.mi_drive_items_title)).getText().toString());
        assertEquals("2 new items", f.newItemsLabel.getText().toString());
        int[] buttons = {R.id.mi_drive_content_drawer_chat, R.id.mi_drive_content_drawer_pages, R.id.mi_drive_content_drawer_members,
                R.id.mi_drive_content_drawer_settings, R.id.mi_drive_content_drawer_edit_layout};
        Class<?>[] pages = {DrawerChatFragment.class, DrawerPagesFragment.class, DrawerMembersFragment.class,
                DrawerSettingsFragment.class, DrawerEditLayoutFragment.class};
        // Each button opens the drawer on its own page and marks itself activated. The loop ends
        // on edit_layout, which the next click taps again while it is active.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(f.drawerLayout.isDrawerVisible());
            assertTrue(f.drawerFragment.isShowing(pages[i]));
            assertTrue(f.requireView().findViewById(buttons[i]).isActivated());
        }
        // Opening the settings page logs a mi_drive_settings_opened event.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("mi_drive_settings_opened")));
        // Tapping the active button closes the drawer and restores the header alpha to 1.
        click(R.id.mi_drive_content_drawer_edit_layout);
        assertFalse(f.drawerLayout.isDrawerOpened());
        assertEquals(1f, f.headerView.getAlpha(), 0);
    }

    @Test
    public void theDrawerOpenedEmptyShowsTheChatAndFadesTheHeader() {
        message(drive, "friend");
        idle();
        // One unread message shows as "Chat 1".
        assertEquals("Chat 1", f.chatBadge.getText().toString());
        // The first tap on the drawer-state control shows the empty page.
        click(R.id.mi_drive_content_panel_drawer_state);
        assertTrue(f.drawerFragment.isShowing(DrawerEmptyFragment.class));
        click(R.id.mi_drive_content_panel_drawer_state);
        click(R.id.mi_drive_content_panel_drawer_state);
        // idleFor advances the looper clock by a second, so delayed tasks run too. After the two
        // further taps, chat is showing, the header is fully faded, unread messages are cleared
        // and the badge drops its number.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(f.drawerFragment.isShowing(DrawerChatFragment.class));
        assertEquals(0f, f.headerView.getAlpha(), 0);
        assertEquals(0, MiDrive.load(RuntimeEnvironment.getApplication(), drive).unreadMessageCount);
        assertEquals("Chat", f.chatBadge.getText().toString());
    }

    @Test
    public void itemsOpenSelectAndDrag() {
        View row = f.getListView().getChildAt(0);
        row.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // On tablet the viewer gets the item's media id as initMediaItemId, and the open button
        // asks for details with showDetails.
        assertEquals((long) f.getItems().get(0).getMediaItemId(), viewer.getLongExtra("initMediaItemId", 0));
        row.findViewById(R.id.mi_drive_item_open).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("showDetails", false));
        f.getListView().getChildAt(0).performLongClick();
        assertTrue(f.isSelectionMode());
        assertEquals(1, f.getSelection().size());
        idle();
        // Selection mode disables the drawer and dims the panel to 0.4.
        assertFalse(f.drawerLayout.isDrawerEnabled());
        assertEquals(0.4f, f.panelAlpha, 0);
        // Inserting content ends selection mode.
        f.onContentInserted(10);
        assertFalse(f.isSelectionMode());
        // In sort mode a long-press starts a drag instead of selecting.
        f.setSortMode(true);
        f.getListView().getChildAt(0).performLongClick();
        assertTrue(f.isDragging());
    }

    @Test
    public void backAndUpLeaveSelectionThenGoToTheDrives() {
        f.setSelectionMode(true);
        // Up and back each leave selection first. With nothing to leave, back navigates to the
        // drive list, which relies on the root placed by start.
        assertTrue(f.onNavigateUp());
        assertFalse(f.isSelectionMode());
        f.setSelectionMode(true);
        assertTrue(f.onBackPressed());
        assertFalse(f.isSelectionMode());
        assertTrue(f.onBackPressed());
        idle();
        assertTrue(a.contentFragment.getCurrentFragment() instanceof MiDriveListFragment);
    }

    @Test
    public void arrangingPreviewsTheModeAndShowsItsProgress() {
        // The pages drawer's arrange button opens ArrangeContentDialog under its tag. Picking list
        // position 2 previews arrange mode 2 and disables the drawer during the preview.
        click(R.id.mi_drive_content_drawer_pages);
        f.drawerFragment.getCurrentFragment().requireView().findViewById(R.id.mi_drive_pages_arrange).performClick();
        idle();
        ArrangeContentDialog dialog = (ArrangeContentDialog) f.getChildFragmentManager()
                .findFragmentByTag("com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG");
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
        alert.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(2, f.getArrangeMode());
        assertTrue(f.hasArrangePreview());
        assertFalse(f.drawerLayout.isDrawerEnabled());
        // Records the second item's id. After confirming, that item leads the list, the drive
        // stores mode 2, a kind=copy event is logged and no activity indicator is left.
        long last = f.getItems().get(1).id;
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("kind=copy")));
        assertNull(f.getChildFragmentManager().findFragmentByTag(ActivityIndicatorDialog.TAG));
        assertEquals(2, f.getMiDrive().arrangeMode);
        assertEquals(last, f.getItems().get(0).id);
    }

    @Test
    public void theArrangeTipShowsOverFiftyItemsAndItsAnswerTurnsItOff() {
        // With two items showTips shows no tip. Restarting with 51 items shows the arrange tip
        // anchored on pagesButton.
        f.showTips();
        assertFalse(f.hasTipShown());
        start(51);
        idle();
        TipDialog tip = (TipDialog) f.getChildFragmentManager().findFragmentByTag("com.brirotix.midrive.items.TIP_ARRANGE_CONTENT_TAG");
        assertSame(f.pagesButton, tip.anchor);
        // Answering the tip turns it off in preferences and opens the pages drawer.
        f.onPositiveButtonClick(tip.getTag());
        assertFalse(f.preferences.isArrangeTipEnabled());
        assertTrue(f.drawerFragment.isShowing(DrawerPagesFragment.class));
    }

    @Test
    public void anAddedPageOpensAndMessagesOpenTheirTabs() {
        // onShown logs a mi_drive_shown event.
        f.onShown();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("mi_drive_shown")));
        click(R.id.mi_drive_content_drawer_pages);
        f.drawerFragment.getCurrentFragment().requireView().findViewById(R.id.mi_drive_pages_add).performClick();
        idle();
        // The pages add button creates a sectionController. Adding a named page clears it and
        // opens a filtered screen whose subtitle names the page with 0 items.
        assertNotNull(f.sectionController);
        ((TextView) f.requireView().findViewById(R.id.mi_drive_add_page_name)).setText("Beach");
        click(R.id.mi_drive_add_page_panel_add);
        assertNull(f.sectionController);
        MiDriveItemsTabletFragment page = (MiDriveItemsTabletFragment) a.contentFragment.getCurrentFragment();
        assertTrue(page.isFiltered());
        assertEquals("Page: Beach · 0 items", ((TextView) page.requireView().findViewById(R.id.mi_drive_items_subtitle)).getText().toString());
        // A local message_open_members_tab broadcast switches the page's drawer to members.
        LocalBroadcaster.getInstance().sendMessage(R.id.message_open_members_tab, null);
        idle();
        assertTrue(page.drawerFragment.isShowing(DrawerMembersFragment.class));
    }

    @Test
    public void aDeletedDriveShowsItsPlaceholder() {
        // Deleting from the settings page marks the drive deleted, hides the drawer layout and
        // shows the placeholder.
        click(R.id.mi_drive_content_drawer_settings);
        f.drawerFragment.getCurrentFragment().requireView().findViewById(R.id.mi_drive_settings_delete).performClick();
        idle();
        assertTrue(f.isDeleted());
        assertEquals(View.GONE, f.drawerLayout.getVisibility());
        assertEquals(View.VISIBLE, f.deletedPlaceholderView.getVisibility());
    }
}
