/*
 * Loads PNG images from the app's assets into bitmaps and drawables, builds selector drawables
 * that show one image when pressed or focused and another otherwise, and converts between dp, sp
 * and pixels using the display metrics. Both asset selector methods load their images through
 * getDrawable, and getSelectorFromAsserts first adds a density suffix to each name. A missing
 * asset is printed rather than thrown, so callers get a null image instead of an exception.
 */
package com.cmcc.migusso.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;

public class ResUtil {

	/**
	 * Wraps the decoded asset as a NinePatchDrawable when the bitmap carries a valid nine-patch
	 * chunk, otherwise as a BitmapDrawable. Any exception is printed and null is returned,
	 * including the one raised when decodeStream returns null for data it cannot decode.
	 */
	public static Drawable getDrawable(Context ctx, String pngFullName) {
		Drawable drawable = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(ctx.getAssets()  
					.open(pngFullName));  
			byte[] chunk = bitmap.getNinePatchChunk();
			if(NinePatch.isNinePatchChunk(chunk)){
				drawable = new NinePatchDrawable(ctx.getResources(), bitmap, chunk, new Rect(),null);  
			}else{
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Always opens "<preName>_xxxhdpi.png" whatever the screen density, e.g. "icon" opens
	 * "icon_xxxhdpi.png", and wraps it as a plain BitmapDrawable with no nine-patch handling.
	 */
	public static Drawable getDrawableFromAsserts(Context context, String preName){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		// 固定使用xxxhdpi资源
		String fullName = preName + "_xxxhdpi.png";
		Drawable drawable = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets()  
					.open(fullName));  
			drawable = new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	/**
	 * Only IOException is caught; an asset that opens but cannot be decoded gives null from
	 * decodeStream.
	 */
	public static Bitmap getBitmap(Context context, String pngFullName){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(context.getAssets()  
					.open(pngFullName));  
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
		
	}
	
	public static StateListDrawable getSelector(Context ctx, String normalPngName,String pressedPngName){
		Drawable normalDrawble = getDrawable(ctx,normalPngName);
		Drawable pressedDrawble = getDrawable(ctx,pressedPngName);
		StateListDrawable bgzoomin = new StateListDrawable();
		// The first entry whose states the view satisfies wins, so the pressed and focused entries
		// must come before the enabled-only and empty ones. An enabled, pressed, unfocused view
		// fails this set and matches the next one, while an enabled idle view falls through to
		// {enabled}.
		bgzoomin.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused},pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_focused}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_enabled}, normalDrawble);
		// An empty set matches every state, so it must stay last as the fallback.
		bgzoomin.addState(new int[]{}, normalDrawble);
		return bgzoomin;
	}
	public static StateListDrawable getSelectorFromAsserts(Context context, String normalPngName,String pressedPngName){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		String adapterNormalPngName = normalPngName + "_hdpi.png";// 默认hdpi
		String adapterPressPngName = pressedPngName + "_hdpi.png";
		// Only exact values match. 320 gives "_xhdpi.png", and 120 and 160 share "_mdpi.png". Any
		// other density, such as 420, keeps the "_hdpi.png" default set above.
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			adapterNormalPngName = normalPngName + "_hdpi.png";// 240
			adapterPressPngName = pressedPngName + "_hdpi.png";
			break;
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
			adapterNormalPngName = normalPngName + "_mdpi.png";// 160
			adapterPressPngName = pressedPngName + "_mdpi.png";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			adapterNormalPngName = normalPngName + "_xhdpi.png";// 320
			adapterPressPngName = pressedPngName + "_xhdpi.png";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			adapterNormalPngName = normalPngName + "_xxhdpi.png";// 480
			adapterPressPngName = pressedPngName + "_xxhdpi.png";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			adapterNormalPngName = normalPngName + "_xxxhdpi.png";// 640
			adapterPressPngName = pressedPngName + "_xxxhdpi.png";
			break;
		default:
			break;
		}
		Drawable normalDrawble = getDrawable(context,adapterNormalPngName);
		Drawable pressedDrawble = getDrawable(context,adapterPressPngName);
		StateListDrawable bgzoomin = new StateListDrawable();
		bgzoomin.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused},pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_focused}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_enabled}, normalDrawble);
		bgzoomin.addState(new int[]{}, normalDrawble);
		return bgzoomin;
	}
	
	/**
	 * If the first lookup throws, both drawables stay null. If only the second throws, the normal
	 * image is kept and the pressed one stays null.
	 */
	public static StateListDrawable getSelectorByIds(Context ctx, int normalPngId,int pressedPngId){
		Drawable normalDrawble = null;
		Drawable pressedDrawble = null;
		try {
			normalDrawble = ctx.getResources().getDrawable(normalPngId);
			pressedDrawble = ctx.getResources().getDrawable(pressedPngId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		StateListDrawable bgzoomin = new StateListDrawable();
		bgzoomin.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_focused},pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_focused}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_pressed}, pressedDrawble);
		bgzoomin.addState(new int[]{android.R.attr.state_enabled}, normalDrawble);
		bgzoomin.addState(new int[]{}, normalDrawble);
		return bgzoomin;
	}
	
	/**
	 * Adding 0.5 before the int cast truncates rounds non-negative results to the nearest pixel:
	 * 7dp at density 1.5 gives 10.5 + 0.5 = 11.
	 */
	public static int dp2px(Context context,float dpValue){
		float density = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue * density +0.5f);
	}
	
	public static int px2dp(Context context, float pxValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (pxValue / scale + 0.5f);  
	}
	
	public static int px2sp(Context context, float pxValue) {  
        // scaledDensity includes the user's font-size setting, so the result follows that setting:
        // 30px at 2.0 gives 15.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (pxValue / fontScale + 0.5f);  
	}  
	
	/** 
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素) 
     */  
    public static int sp2px(Context context, float spValue) {  
        // 14sp at scaledDensity 3.0 gives 42.5, which the cast truncates to 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (spValue * fontScale + 0.5f);  
    } 
}
