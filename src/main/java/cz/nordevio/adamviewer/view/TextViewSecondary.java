/*
 * Text view painted in the secondary font colour at construction through GraphicsHelper, the same
 * helper the radio button and text field use; with no app data loaded it keeps its default colour.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Label in the secondary font colour of the app.
 */
public class TextViewSecondary extends android.widget.TextView {

	public TextViewSecondary(Context context) {
		super(context);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public TextViewSecondary(Context context, AttributeSet attrs) {
		super(context, attrs);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public TextViewSecondary(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		GraphicsHelper.applySecondaryTextColor(this);
	}
}
