package unnamed;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Stands in for the cloud server's account data: profiles and avatars (a non-image avatar is refused). */
public final class ProfileServer {
    private static final ProfileServer INSTANCE = new ProfileServer();

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> avatarSources = new HashMap<>();
    private int uploads;

    public static ProfileServer getInstance() {
        return INSTANCE;
    }

    public static final class Profile {
        public final String email;
        public final String phone;
        public final String displayName;
        public final boolean premium;

        public Profile(String email, String phone, String displayName, boolean premium) {
            this.email = email;
            this.phone = phone;
            this.displayName = displayName;
            this.premium = premium;
        }
    }

    public synchronized void putProfile(String account, Profile profile) {
        profiles.put(account, profile);
    }

    public synchronized Profile getProfile(String account) {
        return profiles.get(account);
    }

    /** Stores the image as the account's avatar; returns the new image's source. */
    public synchronized String setAvatar(String account, byte[] image) throws IOException {
        if (!profiles.containsKey(account)) {
            throw new IOException("unknown account");
        }
        if (BitmapFactory.decodeByteArray(image, 0, image.length) == null) {
            throw new IOException("not an image");
        }
        String source = "avatars/" + account + "/" + (++uploads);
        avatars.put(account, image);
        avatarSources.put(account, source);
        return source;
    }

    public synchronized void removeAvatar(String account) throws IOException {
        if (!profiles.containsKey(account)) {
            throw new IOException("unknown account");
        }
        avatars.remove(account);
        avatarSources.remove(account);
    }

    public synchronized String getAvatarSource(String account) {
        return avatarSources.get(account);
    }

    public synchronized byte[] getAvatar(String account) {
        return avatars.get(account);
    }
}
