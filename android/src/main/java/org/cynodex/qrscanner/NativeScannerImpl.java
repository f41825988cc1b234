/*
 * Opens a full-screen camera scanner over the app's activity and passes what it reads back to the
 * app. Both public scan methods go through scan, which sends the QR choice as the boolean extra
 * EXTRA_QR. ScannerActivity reads that extra to pick its formats, and runs the camera only between
 * onResume and onPause. On the first result it sets the display property and finishes itself.
 */
package org.cynodex.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.ui.Display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Android implementation: opens the ZBar camera scanner over the app. The scanned text is handed
 * to the app as the display property "scanResult".
 */
public class NativeScannerImpl {
    /**
     * The intent extra key, written by scan and read back in ScannerActivity.onCreate.
     */
    static final String EXTRA_QR = "qr";

    public void scanQRCode() {
        scan(true);
    }

    public void scanBarCode() {
        scan(false);
    }

    private void scan(boolean qr) {
        Activity act = AndroidNativeUtil.getActivity();
        // The scanner is its own activity, so this returns as soon as it is started; the scanned
        // text only arrives later through the display property.
        act.startActivity(new Intent(act, ScannerActivity.class).putExtra(EXTRA_QR, qr));
    }

    public boolean isSupported() {
        // FEATURE_CAMERA_ANY is true for a camera facing any direction, so a device with only a
        // front camera still counts as supported.
        return AndroidNativeUtil.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The scanner screen: QR codes only, or every bar code format but QR.
     */
    public static class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
        private ZBarScannerView scannerView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            scannerView = new ZBarScannerView(this);
            // Without the extra the default is true, so an intent that lacks it scans QR codes.
            scannerView.setFormats(formats(getIntent().getBooleanExtra(EXTRA_QR, true)));
            setContentView(scannerView);
        }

        static List<BarcodeFormat> formats(boolean qr) {
            if (qr) {
                return Collections.singletonList(BarcodeFormat.QRCODE);
            }
            // This copies ALL_FORMATS, so the remove below changes only this list. It does not
            // touch the library's own list.
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>(BarcodeFormat.ALL_FORMATS);
            formats.remove(BarcodeFormat.QRCODE);
            return formats;
        }

        @Override
        protected void onResume() {
            super.onResume();
            // The handler is set before startCamera, so the first decoded frame already has
            // somewhere to go.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }

        @Override
        protected void onPause() {
            super.onPause();
            // The camera is released whenever the screen leaves the foreground, and onResume
            // starts it again.
            scannerView.stopCamera();
        }

        @Override
        public void handleResult(Result result) {
            Display.getInstance().setProperty("scanResult", result.getContents());
            // Closing the scanner returns the user to the app's activity, which reads the text
            // from the scanResult property.
            finish();
        }
    }
}
