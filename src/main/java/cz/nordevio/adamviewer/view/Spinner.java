/*
 * Drop-down list whose background, which holds the arrow, is tinted in the secondary font colour
 * once at construction when app data is loaded.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Drop-down list with its arrow in the secondary font colour of the app.
 */
public class Spinner extends android.widget.Spinner {

	public Spinner(Context context) {
		super(context);
		applyColors();
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyColors();
	}

	private void applyColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		if (schema != null) {
			// The tint colours the whole background drawable, not the item texts; those come from
			// the adapter's views.
			setBackgroundTintList(ColorStateList.valueOf(schema.getFontSecondary()));
		}
	}
}
