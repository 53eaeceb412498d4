/*
 * Opens the ZXing barcode scanner as soon as the screen is created. When a code is read, its text
 * goes to QrCodeResultActivity as the "vehiclename" extra. The scan result returns through
 * onActivityResult, where IntentIntegrator parses it.
 */
package com.lorravan.sivagiri.bus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorravan.sivagiri.R;

public class QrCodeScanningActivity extends AppCompatActivity {


    String scannedCode;

    Barcode barcodeResult;
    private IntentIntegrator qrScan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code_scanning);

        openQRCodeScanner();


    }

    private void openQRCodeScanner()
    {
        qrScan = new IntentIntegrator(this);
        // Scanning follows device rotation, the beep is turned off and camera id 0 is requested.
        qrScan.setOrientationLocked(false);
        qrScan.setPrompt("Scan the bus QR code to input your data");
        qrScan.setCameraId(0);
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult != null) {
            // Null contents mean the scan ended without reading a code, for example when the user
            // backs out.
            if(scanningResult.getContents() == null) {
                Toast.makeText(QrCodeScanningActivity.this, "Result Not Found", Toast.LENGTH_LONG).show();
            }
            else {
                // Only results carrying the scanner's own request code open the result screen.
                if (IntentIntegrator.REQUEST_CODE == requestCode ) {

                    // process received data
                    scannedCode = scanningResult.getContents();
                    Toast.makeText(QrCodeScanningActivity.this, ""+scannedCode, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(QrCodeScanningActivity.this, QrCodeResultActivity.class);
                    // This key must match the one QrCodeResultActivity reads in onCreate.
                    intent.putExtra("vehiclename",scannedCode);
                    startActivity(intent);
                }
            }
        }
    }

}
