package stubs;

/** Stand-in for the Cast device, which is not here: it records whether casting is permitted; nothing is cast. */
public class CastController {
    private boolean mCastingPermitted = false;

    public void permitCasting(boolean permitted) {
        mCastingPermitted = permitted;
    }

    public boolean isCastingPermitted() {
        return mCastingPermitted;
    }
}
