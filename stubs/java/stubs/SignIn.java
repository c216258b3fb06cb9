package stubs;

/** Stand-in for the account sign-in service, which is not here: it refuses every sign-in. */
public final class SignIn {
    public static boolean signIn(String email, String password) {
        return false;
    }
}
