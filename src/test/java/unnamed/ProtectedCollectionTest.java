/*
 * Robolectric tests for the protected collection screen. setUp grants storage permissions, creates
 * three camera photos, protects two of them by rewriting their flags, and builds SidebarActivity.
 * open(asked) stores a FlagStore value, then navigates to ProtectedCollectionContentFragment. The
 * tests cover the grid and viewer, selection and the edit bar, the blocked-account gate, delete
 * and unprotect with progress, adding from the picker, and the more menu's question, passcode and
 * unprotect-all actions. They also cover the first-run question prompt. Helpers drain the looper,
 * look up child fragments and force a grid layout so cells can be clicked.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.DeviceFolderTest.cameraPhotos;
import static unnamed.DeviceFolderTest.idle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brirotix.gallery.R;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProtectedCollectionTest {
    final Application app = RuntimeEnvironment.getApplication();
    SidebarActivity activity;
    SQLiteDatabase db;
    ProtectedCollectionContentFragment screen;

    /** Three photos on the device, two of them protected (flag 4). */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPhotos("a.jpg", "b.jpg", "c.jpg");
        db = DatabaseManager.getInstance(app).getUserDatabase();
        // Every row whose path does not end in c.jpg gets flags 4, replacing any other flag bits;
        // c.jpg stays unprotected.
        db.execSQL("UPDATE " + MediaItemFields.SCHEMA.name + " SET " + MediaItemFields.FLAGS.name + " = 4 WHERE "
                + MediaItemFields.PATH.name + " NOT LIKE ?", new Object[]{"%c.jpg"});
        activity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
    }

    void open(boolean asked) {
        // Writes asked under key 24 before navigating. With false, the screen opens the
        // set-question prompt, as asksOnceToSetAQuestionAndBackLeavesTheScreen checks.
        FlagStore.set(db, 24L, asked);
        SidebarActivity.getContentController(activity).navigate(new RouteContent(ProtectedCollectionContentFragment.class, null));
        screen = (ProtectedCollectionContentFragment) SidebarActivity.getContentController(activity).getCurrentFragment();
        idle();
    }

    <T> T shown(Class<T> type) {
        // Fragment transactions commit as posted tasks, so the looper is drained before the child
        // fragment manager is searched.
        idle();
        return FragmentLookup.find(screen.getChildFragmentManager(), type);
    }

    View cell(int position) {
        // findViewByPosition only finds views the layout manager has laid out, so the grid is
        // measured and laid out at 600x600 first; without this the lookup returns null.
        screen.getGridView().measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        screen.getGridView().layout(0, 0, 600, 600);
        return screen.getGridView().getLayoutManager().findViewByPosition(position);
    }

    int protectedCount() {
        return ProtectedStats.countProtected(app);
    }

    @Test
    public void showsProtectedItemsAndOpensOneInTheViewer() {
        open(true);
        assertEquals(2, screen.getGridView().getAdapter().getItemCount());
        // Tapping the second cell starts the viewer for a result, with that item's id as
        // initContainerItemId.
        cell(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0x200, viewer.getIntExtra("mediaViewerMode", 0));
        assertEquals(screen.items.get(1).getId(), viewer.getLongExtra("initContainerItemId", -1));
    }

    @Test
    public void selectionEnablesTheEditBarAndBackLeavesIt() {
        open(true);
        cell(0).performLongClick();
        assertTrue(screen.isSelectionMode());
        // After a long-press, delete is fully opaque. Toggling the only selected item off and
        // refreshing the buttons disables unprotect and dims it to 0.4.
        assertEquals(1f, screen.deleteButton.getAlpha(), 0f);
        screen.toggleSelection(screen.items.get(0).getKey(), screen.items.get(0));
        screen.updateActionButtons();
        assertFalse(screen.unprotectButton.isEnabled());
        assertEquals(0.4f, screen.unprotectButton.getAlpha(), 0f);
        // Back ends selection and hides the edit bar.
        activity.onBackPressed();
        assertFalse(screen.isSelectionMode());
        assertEquals(View.GONE, screen.editBar.getVisibility());
    }

    void press(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Opens the "more" menu and clicks the action's button; null when the menu lacks it. */
    View more(int action) {
        // The more action's view is fetched with a null argument and clicked. If the opened
        // ActionsDialog lacks the requested id, nothing is clicked and null is returned.
        screen.moreAction.getView(null).performClick();
        View button = shown(ActionsDialog.class).buttons.findViewById(action);
        if (button != null) {
            button.performClick();
            idle();
        }
        return button;
    }

    void type(int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    @Test
    public void deleteAndUnprotectSelectedWithBlockedGateAndProgress() {
        open(true);
        cell(0).performLongClick();
        // While the session's "blocked" flag is true, delete and unprotect each add a
        // BlockedAccountDialog to the parent manager instead of acting, giving a count of 2.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", true).commit();
        screen.deleteButton.performClick();
        screen.unprotectButton.performClick();
        idle();
        assertEquals(2, screen.getParentFragmentManager().getFragments().stream().filter(f -> f instanceof BlockedAccountDialog).count());
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", false).commit();
        // Once unblocked, delete asks for confirmation.
        screen.deleteButton.performClick();
        assertNotNull(shown(DeleteAction.ConfirmDialog.class));
        shown(DeleteAction.ConfirmDialog.class).dismiss();
        screen.unprotectButton.performClick();
        ((AlertDialog) shown(UnprotectDialog.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the next queued task, so the progress view and the disabled more
        // action can be seen mid-operation. A full idle then removes both effects and leaves one
        // protected item.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(activity.findViewById(R.id.operation_progress));
        assertFalse(screen.moreAction.getView(null).isEnabled());
        idle();
        assertNull(activity.findViewById(R.id.operation_progress));
        assertTrue(screen.moreAction.getView(null).isEnabled());
        assertEquals(1, protectedCount());
        assertEquals(1, screen.getGridView().getAdapter().getItemCount());
    }

    @Test
    public void addsThePickedItemsFromThePickersProtectParams() {
        open(true);
        screen.addItemsAction.getView(null).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.brirotix.picker.FilePickerActivity", picker.getComponent().getClassName());
        // A result with no protectParams protects nothing, so the count stays 2.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, protectedCount());
        // Looks up c.jpg's id so the next result can ask to protect it, raising the count to 3.
        long c = android.database.DatabaseUtils.longForQuery(db, "SELECT " + MediaItemFields.ID.name + " FROM "
                + MediaItemFields.SCHEMA.name + " WHERE " + MediaItemFields.PATH.name + " LIKE ?", new String[]{"%c.jpg"});
        screen.addItemsAction.getView(null).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("protectParams",
                new ProtectMediaItemsParams.Builder().setIds(new long[]{c}).build()));
        idle();
        assertEquals(3, protectedCount());
    }

    @Test
    public void moreMenuSetsTheQuestionChangesPasscodeAndUnprotectsAll() {
        open(true);
        // With no question set, the menu offers set but not change; the dialog left open is
        // dismissed before the menu opens again.
        assertNull(more(R.id.action_change_sec_question));
        shown(ActionsDialog.class).dismiss();
        more(R.id.action_set_sec_question);
        assertNotNull(shown(SetQuestionFragment.class));
        // The set-question page replaces the action bar title with its own string.
        assertEquals(app.getString(R.string.action_set_sec_question), screen.getActionBar().sidebarTitle.getText().toString());
        type(R.id.sec_question, "Pet?");
        type(R.id.sec_answer, "Rex");
        screen.getView().findViewById(R.id.sec_question_save).performClick();
        idle();
        assertNull(shown(SetQuestionFragment.class));
        assertTrue(new ProtectionPreferences(app).hasSecQuestion());
        more(R.id.action_change_sec_question);
        // The change action opens the same fragment with the change flag, and back closes it.
        assertTrue(shown(SetQuestionFragment.class).getArguments().getBoolean("ARG_CHANGE_SEC_QUESTION"));
        activity.onBackPressed();
        assertNull(shown(SetQuestionFragment.class));

        more(R.id.action_change_pass_code);
        type(R.id.pass_code_new, "1234");
        // A mismatched repeat leaves the passcode unset; a matching one saves "1234".
        type(R.id.pass_code_repeat, "4321");
        screen.getView().findViewById(R.id.pass_code_save).performClick();
        assertNull(new ProtectionPreferences(app).getPassCode());
        type(R.id.pass_code_repeat, "1234");
        screen.getView().findViewById(R.id.pass_code_save).performClick();
        assertEquals("1234", new ProtectionPreferences(app).getPassCode());

        // Confirming unprotect-all leaves 0 protected items, after which the menu no longer offers
        // the action.
        more(R.id.action_un_protect_all);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, protectedCount());
        assertNull(more(R.id.action_un_protect_all));
    }

    @Test
    public void asksOnceToSetAQuestionAndBackLeavesTheScreen() {
        open(false);
        // After open(false), the prompt carries the discard flag. Pressing negative closes it, and
        // FlagStore.isSet(db, 24L, false) holds afterward.
        assertTrue(shown(SetQuestionFragment.class).getArguments().getBoolean("ARG_SHOW_DISCARD_SET_DIALOG"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shown(SetQuestionFragment.class));
        assertTrue(FlagStore.isSet(db, 24L, false));
        // Back then leaves the protected screen instead of prompting again.
        activity.onBackPressed();
        idle();
        assertFalse(SidebarActivity.getContentController(activity).getCurrentFragment() instanceof ProtectedCollectionContentFragment);
    }
}
