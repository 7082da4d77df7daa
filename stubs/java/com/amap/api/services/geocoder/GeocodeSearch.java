// Stand-in for AMap's GeocodeSearch (AMap's search service can't be reached here): reverse
// geocoding from the small table below of GCJ-02 points and their addresses. The nearest entry
// within the query's radius answers; with none, the address is empty. The listener is called on
// the main looper, as the service's replies are.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    /** Success code of a search. */
    private static final int CODE_OK = 1000;

    /** latitude, longitude (GCJ-02), district, street, number */
    private static final Object[][] ADDRESSES = {
            {39.916404, 116.410244, "东城区", "东长安街", "1号"},
            {31.228458, 121.478223, "黄浦区", "人民大道", "200号"},
    };

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = lookUp(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Reports 1000 even when no entry matched, while AMap's service reports its
                    // own error codes on failure.
                    listener.onRegeocodeSearched(new RegeocodeResult(address), CODE_OK);
                }
            }
        });
    }

    private static RegeocodeAddress lookUp(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        Object[] nearest = null;
        double nearestMetres = query.getRadius();
        for (Object[] entry : ADDRESSES) {
            double metres = distance(p.getLatitude(), p.getLongitude(), (Double) entry[0], (Double) entry[1]);
            if (metres <= nearestMetres) {
                nearest = entry;
                nearestMetres = metres;
            }
        }
        if (nearest == null) {
            return new RegeocodeAddress("", "", "");
        }
        return new RegeocodeAddress((String) nearest[2], (String) nearest[3], (String) nearest[4]);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
