/*
 * Radio button that takes the app's secondary font colour in each of its three constructors,
 * provided the app data is already loaded when it is created.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Radio button in the secondary font colour of the app.
 */
public class AdamRadioButton extends android.widget.RadioButton {

	public AdamRadioButton(Context context) {
		super(context);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public AdamRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GraphicsHelper.applySecondaryTextColor(this);
	}

	public AdamRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		GraphicsHelper.applySecondaryTextColor(this);
	}
}
