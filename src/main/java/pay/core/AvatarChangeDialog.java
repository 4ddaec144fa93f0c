/*
 * Shows a centered, untitled dialog with three text buttons loaded from a layout resolved by name.
 * Each of the two action buttons dismisses the dialog and then, if a listener is set, reports the
 * choice through AvatarChangeListener; the cancel button only dismisses. The views are wired in
 * onCreate, so the listener may be assigned any time before a tap.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Lets the user take a new avatar picture or pick one from the album.
 */
public final class AvatarChangeDialog extends Dialog {

    private TextView takePictureTv;
    private TextView albumTv;
    private TextView cancelTv;
    /**
     * Public and nullable; when it is null, taps still dismiss the dialog but no callback fires.
     */
    public AvatarChangeListener listener;
    private Context context;

    public interface AvatarChangeListener {
        void onTakePicture();

        void onPickFromAlbum();
    }

    public AvatarChangeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android accepts window features only before
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored while the back key still cancels, so the dialog closes only
        // through a button or back.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Layout and view ids are resolved by name at run time through ResourceUtil; the names
        // must match views in that layout, because the casts and setOnClickListener calls below
        // assume non-null views.
        setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_change_avatar"));
        takePictureTv = (TextView) findViewById(ResourceUtil.getViewId(context,
                "sso_str_change_avatar_take_picture_Tv"));
        albumTv = (TextView) findViewById(ResourceUtil.getViewId(context,
                "sso_str_change_avatar_take_picture_album_Tv"));

        cancelTv = (TextView) findViewById(ResourceUtil.getViewId(context, "sso_str_change_Avatar_cancel_Tv"));
        takePictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the dialog is already gone when the camera
                // or album flow starts.
                if (AvatarChangeDialog.this != null && AvatarChangeDialog.this.isShowing()) {
                    AvatarChangeDialog.this.dismiss();
                }
                if(listener != null) {
                    listener.onTakePicture();
                }
            }

        });

        albumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvatarChangeDialog.this != null && AvatarChangeDialog.this.isShowing()) {
                    AvatarChangeDialog.this.dismiss();
                }
                if(listener != null) {
                    listener.onPickFromAlbum();
                }
            }

        });
        
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvatarChangeDialog.this != null && AvatarChangeDialog.this.isShowing()) {
                    AvatarChangeDialog.this.dismiss();
                }

            }

        });

    }
}
