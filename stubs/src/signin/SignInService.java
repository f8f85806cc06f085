// Stand-in for the social sign-in services (Google, Facebook): no Google or Facebook account
// service runs here, so the account the user "picks" is this one, with the token the app forwards
// to the server's sign-up and login.
package signin;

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

    private static Account account = new Account("Meera Iyer", "meera@learn.example", "google-token-meera");

    private SignInService() { }

    /** The account the next sign-in returns (tests pick one). */
    public static void setAccount(Account a) {
        account = a;
    }

    /** Signs in with the provider ("google" or "fb"): the account and its token. */
    public static Account signIn(String provider) {
        return account;
    }
}
