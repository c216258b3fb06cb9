package styleables;

public final class ScrollViewStyleable {
    /** ConstrainedScrollView's attributes: index 0 is its max height. */
    public static final int[] CONSTRAINED_SCROLL_VIEW_ATTRS = { android.R.attr.maxHeight };
}
