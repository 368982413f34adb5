/*
 * Text field that takes the app's secondary font colour at construction when app data is loaded;
 * its hint and background are left as they are.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text field in the secondary font colour of the app.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		GraphicsHelper.applySecondaryTextColor(this);
	}
}
