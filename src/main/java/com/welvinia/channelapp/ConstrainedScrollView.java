/*
 * Scroll view that can be capped at a maximum height taken from the android:maxHeight layout
 * attribute. The constructor reads the cap, and onMeasure applies it so that taller content
 * scrolls inside the cap.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ConstrainedScrollView extends ScrollView {
    /**
     * Height cap in pixels. -1 means no cap, both when the attribute is absent and when no
     * attributes are given.
     */
    public int maxHeight;

    public ConstrainedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxHeight = -1;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ConstrainedScrollView);
            try {
                this.maxHeight = attributes.getDimensionPixelSize(R.styleable.ConstrainedScrollView_android_maxHeight, -1);
            } finally {
                attributes.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.maxHeight != -1) {
            // With maxHeight 300 and content 800 pixels tall, the view measures 300 and scrolls.
            // Content 100 pixels tall measures 100. The incoming height spec is replaced, not
            // combined.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
