package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.MobileApps;

/**
 * Tinted drawables, and the colour schema the widgets of this package paint themselves with.
 */
public class GraphicsHelper {

	/**
	 * Side of an action bar icon, in dp.
	 */
	private static final int ACTION_BAR_ICON_DP = 24;

	public static Drawable getColoredActionBarIcon(Context context, int resId, int color) {
		return getColoredDrawable(context, resId, color, true);
	}

	/**
	 * A copy of the drawable with the colour painted over its opaque pixels. As an action bar
	 * icon the copy is a bitmap of 24dp square.
	 */
	public static Drawable getColoredDrawable(Context context, int resId, int color, boolean actionBarIcon) {
		Resources res = context.getResources();
		Drawable drawable = context.getDrawable(resId).mutate();
		if (actionBarIcon) {
			int size = Math.round(ACTION_BAR_ICON_DP * res.getDisplayMetrics().density);
			Bitmap bitmap;
			if (drawable instanceof BitmapDrawable) {
				bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, true);
			} else {
				bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, size, size);
				drawable.draw(new Canvas(bitmap));
			}
			drawable = new BitmapDrawable(res, bitmap);
			drawable.setBounds(0, 0, size, size);
		}
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		return drawable;
	}

	/**
	 * Paints the view's text in the secondary font colour, once the app data is loaded.
	 */
	static void applySecondaryTextColor(TextView view) {
		ColorSchema schema = colorSchema();
		if (schema != null) {
			view.setTextColor(schema.getFontSecondary());
		}
	}

	/**
	 * The colours of the loaded app data, or null while there is none.
	 */
	static ColorSchema colorSchema() {
		AdamApp app = AdamApp.getInstance();
		MobileApps apps = app == null ? null : app.getMobileApps();
		if (apps == null || apps.getConfig() == null) {
			return null;
		}
		return apps.getConfig().getColorSchema();
	}
}
