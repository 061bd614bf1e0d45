/*
 * A QR scanner page. It asks for camera permission if needed, then hands scanCallback to the
 * barcode view. Decoded text is parsed into a navigation action: a supported one closes this page
 * and jumps there, an unsupported one shows a toast. The barcode view is resumed and paused with
 * the fragment.
 */
package com.renlaro.scan.fragment;

import com.renlaro.app.libraries.channel.R;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ToastUtil;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.PermissionManager;

import java.util.List;

public class CodeScanFragment extends BaseBizRootViewFragment {

    //同一结果重复扫描的最小间隔（毫秒）
    private static final int DEBOUNCE_MS = 2000;

    private DecoratedBarcodeView barcodeView;

    private View closeButton;

    /**
     * Starts null, so the first non-null result never equals it and is always accepted.
     */
    private String lastResult;

    private long lastScanTime;

    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // uptimeMillis is monotonic, so wall-clock changes cannot upset the interval check.
            long now = SystemClock.uptimeMillis();
            // Passes when the text differs or DEBOUNCE_MS has passed since the last accepted scan.
            // With the same code at 1000 ms, a repeat at 2500 is dropped (1500 < 2000) and one at
            // 3000 is taken (2000 >= 2000).
            if (result.getText() != null && (!result.getText().equals(lastResult) || now - lastScanTime >= DEBOUNCE_MS)) {
                lastScanTime = now;
                // Recorded before parsing, so an unsupported code is debounced too and its toast
                // is not repeated for each decode.
                lastResult = result.getText();

                Navigation.Action action = Navigation.Action.parse(lastResult, null);
                if (action != null) {
                    popFragment();
                    Navigation.jumpTo(action);
                } else {
                    ToastUtil.showToast("不支持的二维码");
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.code_scan_fragment, container, false);
    }

    @Override
    public void onInitView() {
        barcodeView = (DecoratedBarcodeView) findView(R.id.barcode_scanner);
        closeButton = findView(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });

        if (PermissionManager.hasPermission(getActivity(), PermType.CAMERA)) {
            startScanning();
        } else {
            PermissionManager.request(getActivity(), new PermType[]{PermType.CAMERA})
                .setCallback(new PermissionManager.Callback() {
                    @Override
                    public void onResult(PermType[] granted, PermType[] reject) {
                        // A null or empty granted array counts as refusal, and scanning is then
                        // not started.
                        if (granted == null || granted.length <= 0) {
                            ToastUtil.showToast("摄像头权限获取失败，无法使用扫码");
                        } else {
                            startScanning();
                        }
                    }
                }).start();
        }
    }

    private void startScanning() {
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory());
        barcodeView.b(scanCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        barcodeView.pause();
    }
}
