package com.brirotix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.login.migallery.micromax.MicromaxSso;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric: resolves the intent given by the system
 * properties start.component, start.action, start.data, start.type and start.extras (key=value pairs
 * separated by commas; 42L is a long, 7 an int, true/false a boolean), or the manifest's launcher
 * activity when none is given; launches it, prints the texts and ids on screen and writes
 * target/screenshot.png. start.taps (texts, separated by commas) taps the views that show them,
 * one after another.
 * Run it with: mvn -q test -Dtest=AppStart [-Dstart.action=…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = com.brirotix.imageediting.ImageEditingActivityTest.ShadowGPUImage.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!System.getProperty("start.qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
            android.content.res.Configuration c = RuntimeEnvironment.getApplication().getResources().getConfiguration();
            if (c.screenWidthDp < c.smallestScreenWidthDp) {
                // Robolectric keeps a phone's window (320x470 dp), not a tablet's.
                RuntimeEnvironment.setQualifiers("+w" + c.smallestScreenWidthDp + "dp-h" + c.smallestScreenWidthDp * 16 / 10 + "dp");
            }
        }
        Intent intent = intentFromProperties();
        // The device runs OpenGL ES 2.0, as phones do (GPUImage checks it); Robolectric draws no GL.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // Phones have live wallpapers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_LIVE_WALLPAPER, true);
        // Android's Settings app shows an app's notification settings.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(settings, filter);
        com.brirotix.sync.UploadsTest.network(System.getProperty("start.network", "wifi"));
        if (!System.getProperty("start.variant", "").isEmpty()) {
            // The install's A/B experiment variant, otherwise picked at random.
            RuntimeEnvironment.getApplication().getSharedPreferences("experiments", Context.MODE_PRIVATE).edit()
                    .putInt("variant", Integer.parseInt(System.getProperty("start.variant"))).commit();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("No activity in the manifest answers " + intent);
            return;
        }
        ActivityInfo activity = info.activityInfo;
        String className = activity.targetActivity != null ? activity.targetActivity : activity.name;
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(activity.packageName, activity.name));
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Could not find the activity " + className + " (not built yet)");
            return;
        }
        for (String name : System.getProperty("start.cloud", "").split(",")) {
            if (!name.isEmpty()) {
                // A photo the account keeps in the cloud stand-in, uploaded from another device.
                com.google.gson.JsonObject item = new com.google.gson.JsonObject();
                item.addProperty("name", name);
                item.addProperty("mediaType", 1);
                item.addProperty("size", 0L);
                item.addProperty("account", System.getProperty("start.account"));
                com.google.gson.JsonObject body = new com.google.gson.JsonObject();
                body.addProperty("fileId", unnamed.CloudServer.get().nextCloudId);
                body.add("mediaItem", item);
                unnamed.CloudClient.call("upload", body);
            }
        }
        if (!System.getProperty("start.account", "").isEmpty()) {
            // A Micromax account on the device, with which the app signed in (as its sign-in screen does).
            shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(
                    new android.accounts.Account(System.getProperty("start.account"), "com.micromax.account"));
            MicromaxSso.requestLogin(RuntimeEnvironment.getApplication(), MicromaxSso.MICROMAX);
            shadowOf(Looper.getMainLooper()).idle();
        }
        putMediaOnDevice(System.getProperty("start.media", ""));
        putDriveOnCloud(System.getProperty("start.drive", ""));
        android.os.Bundle screenArgs = intent.getExtras() != null ? intent.getExtras() : new android.os.Bundle();
        putCollection(System.getProperty("start.collection", ""), screenArgs);
        warmUpDecoders();
        System.out.println("Starting " + intent + " " + intent.getExtras());
        ShadowCodecs.register();
        // Android's media player plays any file it is given, for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity started = launch(type, intent, null);
        allowRequestedPermissions(started);
        run();
        openScreen(started, screenArgs);
        started = follow(started);
        for (String label : System.getProperty("start.taps", "").split(",")) {
            if (!label.isEmpty()) {
                started = tap(started, label.trim());
            }
        }
        View root = started.getWindow().getDecorView();
        System.out.println("Screen of " + started.getClass().getName() + ", title \"" + started.getTitle() + "\":");
        print(root, "  ");
        for (android.app.Dialog dialog : dialogsOver(started)) {
            System.out.println("Dialog over it:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        screenshot(root, new File("target/screenshot.png"));
    }

    /**
     * Copies a folder's tree into the device storage (a/DCIM/Camera/x.jpg becomes
     * <storage>/DCIM/Camera/x.jpg); the app's scanner, which ran at the app's start before the
     * files were there, scans again as it would on a storage change.
     */
    private static void putMediaOnDevice(String folder) throws java.io.IOException {
        if (folder.isEmpty()) {
            return;
        }
        java.nio.file.Path from = new File(folder).toPath();
        java.nio.file.Path to = android.os.Environment.getExternalStorageDirectory().toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = to.resolve(from.relativize(file).toString());
                if (java.nio.file.Files.isDirectory(file)) {
                    java.nio.file.Files.createDirectories(target);
                } else {
                    java.nio.file.Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                            java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                    ShadowMediaMetadata.register(target.toFile());
                }
            }
        }
        unnamed.MediaScanner.scan(RuntimeEnvironment.getApplication());
    }

    /**
     * Makes a drive of this name on the cloud stand-in, shared by the user with "friend", holding
     * the device's media items the scanner took in; the app brings it into its tables.
     */
    private static void putDriveOnCloud(String name) {
        if (name.isEmpty()) {
            return;
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        long drive = unnamed.MiDriveActions.create(app, name);
        unnamed.MiDriveActions.addItems(app, drive, Long.MIN_VALUE, mediaItems());
        unnamed.MiDriveActions.invite(app, drive, "friend");
    }

    private static java.util.List<Long> mediaItems() {
        java.util.List<Long> items = new java.util.ArrayList<>();
        try (android.database.Cursor c = unnamed.DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .getUserDatabase().rawQuery("SELECT media_item_id FROM media_items", null)) {
            while (c.moveToNext()) {
                items.add(c.getLong(0));
            }
        }
        return items;
    }

    /** start.collection=<name> makes a collection of the device's media items, named in the screen's arguments. */
    private static void putCollection(String name, android.os.Bundle args) {
        if (!name.isEmpty()) {
            long id = unnamed.CollectionActions.createCollection(RuntimeEnvironment.getApplication(), "start", name).getId();
            unnamed.CollectionActions.addItems(RuntimeEnvironment.getApplication(), id,
                    mediaItems().stream().mapToLong(Long::longValue).toArray());
            args.putLong("folderId", id);
            args.putString("folderName", name);
        }
    }

    /**
     * start.screen=<fragment class> opens that screen over the main screen, with start.extras (and
     * start.collection's folderId and folderName) as its arguments: nothing in the app opens a
     * collection's screen or the protected collection (its collections list is not part of it).
     */
    private static void openScreen(Activity started, android.os.Bundle args) throws Exception {
        String screen = System.getProperty("start.screen", "");
        if (!screen.isEmpty()) {
            com.brirotix.ui.sidebar.SidebarActivity.getContentController((com.brirotix.ui.sidebar.SidebarActivity) started)
                    .navigate(new unnamed.RouteContent(screen, args));
            run();
        }
    }

    /**
     * Robolectric's native graphics set up their JNI class references on the first decode, which
     * is not safe when several threads decode at once (the grid's thumbnails do): one decode of
     * each format on the main thread first.
     */
    private static void warmUpDecoders() throws java.io.IOException {
        for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[]{Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG}) {
            File file = File.createTempFile("warm", "." + format.name().toLowerCase());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(format, 100, out);
            }
            android.graphics.BitmapFactory.decodeFile(file.getPath());
            file.delete();
        }
    }

    /**
     * Three seconds of app time, in steps that let background work (loaders, the video player, the
     * services the app started, as Android starts them) run.
     */
    private static void run() throws Exception {
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("Starting service " + service);
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    private static org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    /** The user allows the permissions the activity asked for, as in Android's dialog (once each). */
    private static void allowRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            System.out.println("Allowing " + java.util.Arrays.toString(request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers =
            new java.util.HashMap<>();

    private static Activity launch(Class<? extends Activity> type, Intent intent, ComponentName caller) {
        org.robolectric.android.controller.ActivityController<?> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCallingActivity(caller);
        controllers.put(controller.setup().get(), controller);
        return controller.get();
    }

    /** The activities under the one on screen, each with the request that started the one above it. */
    private static final java.util.Deque<Activity> below = new java.util.ArrayDeque<>();
    private static final java.util.Deque<org.robolectric.shadows.ShadowActivity.IntentForResult> requests =
            new java.util.ArrayDeque<>();

    /**
     * Taps the first shown view whose text is the label (a list's row through its list), then lets
     * the app run; an activity the tap starts becomes the one on screen, and when that one finishes
     * the one under it gets its result and is shown again.
     */
    private static Activity tap(Activity activity, String label) throws Exception {
        if (label.startsWith("@")) {
            com.brirotix.sync.UploadsTest.network(label.substring(1));
            run();
            return activity;
        }
        // "~text" long-presses.
        boolean longPress = label.startsWith("~");
        String text = longPress ? label.substring(1) : label;
        View view = null;
        for (android.app.Dialog dialog : dialogsOver(activity)) {
            view = view != null ? view : find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            System.out.println("Nothing on screen shows \"" + label + "\"");
            return activity;
        }
        if (label.startsWith("=")) {
            System.out.println("Type \"" + label.substring(1) + "\"");
            ((TextView) view).setText(label.substring(1));
            run();
            return activity;
        }
        System.out.println("Tap \"" + label + "\"");
        View child = view;
        while (child.getParent() instanceof View && !(child.getParent() instanceof android.widget.AdapterView)
                && !child.isClickable() && !(longPress && child.isLongClickable())) {
            child = (View) child.getParent();
        }
        if (longPress) {
            child.performLongClick();
        } else if (child.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else {
            child.performClick();
        }
        run();
        allowRequestedPermissions(activity);
        run();
        return follow(activity);
    }

    /**
     * An activity that the one on screen started (while starting or on a tap) becomes the one on
     * screen; when the one on screen finishes, the one under it gets its result and is shown again.
     */
    private static Activity follow(Activity activity) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent next = request == null ? null : request.intent;
        ComponentName answer = next == null ? null : next.resolveActivity(activity.getPackageManager());
        if (next != null && next.getComponent() == null && (answer == null || !answer.getPackageName().equals(activity.getPackageName()))) {
            printSent(next);
        }
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Starting " + next);
                // The activity under the new one is paused, as on a device, and resumed when it shows again.
                controllers.get(activity).pause();
                below.push(activity);
                requests.push(request);
                activity = launch(type, next, request.requestCode >= 0 ? below.peek().getComponentName() : null);
                run();
            } catch (ClassNotFoundException e) {
                System.out.println("Could not find the activity " + next.getComponent().getClassName());
            }
        } else while (activity.isFinishing() && !below.isEmpty()) {
            Activity finished = activity;
            activity = below.pop();
            request = requests.pop();
            System.out.println("Back to " + activity.getClass().getName());
            if (request.requestCode >= 0) {
                shadowOf(activity).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            controllers.get(activity).resume();
            controllers.remove(finished).pause().stop().destroy();
            run();
        }
        return activity;
    }

    /** An intent to another app (through a chooser or not), and what the app's provider opens for its URIs. */
    private static void printSent(Intent intent) {
        Intent sent = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder text = new StringBuilder("Sent to another app: " + sent.getAction() + " " + sent.getType() + " " + sent.getData());
        for (String key : (sent.getExtras() != null ? sent.getExtras() : android.os.Bundle.EMPTY).keySet()) {
            Object value = sent.getExtras().get(key);
            text.append(' ').append(key).append('=').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        System.out.println(text);
        java.util.regex.Matcher uri = java.util.regex.Pattern.compile("content://com\\.brirotix\\.gallery/[^\\s,\\]]*").matcher(text);
        while (uri.find()) {
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri.group()))) {
                System.out.println("  " + uri.group() + ": " + in.readAllBytes().length + " bytes");
            } catch (Exception e) {
                System.out.println("  " + uri.group() + ": " + e);
            }
        }
    }

    /** The dialogs shown over the activity, the newest first. */
    private static java.util.List<android.app.Dialog> dialogsOver(Activity activity) {
        java.util.LinkedList<android.app.Dialog> over = new java.util.LinkedList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != activity && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                over.addFirst(dialog);
            }
        }
        return over;
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // "#name" is the view with the id name, "#name/n" its n-th child (a grid's cell, which shows no text).
        if (label.startsWith("#") && view.getId() != View.NO_ID && view.getId() >>> 24 != 0) {
            String name = "#" + view.getResources().getResourceEntryName(view.getId());
            if (label.equals(name)) {
                return view;
            } else if (view instanceof ViewGroup && label.startsWith(name + "/")) {
                return ((ViewGroup) view).getChildAt(Integer.parseInt(label.substring(label.indexOf('/') + 1)));
            }
        }
        // "=text" types the text into the first empty text field.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view instanceof android.widget.EditText && label.startsWith("=") && ((TextView) view).length() == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent intentFromProperties() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        String component = System.getProperty("start.component", "");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        if (data.startsWith("file:///sdcard/")) {
            // The device storage (where start.media puts its files) stands under this name.
            data = Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), data.substring(15))).toString();
        }
        String type = System.getProperty("start.type", "");
        Intent intent = new Intent();
        if (component.isEmpty() && action.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        }
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        if (!component.isEmpty()) {
            intent.setComponent(new ComponentName(packageName, component));
        }
        if (!data.isEmpty() || !type.isEmpty()) {
            intent.setDataAndType(data.isEmpty() ? null : Uri.parse(data), type.isEmpty() ? null : type);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.matches("-?\\d+L")) {
                intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamedId) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
