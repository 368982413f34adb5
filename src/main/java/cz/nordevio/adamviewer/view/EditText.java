package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Text field in the secondary font colour of the app.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
		applyColors();
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
