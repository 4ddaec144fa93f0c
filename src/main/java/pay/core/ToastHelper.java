/*
 * Builds a custom toast view once in the constructor: a rounded-corner LinearLayout holding one
 * centred white text line. Each call to show displays that view at a chosen offset from the top of
 * the screen.
 */
package pay.core;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {
	private View view;
	private TextView textView;
	private Context context;

	public ToastHelper(Context context, String message) {
		this.context = context;
		LinearLayout contentLayout = new LinearLayout(this.context);
		// The same 2dp radius fills all eight values, giving every corner equal x and y radii;
		// with no inner shape the drawable is a filled rounded rectangle.
		int radius = DensityUtil.dip2px(context, 2);
		float[] outerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		RoundRectShape roundRectshape = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(roundRectshape);
		drawable.getPaint().setColor(2131101190);
		contentLayout.setBackgroundDrawable(drawable);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		contentLayout.setOrientation(1);
		textView = new TextView(context);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(context, 25));
		textLayoutParams.setMargins(DensityUtil.dip2px(context, 30), 0,
				DensityUtil.dip2px(context, 30), 0);
		textView.setLayoutParams(textLayoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(-1);
		textView.setTextSize(12.0F);
		textView.setText(message);
		contentLayout.addView(textView);
		this.view = contentLayout;
	}

	/**
	 * Creates a new Toast on every call but reuses the same view; y is the pixel offset from the
	 * top edge, with no horizontal offset and the short duration.
	 */
	public final void show(int y) {
		Toast localToast = new Toast(this.context);
		localToast.setGravity(48, 0, y);
		localToast.setDuration(0);
		localToast.setView(this.view);
		localToast.show();
	}
}
