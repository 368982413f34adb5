/*
 * Button that paints its background and text in the primary colours at construction; a button made
 * before the app data is loaded keeps the platform look.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Button in the primary colours of the app.
 */
public class Button extends android.widget.Button {

	public Button(Context context) {
		super(context);
		applyColors();
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public Button(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyColors();
	}

	private void applyColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		// A null schema means no app data yet.
		if (schema != null) {
			setBackgroundColor(schema.getBgPrimary());
			setTextColor(schema.getFontPrimary());
		}
	}
}
