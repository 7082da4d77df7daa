/*
 * Shows a vehicle's position on an AMap map and opens its detail pages, keyed by a serial number
 * typed or scanned into mSnId. The map view is created in onCreateView and gets each fragment
 * lifecycle call forwarded to it. Clicking show_location fetches the position over Retrofit,
 * converts GPS coordinates to the map's system, draws or moves a single marker, centres the camera
 * and reverse-geocodes an address. The two detail buttons instead open a browser URL built from
 * the serial. isShowText, shared between the click handlers and the fetch callback, picks whether
 * a fetched result is drawn on the map or printed as text.
 */
package com.garvivex.newyadeatest.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garvivex.newyadeatest.CaptureActivityAnyOrientation;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.beans.BikeLocationInfo;
import com.garvivex.newyadeatest.rest.RestClient;
import com.garvivex.newyadeatest.rest.request.GarvivexCommonRequest;
import com.garvivex.newyadeatest.support.Constants;
import com.garvivex.newyadeatest.support.GlobalContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationDataFragment extends Fragment {
    private static String TAG = "location";

    @BindView(R.id.sn_text)
    EditText mSnId;

    @BindView(R.id.person_location)
    MapView locationMap;

    @BindView(R.id.location_now)
    TextView locationNow;

    @BindView(R.id.last_time)
    TextView vehicleTime;

    @BindView(R.id.gps_id)
    TextView VehicleGps;

    @BindView(R.id.show_msg)
    TextView show_msg;


    private AMap aMap;
    private LatLng vehicleLatLng;
    /**
     * The single vehicle marker, reused and moved on later fetches and rebuilt only after it has
     * become hidden.
     */
    protected Marker vehicleMarker;

    /**
     * Tag stored in mScanField when a scan starts, so that handleActivityResult knows the scanned
     * text belongs in the serial field.
     */
    private final int ID_SCAN_SN = 4;
    private String mSnStr;
    /**
     * Stays 0 until the first scan starts; ID_SCAN_SN is the only other value ever assigned.
     */
    private int mScanField = 0;
    /**
     * Set to true by both detail-page buttons and to false by onClickNow. The fetch callback reads
     * it when the reply arrives to choose between writing raw coordinates into show_msg and
     * drawing the map.
     */
    boolean isShowText=false;

    public LocationDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_location_data, container, false);
        // Must run before locationMap is touched, since that field is only assigned here by the
        // binder.
        ButterKnife.bind(this, view);
        // The MapView gets onCreate with the saved state before getMap is used; the forwarding
        // overrides below keep its lifecycle in step with the fragment's.
        locationMap.onCreate(savedInstanceState);
        aMap = locationMap.getMap();
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
        locationMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationMap.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        locationMap.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state into the bundle that onCreateView later hands back to
        // locationMap.onCreate.
        locationMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        locationMap.onLowMemory();
    }


    @OnClick(R.id.scan_sn_btn)
    void onScanSn() {
        // Records that the pending scan targets the serial field; the result comes back later
        // through handleActivityResult.
        mScanField = ID_SCAN_SN;
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        // The scan is started from the host activity, so its result is delivered to the activity
        // rather than this fragment, and it is parsed here only once it is passed to
        // handleActivityResult.
        integrator.initiateScan();
    }

    @OnClick(R.id.get_car_message_btn)
    void onClickCarMessage() {


        // Empty input only shows the input_empty toast and opens nothing.
        String sn = String.valueOf(mSnId.getText());
        if (TextUtils.isEmpty(mSnId.getText())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (sn != null && !sn.isEmpty()) {
            // Only marks that a later fetch should print coordinates rather than draw; this
            // handler itself fetches nothing.
            isShowText=true;
            StringBuilder url = new StringBuilder();
            url.append(Constants.BASE_URI+"/bikeDetail/");
            url.append(sn);
            Log.e("URL", url+"");
            Uri uri = Uri.parse(String.valueOf(url));
            // For serial ABC the URL is BASE_URI followed by /bikeDetail/ABC, opened by whatever
            // app handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

    }

    @OnClick(R.id.get_car_message_error)
    void onClickErrorMessage() {
        String sn = String.valueOf(mSnId.getText());
        if (TextUtils.isEmpty(mSnId.getText())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (sn != null && !sn.isEmpty()) {
            isShowText = true;
            StringBuilder url = new StringBuilder();
            // Same flow as onClickCarMessage, but with the fault path, e.g. BASE_URI followed by
            // /bikeFaultDetail/ABC.
            url.append(Constants.BASE_URI+"/bikeFaultDetail/");
            url.append(sn);
            Log.e("URL", url+"");
            Uri uri = Uri.parse(String.valueOf(url));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, so such
        // results fall through to the default handler.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            // Null contents mean the scan was cancelled, and the serial field is then left
            // unchanged.
            if (intentResult.getContents() != null) {
                if (mScanField == ID_SCAN_SN) {
                    mSnStr = intentResult.getContents();
                    mSnId.setText(mSnStr);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * A null position leaves the map and the marker as they are.
     */
    public void drawVehicleMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // A hidden marker is discarded and rebuilt, so the steps below only deal with a missing
        // marker or a visible one.
        if (vehicleMarker != null && !vehicleMarker.isVisible()) {
            vehicleMarker.destroy();
            vehicleMarker = null;
        }
        if (vehicleMarker == null) {
            // The icon bitmap is decoded only when a new marker is built, not on each position
            // update.
            Bitmap locationMe = BitmapFactory.decodeResource(GlobalContext.getGlobalContext().getResources(),
                    R.mipmap.map_location);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(locationMe);
            vehicleMarker = aMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .icon(descriptor)
                    .position(latLng)
                    .setFlat(true));
        } else {
            vehicleMarker.setPosition(latLng);
        }
        // The camera follows the marker on every call, whether the marker is new or only moved.
        moveCamera(latLng);
    }

    private void moveCamera(LatLng latLng) {
        // Zero bearing and tilt give a flat north-up view at the fixed LOCATION_ZOOM, undoing any
        // rotation or tilt the user applied.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(Constants.LOCATION_ZOOM)
                .bearing(0)
                .tilt(0)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        // Jumps to the position without animation.
        aMap.moveCamera(cameraUpdate);
    }

    private void getLocationMsg(LatLng latLng) {
        if (latLng == null ) {
            return;
        }
        Log.e(TAG, latLng.latitude + " " + latLng.longitude);
        // A new search object and listener are made on each call, and the reply arrives later on
        // the listener.
        GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
        LatLonPoint latLonPoint=new LatLonPoint(latLng.latitude,latLng.longitude);
        // The point is passed with 10 as the search radius and AMap's coordinate type, which
        // matches the already converted position this method receives.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // The address is written only when the result code equals 1000; any other code
                // leaves the previous address shown.
                if (i == 1000) {
                    // District, street and house number are joined with no separator.
                    locationNow.setText(regeocodeResult.getRegeocodeAddress().getDistrict()+regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet() +regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocoderSearch.getFromLocationAsyn(query);
    }

    @OnClick(R.id.show_location)
    void onClickNow(){
        if (TextUtils.isEmpty(mSnId.getText())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared so the fetch draws the map and fills the address, time and GPS fields instead of
        // printing coordinates.
        isShowText=false;
        fetchVehicleLocation(mSnId.getText().toString());
    }
    /**
     * Wraps the serial in a request and handles the reply on a Retrofit callback. What the reply
     * shows depends on isShowText when the reply arrives, not when the call was made.
     */
    public void fetchVehicleLocation(String sn) {

        GarvivexCommonRequest paramsJson = new GarvivexCommonRequest();
        paramsJson.sn=sn;

        RestClient.getRestService().vehicleLocation(paramsJson, new Callback<BikeLocationInfo>() {
            @Override
            public void success(final BikeLocationInfo vehicleInfo, Response response) {


                // Only code 200 counts as a result. Any other code, a transport failure or an
                // unusable position all end in the same failure toast.
                if (vehicleInfo.getCode()==200){
                // A latitude of zero or less means no position: lat 0 sets vehicleLatLng to null
                // rather than keeping the last one. A positive latitude is converted from GPS to
                // map coordinates, and convert yields null for a point AMap rejects.
                if (vehicleInfo.getData().getLat()>0) {
                    vehicleLatLng = convert(new LatLng(vehicleInfo.getData().getLat(), vehicleInfo.getData().getLon()));
                } else {
                    // no position for this vehicle; don't reuse the previous one
                    vehicleLatLng = null;
                }

                if (vehicleLatLng != null && vehicleLatLng.latitude != 0) {
                    if (isShowText){
                        show_msg.setText("经纬度为："+vehicleInfo.getData().getLat()+","+vehicleInfo.getData().getLon());
                    }else {

                        drawVehicleMarker(vehicleLatLng);
                        getLocationMsg(vehicleLatLng);
                        // createTime is read as epoch milliseconds by stampToDateAndMinute.
                        vehicleTime.setText("日期：" + stampToDateAndMinute(String.valueOf(vehicleInfo.getData().getCreateTime())));
                        VehicleGps.setText("GPS_ID:" + vehicleInfo.getData().getImei());
                    }

                } else {
                    Toast.makeText(GlobalContext.getGlobalContext(), "获取车辆位置失败", Toast.LENGTH_SHORT).show();
                }
                }else {
                    Toast.makeText(GlobalContext.getGlobalContext(), "获取车辆位置失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(GlobalContext.getGlobalContext(), "获取车辆位置失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Formats a millisecond timestamp as month, day and time of day in the default time zone. A
     * non-numeric or null string, such as "abc", falls back to the current time instead of
     * throwing.
     */
    public static String stampToDateAndMinute(String timeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日HH:mm:ss");
        Long lt;
        try {
            lt = Long.valueOf(timeStamp);
        } catch (NumberFormatException e) {
            lt = System.currentTimeMillis();
        }
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }
    /**
     * Converts a point from GPS coordinates into AMap's coordinate system, returning null when
     * isAMapDataAvailable rejects the point.
     */
    private LatLng convert(LatLng sourceLatLng){


        // Points for which AMap reports no usable data are rejected before any converter is built.
        boolean isDataAvailable= CoordinateConverter.isAMapDataAvailable(sourceLatLng.latitude, sourceLatLng.longitude);
        if (!isDataAvailable){
            return null;
        }
        Log.e("是否为可用数据", String.valueOf(isDataAvailable));
        CoordinateConverter converter  = new CoordinateConverter(getActivity());

        if (sourceLatLng == null) {
            return null;
        }
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
// 执行转换操作
        return converter.convert();
    }

}
