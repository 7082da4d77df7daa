package com.garvatec.ble;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The request queue: one dispatcher thread hands each request to the transport, parses the
 * answer and delivers the response or the error.
 */
public class RequestQueue {

    /** How many requests may wait; the services refuse more (see setQueueSize). */
    public static int queueSize = 10;

    private final BleTransport mTransport;
    private final LinkedBlockingQueue<BaseBleRequest> mQueue = new LinkedBlockingQueue<>();
    /** Requests queued or in flight. */
    private final Set<BaseBleRequest> mCurrent = new HashSet<>();

    public RequestQueue(BleTransport transport) {
        mTransport = transport;
        // One daemon thread: requests reach the transport one at a time, in queue order, and it
        // never keeps the process alive.
        Thread dispatcher = new Thread(this::dispatch, "BleDispatcher");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    public BaseBleRequest add(BaseBleRequest request) {
        synchronized (mCurrent) {
            // Counted before queuing, so size() already includes a request the dispatcher may take
            // at once.
            mCurrent.add(request);
        }
        mQueue.add(request);
        return request;
    }

    /** The number of requests queued or in flight. */
    public int size() {
        synchronized (mCurrent) {
            return mCurrent.size();
        }
    }

    private void dispatch() {
        while (true) {
            BaseBleRequest request;
            try {
                // An interrupt ends the dispatcher for good; later requests are never sent.
                request = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (request.isCanceled() || request.hasHadResponseDelivered()) {
                    continue;
                }
                BleResponse response = mTransport.performRequest(request);
                // A cancel during the send drops the answer with no delivery at all.
                if (request.isCanceled()) {
                    continue;
                }
                ParsedResponse parsed = request.parseBleResponse(response);
                if (!parsed.isSuccess()) {
                    request.deliverError(parsed.error);
                } else if (parsed.result != null) {
                    // A null result means the parser has already reported its error.
                    request.markDelivered();
                    request.deliverResponse(parsed.result);
                }
            } catch (BleError e) {
                if (!request.isCanceled()) {
                    request.deliverError(e);
                }
            } catch (RuntimeException e) {
                // Parser or listener failures are wrapped in BleError, even for canceled requests.
                request.deliverError(new BleError(e));
            } finally {
                synchronized (mCurrent) {
                    // Removed in every outcome, skipped requests included, so size() counts only
                    // live ones.
                    mCurrent.remove(request);
                }
            }
        }
    }
}
