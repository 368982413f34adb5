package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Label in the secondary font colour of the app.
 */
public class TextViewSecondary extends android.widget.TextView {

	public TextViewSecondary(Context context) {
		super(context);
		applyColors();
	}

	public TextViewSecondary(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public TextViewSecondary(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyColors();
	}

	private void applyColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		if (schema != null) {
			setTextColor(schema.getFontSecondary());
		}
	}
}
