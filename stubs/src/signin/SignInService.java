// Stand-in for the social sign-in services (Google, Facebook): no Google or Facebook account
// service runs here, so the account the user "picks" is this one, with the token the app forwards
// to the server's sign-up and login.
package signin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInService {

    /** The signed-in account: name, email and the provider's token. */
    public static final class Account {
        public final String name;
        public final String email;
        public final String token;

        public Account(String name, String email, String token) {
            this.name = name;
            this.email = email;
            this.token = token;
        }
    }

    /** The token last issued for each account's email (lower case). */
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    private static Account account = new Account("Meera Iyer", "meera@learn.example", "google-token-meera");

    private SignInService() { }

    /** The account the next sign-in returns (tests pick one). */
    public static void setAccount(Account a) {
        account = a;
    }

    /** Signs in with the provider ("google" or "fb"): the account and its token. */
    public static Account signIn(String provider) {
        ISSUED.put(account.email.toLowerCase(), account.token);
        return account;
    }

    /** Whether this service issued the token for that email: the server's check of a social login. */
    public static boolean issued(String email, String token) {
        return token != null && token.equals(ISSUED.get(email.toLowerCase()));
    }
}
