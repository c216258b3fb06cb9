package stubs;

/**
 * Stand-in for the app store's subscription check, which is not here. It answers "not subscribed";
 * only a test's own call to setSubscribed says otherwise.
 */
public final class Store {
    private static boolean sSubscribed = false;

    public static boolean isSubscribed() {
        return sSubscribed;
    }

    public static void setSubscribed(boolean subscribed) {
        sSubscribed = subscribed;
    }
}
