/*
 * Keeps the signed-in account and its profile in the private "session" preferences and the avatar
 * in avatar.png, and hands them out as State, UserProfile, AvatarInfo and Account snapshots.
 * signIn stores the server session, then switches the per-user database, rescans and syncs media,
 * refreshes settings and broadcasts. refresh pulls the profile and avatar and rewrites only what
 * changed. Getters reread the preferences on each call, so a snapshot does not follow later
 * changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brirotix.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The sign-in session (preferences "session"): account, confirmed, blocked; no account means a guest. */
public final class SessionManager {

    public static final String ACTION_LOGIN_STATE_CHANGED = "ACTION_LOGIN_STATE_CHANGED";

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getAccountName() {
        return prefs().getString("account", null);
    }

    /**
     * Preferences are written before the database, scanner, sync and settings steps run, so those
     * steps already see the new account; SettingsRepository.refresh reads it through
     * getAccountName.
     */
    public void signIn(String provider, String code) throws IOException {
        // If this throws IOException, nothing has been stored yet and the previous session stays
        // as it was.
        AccountServer.Session session = AccountServer.getInstance().signIn(provider, code);
        prefs().edit().putString("account", session.accountName).putString("token", session.token)
                .putBoolean("confirmed", true).apply();
        DatabaseManager.getInstance(App.getInstance()).signIn(session.accountName);
        MediaScanner.scan(App.getInstance());
        MediaSync.run(App.getInstance());
        SettingsRepository.get(App.getInstance()).refresh();
        LocalBroadcaster.getInstance().broadcast(ACTION_LOGIN_STATE_CHANGED);
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
    }

    public State getState() {
        // Guest means no account is stored. premium reads false until refresh has stored it.
        return new State(getAccountName() == null, prefs().getBoolean("premium", false));
    }

    public UserProfile getUserProfile() {
        SharedPreferences prefs = prefs();
        return new UserProfile(getAccountName(), prefs.getString("email", null),
                prefs.getString("phone", null), prefs.getString("display_name", null));
    }

    private File avatarFile() {
        return new File(App.getInstance().getFilesDir(), "avatar.png");
    }

    public AvatarInfo getAvatarInfo() {
        File file = avatarFile();
        // Null when the file is missing or cannot be decoded.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        // available depends only on whether an account is stored, not on whether a bitmap was
        // found.
        return new AvatarInfo(bitmap, getAccountName() != null, prefs().getString("avatar_source", null));
    }

    public void refresh() {
        String account = getAccountName();
        ProfileServer.Profile profile = account == null ? null : ProfileServer.getInstance().getProfile(account);
        // With no account, or no profile returned, everything stays as stored.
        if (profile == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        // Values are written and broadcast only on a real difference; TextUtils.equals counts two
        // nulls as equal. For example, stored email null, server email null, same phone, same name
        // and unchanged premium: nothing is written.
        if (!TextUtils.equals(profile.email, prefs.getString("email", null))
                || !TextUtils.equals(profile.phone, prefs.getString("phone", null))
                || !TextUtils.equals(profile.displayName, prefs.getString("display_name", null))
                || profile.premium != prefs.getBoolean("premium", false)) {
            prefs.edit().putString("email", profile.email).putString("phone", profile.phone)
                    .putString("display_name", profile.displayName).putBoolean("premium", profile.premium).apply();
            LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
        }
        // The avatar is downloaded only when its source string differs from the stored one.
        String source = ProfileServer.getInstance().getAvatarSource(account);
        if (!TextUtils.equals(source, prefs.getString("avatar_source", null))) {
            setAvatar(ProfileServer.getInstance().getAvatar(account), source);
        }
    }

    public void setAvatar(byte[] image, String source) {
        File file = avatarFile();
        try {
            // A null image removes the avatar, and a failed write deletes the file too.
            if (image == null) {
                file.delete();
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(image);
                }
            }
        } catch (IOException e) {
            file.delete();
        }
        // The source is stored even after a failed write, so refresh fetches again only when the
        // server's source changes.
        prefs().edit().putString("avatar_source", source).apply();
        LocalBroadcaster.getInstance().broadcast("ACTION_USERPIC_UPDATED");
    }

    public void logout() {
        // clear() drops every session key, including the token, profile fields, premium and
        // avatar_source, so getState then reports a guest.
        prefs().edit().clear().apply();
        avatarFile().delete();
        DatabaseManager.getInstance(App.getInstance()).signOut();
        LocalBroadcaster.getInstance().broadcast(ACTION_LOGIN_STATE_CHANGED);
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
    }

    public boolean isAccountUnconfirmed() {
        // A guest is never unconfirmed.
        return getAccountName() != null && !prefs().getBoolean("confirmed", false);
    }

    public boolean isBlocked() {
        return prefs().getBoolean("blocked", false);
    }

    public Account getAccount() {
        return new Account(prefs().getBoolean("upload_disabled", false));
    }

    public static final class Account {
        private final boolean uploadDisabled;

        Account(boolean uploadDisabled) {
            this.uploadDisabled = uploadDisabled;
        }

        public boolean isUploadDisabled() {
            return uploadDisabled;
        }

        /**
         * The sidebar order is fixed: photos, videos, music when enabled, discover, favorites,
         * device folders.
         */
        public java.util.List<SidebarSection> getMenuEntries() {
            java.util.List<SidebarSection> entries = new java.util.ArrayList<>();
            entries.add(SidebarSection.photos);
            entries.add(SidebarSection.videos);
            if (App.isMusicEnabled()) {
                entries.add(SidebarSection.music);
            }
            entries.add(SidebarSection.discover);
            entries.add(SidebarSection.favorites);
            entries.add(SidebarSection.deviceFolders);
            return entries;
        }
    }

    public static final class State {
        private final boolean guest;
        private final boolean premium;

        State(boolean guest, boolean premium) {
            this.guest = guest;
            this.premium = premium;
        }

        public boolean isGuest() {
            return guest;
        }

        public boolean isPremium() {
            return premium;
        }

        public boolean isBasic() {
            // Basic means signed in without premium; a guest is never basic.
            return !guest && !premium;
        }
    }

    public static final class UserProfile {
        private final String name;
        private final String email;
        private final String phoneNumber;
        private final String displayName;

        UserProfile(String name, String email, String phoneNumber, String displayName) {
            this.name = name;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.displayName = displayName;
        }

        public String name() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final class AvatarInfo {
        private final Bitmap bitmap;
        private final boolean available;
        private final String imageSource;

        AvatarInfo(Bitmap bitmap, boolean available, String imageSource) {
            this.bitmap = bitmap;
            this.available = available;
            this.imageSource = imageSource;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isAvailable() {
            return available;
        }

        public String getImageSource() {
            return imageSource;
        }
    }
}
