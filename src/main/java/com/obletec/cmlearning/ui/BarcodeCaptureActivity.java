/*
 * Scans QR codes continuously with the camera. For codes that carry a TV push request, it opens
 * the TV box screen for the device the code describes. Each decoded text is shown as a toast and
 * passed to parseResult, which reads the box's address, MAC, port and device id from URI query
 * parameters. The scanner view is resumed and paused with the activity.
 */
package com.obletec.cmlearning.ui;

import android.net.Uri;
import android.os.Bundle;

import com.chinamobile.multiscreen.TVBox;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.util.UIUtils;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

/**
 * 扫描二维码
 */
public class BarcodeCaptureActivity extends AbstractActivity {

    CompoundBarcodeView mCompoundBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        mCompoundBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_view);
        // decodeContinuous keeps calling back for every code it decodes, not only the first.
        mCompoundBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                UIUtils.showLongToast(result.getText());
                parseResult(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera preview when the activity comes to the front; onPause stops it while
        // the activity is away.
        mCompoundBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCompoundBarcodeView.pause();
    }

    /**
     * 解析结果
     */
    private void parseResult(String result) {
        Uri uri = Uri.parse(result);
        // Requires the query parameter push to equal "pushTV" exactly, matched case-sensitively;
        // any other code is only shown as a toast.
        if (uri != null && "pushTV".equals(uri.getQueryParameter("push"))) {
            String ip = uri.getQueryParameter("ip");
            String mac = uri.getQueryParameter("mac");
            // Integer.parseInt throws when port is missing or not a number; such codes are
            // ignored.
            int port;
            try {
                port = Integer.parseInt(uri.getQueryParameter("port"));
            } catch (NumberFormatException e) {
                return;
            }
            String userid = uri.getQueryParameter("userid");
            String deviceid = uri.getQueryParameter("deviceid");

            TVBox tvBox = new TVBox();
            tvBox.setDeviceId(deviceid);
            // The display name is fixed and is never taken from the code.
            tvBox.setDeviceName("电视");
            tvBox.setIPAddress(ip);
            tvBox.setMacAddress(mac);
            tvBox.setPort(port);

            MyTVBoxActivity.showMyTVBoxActivity(mContext, tvBox);
        }
    }
}
