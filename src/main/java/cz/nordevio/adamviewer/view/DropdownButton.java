/*
 * Button subclass that replaces the primary colours: the parent constructor paints them first,
 * then this class repaints background and text in the secondary ones.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Button that opens a picker, in the secondary colours of the app.
 */
public class DropdownButton extends Button {

	public DropdownButton(Context context) {
		super(context);
		applySecondaryColors();
	}

	public DropdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySecondaryColors();
	}

	public DropdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applySecondaryColors();
	}

	private void applySecondaryColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		// Skipped while no app data is loaded, in which case the parent set nothing either and the
		// platform look stays.
		if (schema != null) {
			setBackgroundColor(schema.getBgSecondary());
			setTextColor(schema.getFontSecondary());
		}
	}
}
