/*
 * Inflates the about layout and checks the ConstrainedScrollView around the description. Its
 * maxHeight must be the layout's 300 dp. Long text must measure to exactly that height, and short
 * text below it.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstrainedScrollViewTest {
    @Test
    public void aboutsDescriptionIsCappedAtTheLayoutsMaxHeight() {
        View about = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.about_fragment, null);
        TextView description = about.findViewById(R.id.aboutDescription);
        ConstrainedScrollView scroll = (ConstrainedScrollView) description.getParent();
        // 300 dp converted to pixels with the display's density, which is the unit that maxHeight
        // holds.
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        assertEquals(maxHeight, scroll.maxHeight);

        // 200 lines are far taller than 300 dp.
        description.setText("A line.\n".repeat(200));
        // An unspecified height lets the content ask for all it needs, so only maxHeight limits
        // the result.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), unspecified);
        assertEquals(maxHeight, scroll.getMeasuredHeight());

        description.setText("Short.");
        scroll.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), unspecified);
        assertTrue(scroll.getMeasuredHeight() < maxHeight);
    }
}
