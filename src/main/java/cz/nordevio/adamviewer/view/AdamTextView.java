package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the secondary font colour of the app.
 */
public class AdamTextView extends TextViewSecondary {

	public AdamTextView(Context context) {
		super(context);
	}

	public AdamTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdamTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
