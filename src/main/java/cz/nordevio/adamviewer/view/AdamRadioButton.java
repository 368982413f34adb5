package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Radio button in the secondary font colour of the app.
 */
public class AdamRadioButton extends android.widget.RadioButton {

	public AdamRadioButton(Context context) {
		super(context);
		applyColors();
	}

	public AdamRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public AdamRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
