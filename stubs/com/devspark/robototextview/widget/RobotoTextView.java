// Stand-in for the robototextview library's RobotoTextView (not served): a plain TextView.
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    /**
     * Typeface attributes are ignored here; the library's view applies Roboto fonts from them.
     */
    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
