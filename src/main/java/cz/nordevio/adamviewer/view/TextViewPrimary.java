/*
 * Text view whose text, not its background, takes the primary background colour, set once at
 * construction if app data is already loaded.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Text in the primary background colour of the app.
 */
public class TextViewPrimary extends android.widget.TextView {

	public TextViewPrimary(Context context) {
		super(context);
		applyColors();
	}

	public TextViewPrimary(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public TextViewPrimary(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyColors();
	}

	private void applyColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		if (schema != null) {
			// Later changes to the loaded colours do not reach views already built.
			setTextColor(schema.getBgPrimary());
		}
	}
}
