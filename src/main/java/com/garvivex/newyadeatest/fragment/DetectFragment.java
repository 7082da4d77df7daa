/*
 * A fragment screen for scanning a vehicle code and connecting to the vehicle over Bluetooth. A
 * scan whose text splits into exactly three space-separated parts fills the code, address and
 * sound-code fields and saves the code. The link button then connects through RikyInfoBtUtils with
 * the stored address and sound code, and shows a progress dialog until the vehicle status arrives.
 * On success it opens DetectDetailActivity. A separate button opens MonitorActivity with the typed
 * code, and setSmartLightTime pushes light timing parameters through the same utility class.
 */
package com.garvivex.newyadeatest.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvivex.newyadeatest.CaptureActivityAnyOrientation;
import com.garvivex.newyadeatest.DetectDetailActivity;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.bleyadeademo.MonitorActivity;
import com.garvivex.newyadeatest.support.LocalStorage;
import com.garvivex.newyadeatest.utils.DialogUtils;
import com.garvivex.newyadeatest.utils.LightSettingUtils;
import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

public class DetectFragment extends Fragment {

    @BindView(R.id.link_btn)
    Button linkBtn;
    @BindView(R.id.code_text)
    EditText code;
    @BindView(R.id.address_text)
    TextView address;
    @BindView(R.id.sound_code_text)
    TextView soundCode;
    /**
     * These two fields are set only by a successful three-part scan; before that they stay null
     * and are passed as such to connect.
     */
    private String addressStr;
    private String soundCodeStr;

    public static boolean isShowBluetooth = true;

    @OnClick(R.id.link_btn)
    public void onClickLink(){
        // The order is connect, then authenticate, then the status check, and only then
        // bindBluetooth requests the vehicle status.
        RikyInfoBtUtils.connect(addressStr, soundCodeStr);
        RikyInfoBtUtils.authenticate();
        RikyInfoBtUtils.checkBleStatus(getActivity());
        bindBluetooth();
    }

    @OnClick(R.id.scan_vin_btn)
    public void onClickScan(){
        // The integrator is built on the host activity, so the scan result comes back to the
        // activity; handleActivityResult is the method here that parses it.
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        // An empty prompt means the scanner screen shows no instruction text.
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when requestCode is not the scanner's, which sends
        // control to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // Splitting on single spaces means "A1 B2 C3" gives three parts. An extra space
                // adds an empty part, so the count no longer matches and nothing is filled in.
                String[] codeStr = result.getContents().split(" ");
                Log.e("ActivityResult:======", codeStr.toString());
                if (codeStr.length == 3) {
                    code.setText(codeStr[0]);
                    address.setText(codeStr[1]);
                    addressStr = codeStr[1];
                    soundCode.setText(codeStr[2]);
                    soundCodeStr = codeStr[2];
                    // The saved SNID is read back from the code field just set, so it equals
                    // codeStr[0].
                    LocalStorage.saveSNID(code.getText().toString());

                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void bindBluetooth() {
        // The dialog is dismissed in both callbacks, so it closes whether the status request
        // succeeds or fails.
        final ProgressDialog dialog = DialogUtils.createProgressDialog("正在进行车辆蓝牙连接，激活车辆，请稍后", getActivity());
        dialog.show();
        RikyInfoBtUtils.getVehicleStatus(new RikyInfoBtUtils.OnVehicleStatusListener() {
            @Override
            public void onSuccess(VehicleStatus vehicleStatus) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetectDetailActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFail(Throwable tr) {
                dialog.dismiss();
                Toast.makeText(getActivity(), "蓝牙连接失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detect, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void setSmartLightTime(int begin, int end, int delay) {
        // The shared parameter object is reused when it exists; otherwise a fresh one is built for
        // this call.
        RikyInfoBtUtils.LightParameter lightParameter = RikyInfoBtUtils.mLightParameter;
        if(lightParameter == null)
        {
            lightParameter = new RikyInfoBtUtils.LightParameter();
        }
        if (lightParameter != null) {
            // Only the color comes from saved settings, while begin, end and delay are copied as
            // given.
            lightParameter.color = LightSettingUtils.getLastSelectedEmotionColor();
            lightParameter.start = begin;
            lightParameter.end   = end;
            lightParameter.delay = delay;
            // The success flag is ignored, so the caller gets no signal if applying the parameters
            // fails.
            RikyInfoBtUtils.setLightCustParams(lightParameter, new RikyInfoBtUtils.OnResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                }
            });
        }
    }

    @OnClick(R.id.new_ble_btn)
    void onClickJumpToBle(){
        String bleName = code.getText().toString();
        // The length check alone already excludes the empty string. A five-character code such as
        // "AB123" is rejected, while "AB1234" is passed on as bleName.
        if(!bleName.equals("") && bleName.length() > 5) {
            Intent intent = new Intent(getActivity(), MonitorActivity.class);
            intent.putExtra("bleName", bleName);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "请先输入中控编码", Toast.LENGTH_LONG).show();
        }
    }
}
