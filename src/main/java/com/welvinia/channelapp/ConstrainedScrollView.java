package com.welvinia.channelapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import styleables.ScrollViewStyleable;

public class ConstrainedScrollView extends ScrollView {
    public int maxHeight;

    public ConstrainedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxHeight = -1;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, ScrollViewStyleable.CONSTRAINED_SCROLL_VIEW_ATTRS);
            try {
                this.maxHeight = attributes.getDimensionPixelSize(0, -1);
            } finally {
                attributes.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.maxHeight != -1) {
            // Integer.MIN_VALUE is MeasureSpec.AT_MOST: cap the height at maxHeight
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, Integer.MIN_VALUE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
