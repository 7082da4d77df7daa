package com.garvatec.ble.toolbox;

import com.garvatec.ble.BaseBleRequest;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.ParsedResponse;

/**
 * A request that pairs a method and target with an optional write payload. The response is
 * converted by the parser that is set.
 */
public class BleRequest<T> extends BaseBleRequest {

    private final byte[] mWriteValue;
    private ResponseDataParser mResponseDataParser;
    private Response.Listener<T> mListener;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param listener      the listener to notify when the response arrives
     * @param errorListener the error listener
     */
    public BleRequest(int method, String target, byte[] value, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        super(method, target, errorListener);
        // The array is stored as given, so later changes by the caller affect what gets written.
        mWriteValue = value;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(Object response) {
        // A null listener means the response is dropped without notice.
        if (mListener != null) {
            mListener.onResponse((T) response);
        }
    }

    @Override
    public byte[] getWriteValue() {
        return mWriteValue;
    }

    @Override
    protected ParsedResponse parseBleResponse(BleResponse response) {

        try {
            // Any failure in parsing is returned as a ParseError. This includes having no parser
            // set, which raises a NullPointerException.
            return ParsedResponse.of(mResponseDataParser.parse(response));
        } catch (Exception e) {
            return ParsedResponse.of(new ParseError(e));
        }

    }

    public void setResponseDataParser(ResponseDataParser responseDataParser) {
        mResponseDataParser = responseDataParser;
    }

}
