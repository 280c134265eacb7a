package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the gallery's account server: trades a code it issued, once, for a session; refuses others. */
public final class AccountServer {
    private static final AccountServer INSTANCE = new AccountServer();

    private final Map<String, String> codes = new HashMap<>();

    public static AccountServer getInstance() {
        return INSTANCE;
    }

    public synchronized String issueCode(String accountName) {
        String code = UUID.randomUUID().toString();
        codes.put(code, accountName);
        return code;
    }

    public synchronized Session signIn(String provider, String code) throws IOException {
        String accountName = code == null ? null : codes.remove(code);
        if (accountName == null) {
            throw new IOException("sign-in code refused (" + provider + ")");
        }
        return new Session(accountName, UUID.randomUUID().toString());
    }

    public static final class Session {
        public final String accountName;
        public final String token;

        Session(String accountName, String token) {
            this.accountName = accountName;
            this.token = token;
        }
    }
}
