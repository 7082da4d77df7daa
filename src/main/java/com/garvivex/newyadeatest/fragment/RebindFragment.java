/*
 * Screen for checking and correcting the controller and GPS data recorded against a bike frame
 * number. The frame number, the three controller values and the GPS ID/ICCID come either from a
 * barcode scan or from space-separated text typed into two input fields. Scan results are routed
 * by mScanField in handleActivityResult. The car-info button fetches the server's record for the
 * frame number into vehicle. Compare checks the on-screen values against that record, and fix
 * sends the on-screen values to the server, using vehicle's values for any that are empty. Views
 * come partly from ButterKnife and partly from findViewById in onCreateView.
 */
package com.garvivex.newyadeatest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garvivex.newyadeatest.CaptureActivityAnyOrientation;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.beans.BikeInfo;
import com.garvivex.newyadeatest.beans.BindedVehicle;
import com.garvivex.newyadeatest.beans.FixInfo;
import com.garvivex.newyadeatest.beans.ParamBikeInfo;
import com.garvivex.newyadeatest.beans.ParamFix;
import com.garvivex.newyadeatest.rest.RestClient;
import com.garvivex.newyadeatest.support.GlobalContext;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RebindFragment extends Fragment {
    @BindView(R.id.scan_vin_btn)
    ImageView mBtnScanVin;
    @BindView(R.id.scan_gps_btn)
    ImageView mBtnScanGps;
    @BindView(R.id.gps_code_text)
    TextView mEtGpsCode;
    @BindView(R.id.car_message_content)
    TextView mCarMessage;
    @BindView(R.id.sn_text)
    EditText mSnId;
    /**
     * Set together by a GPS scan or GPS text input. When mIccid is non-empty, onFix sends it
     * instead of the looked-up ICCID, and nothing here clears it.
     */
    private String mGpsCode;
    private String mIccid;
    @BindView(R.id.compare_result_txt)
    TextView mCompareResult;
    @BindView(R.id.input_vin_txt)
    EditText inputVin;
    @BindView(R.id.input_gps_txt)
    EditText inputGps;

    /**
     * These three views are found by findViewById rather than ButterKnife, so the generated
     * unbinder never nulls them.
     */
    private TextView address;
    private TextView soundCode;
    private TextView code;
    /**
     * Last successful server lookup, null until onClickCarMessage succeeds. Both compare and fix
     * refuse to run without it.
     */
    private BindedVehicle vehicle;
    public static boolean isShowBluetooth = true;

    /**
     * Tags written into mScanField before a scan starts, so that handleActivityResult knows which
     * fields the later result fills.
     */
    private final int ID_SCAN_VIN = 1;
    private final int ID_SCAN_GPS = 2;
    private final int ID_SCAN_ICCID = 3;
    private final int ID_SCAN_SN = 4;
    /**
     * 0 初始值
     * 1 扫描车架号
     * 2 扫描GPS号
     */
    private int mScanField = 0;
    /**
     * Copies of the last parsed VIN parts. The scan path and the manual-input path both write them
     * alongside the text views.
     */
    private String mAddressStr;
    private String mSoundCodeStr;
    private String mSnStr;
    private String mCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rebind, container, false);
        code = (TextView) view.findViewById(R.id.code_text);
        address = (TextView) view.findViewById(R.id.address_text);
        soundCode = (TextView) view.findViewById(R.id.sound_code_text);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The three scan handlers start the same ZXing capture activity, unlocked so it can rotate and
     * shown with an empty prompt. They differ only in the mScanField value set first. That value
     * must be set before initiateScan, because the result arrives later through
     * handleActivityResult.
     */
    @OnClick(R.id.scan_sn_btn)
    void onScanSn() {
        mScanField = ID_SCAN_SN;

        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @OnClick(R.id.scan_vin_btn)
    void onScanVin() {
        mScanField = ID_SCAN_VIN;

        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @OnClick(R.id.scan_gps_btn)
    void onScanGps() {
        mScanField = ID_SCAN_GPS;

        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @OnClick(R.id.btn_compare)
    void onCompare() {
        // Both guards show a toast and return, leaving the previous result text unchanged.
        if (mCarMessage.getText() == null || vehicle == null) {
            Toast.makeText(GlobalContext.getGlobalContext(), "尚未扫描车架号或未点击获取车辆信息！", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(mSnId.getText())) {
            Toast.makeText(GlobalContext.getGlobalContext(), "请输入车架号", Toast.LENGTH_LONG).show();
            return;
        }

        String compareResult = "";
        boolean isCode = false;
        boolean isAddress = false;
        boolean isPassword = false;
        boolean isGps = false;
        // An empty field counts as a mismatch because its flag stays false. The comparison uses
        // the views' current text, whether it came from a scan or from manual input.
        if (!code.getText().equals("")) {
            isCode = code.getText().equals(vehicle.controllerId);
        }
        if (!address.getText().equals("")) {
            isAddress = address.getText().equals(vehicle.controllerAddress);
        }
        if (!soundCode.getText().equals("")) {
            isPassword = soundCode.getText().equals(vehicle.controllerPassword);
        }
        if (!mEtGpsCode.getText().equals("")) {
            isGps = mEtGpsCode.getText().equals(vehicle.gpsId);
        }
        // Mismatch messages are appended in a fixed order: code, address, auth value, GPS ID. For
        // example, if only the code and the GPS ID differ, the result is the code message followed
        // by the GPS message.
        if (isCode && isAddress && isPassword && isGps) {
            compareResult = "完全一致";
        } else {
            if (!isCode) {
                compareResult = "中控编码不同；";
            }
            if (!isAddress) {
                compareResult += "中控地址不同；";
            }
            if (!isPassword) {
                compareResult += "中控鉴权码不同；";
            }
            if (!isGps) {
                compareResult += "GPS ID不同；";
            }
        }

        mCompareResult.setText(compareResult);
    }

    /*
    Scan results handler
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request code that is not the ZXing scan request,
        // and such results go to the Fragment's own onActivityResult. A scan with null contents
        // changes nothing.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.e("RebindFragment", String.valueOf(scanResult));
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                if (mScanField == ID_SCAN_SN) {
                    mSnStr = scanResult.getContents();
                    // Only the text before the first slash is shown, so ABC123/9 gives ABC123,
                    // while mSnStr keeps the full string. A string made only of slashes splits
                    // into an empty array, so the whole string is shown.
                    if (mSnStr != null && mSnStr.contains("/")) {
                        String[] contents = mSnStr.split("/");
                        if (contents.length > 0) {
                            mSnId.setText(contents[0]);
                        } else {
                            mSnId.setText(mSnStr);
                        }
                    } else {
                        mSnId.setText(mSnStr);
                    }
                } else if (mScanField == ID_SCAN_VIN) {
                    // Expects exactly three parts separated by single spaces: code, address and
                    // auth value, e.g. C1 A1 P1. Any other count, including one caused by a
                    // doubled space, leaves every field unchanged.
                    String[] str = scanResult.getContents().split(" ");
                    if (str.length == 3) {
                        code.setText(str[0]);
                        address.setText(str[1]);
                        mAddressStr = str[1];
                        soundCode.setText(str[2]);
                        mSoundCodeStr = str[2];
                        mCode = str[0];
                    }

                } else if (mScanField == ID_SCAN_GPS) {
                    String strcon = scanResult.getContents();
                    // Only one leading space is stripped. A tab anywhere makes tab the separator;
                    // otherwise a single space is used. For example, " 8612\t8986" becomes GPS
                    // code 8612 and ICCID 8986, and a result that does not split into exactly two
                    // parts is ignored.
                    if (strcon.startsWith(" ")) {
                        strcon = strcon.substring(1);
                    }
                    String[] str;
                    if (strcon.contains("\t")) {
                        str = strcon.split("\t");
                    } else {
                        str = strcon.split(" ");
                    }
                    if (str.length == 2) {
                        mEtGpsCode.setText(str[0]);
                        mGpsCode = str[0];
                        mIccid = str[1];
                    }

                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.get_car_message_btn)
    void onClickCarMessage() {
        // The frame number is captured before the request, so the callback records the value that
        // was actually queried even if the field is edited before the reply arrives.
        String sn = String.valueOf(mSnId.getText());
        if (TextUtils.isEmpty(mSnId.getText())) {
            Toast.makeText(GlobalContext.getGlobalContext(), "请输入车架号", Toast.LENGTH_LONG).show();
            return;
        }

        ParamBikeInfo pi = new ParamBikeInfo();
        pi.setVin(sn);
        RestClient.getRestService()
                .listall(pi, new Callback<BikeInfo>() {
                    @Override
                    public void success(BikeInfo restResponse, Response response) {
                        // Only code 200 counts as found. Any other code shows the server's message
                        // and leaves vehicle unchanged.
                        if (restResponse.getCode() == 200) {
                            BindedVehicle bindedVehicle = new BindedVehicle();
                            bindedVehicle.controllerId = restResponse.getData().getBluetoothName();
                            bindedVehicle.controllerAddress = restResponse.getData().getCtrlAddress();
                            bindedVehicle.controllerPassword = restResponse.getData().getCtrlJmq();
                            bindedVehicle.gpsId = restResponse.getData().getImei();
                            bindedVehicle.imsi = restResponse.getData().getIccid();
                            bindedVehicle.snPassword = restResponse.getData().getVinCode();
                            bindedVehicle.sendCountry = restResponse.getData().getSendCountry();
                            bindedVehicle.iccid = restResponse.getData().getIccid();
                            bindedVehicle.snId = sn;
                            // vehicle is only replaced on success, so a failed lookup keeps the
                            // previous bike's data for comparing; fix takes it only for its own
                            // frame number.
                            vehicle = bindedVehicle;

                            // Lists every looked-up value, one per line.
                            mCarMessage.setText(
                                    "蓝牙ID：" + bindedVehicle.controllerId + "\n" +
                                            "蓝牙地址：" + bindedVehicle.controllerAddress + "\n" +
                                            "蓝牙鉴权码：" + bindedVehicle.controllerPassword + "\n" +
                                            "GPS ID：" + bindedVehicle.gpsId + "\n" +
                                            "ICCID：" + bindedVehicle.iccid + "\n" +
                                            "密码：" + bindedVehicle.snPassword + "\n" +
                                            "国家：" + bindedVehicle.sendCountry + "\n");
                        } else {
                            Toast.makeText(GlobalContext.getGlobalContext(), restResponse.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(GlobalContext.getGlobalContext(), "查询失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @OnClick(R.id.input_vin_btn)
    void onClickInputVin() {
        // Same parsing as a VIN scan, applied to typed text: exactly three space-separated parts,
        // or nothing changes.
        if (inputVin.getText() == null) {
            return;
        }

        String[] str = inputVin.getText().toString().split(" ");
        if (str.length == 3) {
            code.setText(str[0]);
            address.setText(str[1]);
            mAddressStr = str[1];
            soundCode.setText(str[2]);
            mSoundCodeStr = str[2];
            mCode = str[0];
        }
    }

    @OnClick(R.id.input_gps_btn)
    void onClickInputGps() {
        // Unlike the GPS scan path, this path handles neither a leading space nor a tab; only a
        // single space separates the two parts.
        if (inputGps.getText() == null) {
            return;
        }

        String[] str = inputGps.getText().toString().split(" ");
        if (str.length == 2) {
            mEtGpsCode.setText(str[0]);
            mGpsCode = str[0];
            mIccid = str[1];
        }
    }

    @OnClick(R.id.btn_fix)
    void onFix() {
        // The fallback values below belong to the looked-up bike, so the frame number must be its.
        if (vehicle == null || !mSnId.getText().toString().equals(vehicle.snId)) {
            Toast.makeText(GlobalContext.getGlobalContext(), "尚未扫描车架号或未点击获取车辆信息！", Toast.LENGTH_LONG).show();
            return;
        }

        // The code text or the GPS code must be filled in. The address alone does not satisfy this
        // check, although it is still sent.
        if (TextUtils.isEmpty(code.getText()) && TextUtils.isEmpty(mEtGpsCode.getText())) {
            Toast.makeText(GlobalContext.getGlobalContext(), "请输入更换信息", Toast.LENGTH_LONG).show();
            return;
        }

        // Indeterminate progress dialog that stays open until one of the callbacks dismisses it.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .backgroundColor(getResources().getColor(R.color.white))
                .content(R.string.fixing)
                .contentColor(getResources().getColor(R.color.black))
                .progress(true, 15000).build();
        dialog.show();

        ParamFix pf = new ParamFix();
        pf.setVin(mSnId.getText().toString());
        // Each value is the one on screen when non-empty, otherwise the looked-up one. For
        // example, with an empty GPS field and mIccid unset, both the GPS IMEI and the ICCID come
        // from vehicle. Only the frame number, GPS IMEI, controller address and ICCID are sent.
        pf.setGpsImei(!mEtGpsCode.getText().equals("") ? String.valueOf(mEtGpsCode.getText()) : vehicle.gpsId);
        pf.setCtrlAddress(!address.getText().equals("") ? String.valueOf(address.getText()) : vehicle.controllerAddress);
        pf.setGpsIccid(!TextUtils.isEmpty(mIccid) ? String.valueOf(mIccid) : vehicle.iccid);

        RestClient.getRestService()
                .fix(pf, new Callback<FixInfo>() {
                    @Override
                    public void success(FixInfo restResponse, Response response) {
                        // A non-200 code goes through fixFailed, which dismisses the dialog
                        // without checking whether it was cancelled.
                        if (restResponse.getCode() == 200) {
                            Toast.makeText(GlobalContext.getGlobalContext(), restResponse.getMsg(), Toast.LENGTH_LONG).show();

                            if (dialog != null && !dialog.isCancelled()) {
                                dialog.dismiss();
                            }
                        } else {
                            fixFailed(dialog);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The fragment may have been detached by the time the callback runs.
                        Toast.makeText(GlobalContext.getGlobalContext(), GlobalContext.getGlobalContext().getString(R.string.fix_failed), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Failure path: shows a toast through the application context, then dismisses the dialog.
     */
    private void fixFailed(MaterialDialog dialog) {
        Toast.makeText(GlobalContext.getGlobalContext(), GlobalContext.getGlobalContext().getString(R.string.fix_failed), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Builds the toast from getActivity and getString, so it needs the fragment to be attached
     * when called.
     */
    private void fixSuccess(MaterialDialog dialog) {
        Toast.makeText(getActivity(), getString(R.string.fix_success), Toast.LENGTH_SHORT).show();
        if (dialog != null && !dialog.isCancelled()) {
            dialog.dismiss();
        }
    }
}
