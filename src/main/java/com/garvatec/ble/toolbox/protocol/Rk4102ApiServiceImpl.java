/*
 * Wraps each vehicle command or query in an RxJava 1 Observable that starts only when subscribed
 * and is backed by one request on a shared RequestQueue. Each public method first compares the
 * queue's size with RequestQueue.queueSize and returns a failed Observable with QueueBeFullError
 * when the size is larger. Otherwise it builds a tag and returns an Observable whose subscription
 * creates the request, wires success to onNext then onCompleted and failure to onError, stores the
 * request in allRequest under the tag, and adds it to the queue. A doOnUnsubscribe hook finds the
 * request by that tag, cancels it if no response was delivered, and removes the entry. The queue
 * comes from the constructor and the AuthCodeCreator from setAuthCodeCreator, which has to be
 * called before subscribing because each request reads the field at subscription time.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.ble.toolbox.VolleyError;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * State shared across calls is the queue, the tag map and the auth creator. Every other value a
 * call needs is captured as a final parameter or local by the anonymous classes that call builds.
 */
public class Rk4102ApiServiceImpl implements Rk4102ApiService {

    /**
     * Every method reads its size for the capacity check and adds its requests to it. It is
     * assigned only by the constructor.
     */
    RequestQueue mRequestQueue;

    /**
     * Maps a request tag to the request queued under it. An entry is added when a subscription
     * starts. It is removed only by the matching doOnUnsubscribe hook, which reads and removes
     * while holding this map's lock; the map takes the same lock for each put.
     */
    final Map allRequest = Collections.synchronizedMap(new HashMap());

    /**
     * Assigned through setAuthCodeCreator and handed to every request, which needs it to connect.
     */
    AuthCodeCreator mAuthCodeCreator;

    /**
     * No null check is made here. A null queue fails with a NullPointerException at the first
     * size() call inside any request method.
     */
    public Rk4102ApiServiceImpl(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * 获取车辆状态
     */
    @Override
    public Observable getVehicleStatus(final String deviceId) {
        // The check runs when this method is called, not when the returned Observable is
        // subscribed. A caller that keeps the Observable and subscribes later gets no second
        // check.
        int current_size = mRequestQueue.size();
        // The comparison is strict. A size equal to queueSize still passes, and only a larger
        // one is refused.
        if (current_size > RequestQueue.queueSize) {
            // The message text is fixed, so callers tell this case apart by the QueueBeFullError
            // type rather than by the text.
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            // On this path no tag is built, nothing is queued and allRequest is left untouched.
            // The subscriber gets onError at once and no unsubscribe hook is attached.
            return Observable.error(throwable);
        }
        // The tag is the device id with the wall-clock millisecond count appended. For example,
        // "car7" at 1000 ms gives "car71000". It is fixed once per call, so every subscription to
        // this Observable uses the same allRequest key.
        final String requestTag = deviceId + System.currentTimeMillis();
        // just(deviceId) feeds a single item into flatMap, so the inner Observable, and with it
        // the request, is built only when something subscribes. Calling getVehicleStatus alone
        // sends nothing.
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetVSResponse>>() {
                    @Override
                    public Observable<GetVSResponse> call(String deviceId) {
                        // create runs this OnSubscribe again on each subscription, on the
                        // subscribing thread. call() returns as soon as the request is queued, and
                        // results arrive later through the listeners.
                        return Observable.create(new Observable.OnSubscribe<GetVSResponse>() {
                            @Override
                            public void call(Subscriber<? super GetVSResponse> subscriber) {

                                GetVSRequest iRequest = new GetVSRequest(deviceId, new Response.Listener<GetVSResponse>() {
                                    @Override
                                    public void onResponse(GetVSResponse response) {
                                        // The single response is emitted and then the stream
                                        // completes, so a successful status query yields exactly
                                        // one item.
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failure ends the stream with the VolleyError exactly
                                        // as the request reported it. Nothing here retries or maps
                                        // the error.
                                        subscriber.onError(error);
                                    }
                                });

                                // The tag set on the request is the same string used as its
                                // allRequest key below, so request and map entry share one
                                // identifier.
                                iRequest.setTag(requestTag);
                                // The field is read at subscription, not when getVehicleStatus is
                                // called. An Observable created before setAuthCodeCreator still
                                // gets the creator if it is subscribed afterwards, and before any
                                // set the value passed is null.
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request is registered before add, so an unsubscribe that
                                // arrives right after the queue takes the request can still find
                                // and cancel it.
                                allRequest.put(requestTag, iRequest);

                                // This flag is set before add because the queue may start acting
                                // on the request as soon as it is added.
                                iRequest.setShouldCache(false);
                                // Queueing is the last step. From here the request's outcome
                                // reaches the subscriber only through the two listeners above.
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    // The hook runs when the downstream subscriber unsubscribes, either by itself
                    // or after the stream ends. Each returned Observable gets its own hook, which
                    // is bound to this call's requestTag.
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            // A null lookup means nothing is registered under this tag, for
                            // example when unsubscribing before the inner create ran, or after the
                            // entry was already removed. In that case the hook does nothing.
                            if(null!=request){
                                // Only a request that reports no delivered response gets cancel().
                                // One that has already delivered is left as it is and only dropped
                                // from the map.
                                if(request.hasHadResponseDelivered()==false){
                                    request.cancel();
                                }
                                // The entry is removed whether or not cancel ran, so a finished
                                // subscription leaves no request behind in allRequest.
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取故障信息
     */
    @Override
    public Observable getFault(final String deviceId) {
        // Worked example: if RequestQueue.queueSize were 10, a queue holding 10 requests lets
        // getFault through, while a queue holding 11 makes it return the error without building
        // anything.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Millisecond tags repeat within one millisecond. Two getFault calls for device "d" at
        // 1000 ms both get "d1000", and the later put replaces the earlier entry in allRequest.
        final String requestTag = deviceId + System.currentTimeMillis();
        // Nothing reaches the device until subscription. Each subscription runs the OnSubscribe
        // below again and queues its own GetFaultRequest under the same tag.
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetFaultResponse>>() {
                    @Override
                    public Observable<GetFaultResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GetFaultResponse>() {
                            @Override
                            public void call(Subscriber<? super GetFaultResponse> subscriber) {

                                GetFaultRequest iRequest = new GetFaultRequest(deviceId, new Response.Listener<GetFaultResponse>() {
                                    @Override
                                    public void onResponse(GetFaultResponse response) {
                                        // onNext has to come before onCompleted, because RxJava
                                        // drops any item that arrives after completion. The
                                        // reversed order would lose the fault data.
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The error listener is the only path that ends the stream
                                        // without an item. The subscriber receives the very
                                        // VolleyError object the request produced.
                                        subscriber.onError(error);
                                    }
                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Without this entry the unsubscribe hook below would find nothing
                                // for requestTag and could not cancel a pending fault query.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // cancel runs while the map lock is held, so a put from any
                                    // other method of this class waits until cancel returns.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取固件版本信息
     */
    @Override
    public Observable getFirmwareVersion(final String deviceId, final int moduleId) {
        // The rejection happens before moduleId is used, so a full queue refuses the call whatever
        // module is named.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // moduleId is not part of the tag. Two firmware queries for different modules of one
        // device in the same millisecond therefore share one allRequest key.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetFirmwareVersionResponse>>() {
                    @Override
                    public Observable<GetFirmwareVersionResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GetFirmwareVersionResponse>() {
                            @Override
                            public void call(Subscriber<? super GetFirmwareVersionResponse> subscriber) {

                                // moduleId is captured as a final int and handed to the request
                                // unchanged. This class performs no range check on it.
                                GetFirmwareVersionRequest iRequest = new GetFirmwareVersionRequest(deviceId, moduleId, new Response.Listener<GetFirmwareVersionResponse>() {
                                    @Override
                                    public void onResponse(GetFirmwareVersionResponse response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        subscriber.onError(error);
                                    }
                                });

                                // Tag, auth creator, map entry and cache flag are all set before
                                // add, the same order each method here uses, so the request is
                                // fully configured when the queue receives it.
                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                // add happens inside OnSubscribe.call, so the request counts
                                // toward mRequestQueue.size() only after a subscriber arrives, not
                                // when getFirmwareVersion returns.
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                // A firmware answer that has already been delivered is not
                                // cancelled. Only a request with no delivered response is
                                // cancelled when the subscriber leaves.
                                if(request.hasHadResponseDelivered()==false){
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 同步遥控器
     */
    @Override
    public Observable syncRemoteController(final String deviceId, final RemoteController remoteController) {
        // The queue is checked before remoteController is read. A rejected call never looks at it.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag holds only the device id and the time, not any field of remoteController.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<RemoteControllerResponse>>() {
                    @Override
                    public Observable<RemoteControllerResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<RemoteControllerResponse>() {
                            @Override
                            public void call(Subscriber<? super RemoteControllerResponse> subscriber) {

                                // remoteController is passed to the request's constructor when a
                                // subscriber arrives, not when syncRemoteController is called.
                                RemoteControllerRequest iRequest =
                                        new RemoteControllerRequest(deviceId, remoteController,
                                                new Response.Listener<RemoteControllerResponse>() {
                                                    @Override
                                                    public void onResponse(RemoteControllerResponse response) {
                                                        subscriber.onNext(response);
                                                        // Completion right after the single response lets
                                                        // operators such as first() or toBlocking().single()
                                                        // finish as soon as the controller sync answers.
                                                        subscriber.onCompleted();
                                                    }
                                                },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // On failure no partial result is emitted. The
                                                        // subscriber gets only onError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Putting the request into allRequest before add closes the window
                                // in which the queue holds it but the unsubscribe hook could not
                                // find it.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    request.cancel();
                                }
                                // The map entry is removed in both branches, so the synced
                                // controller's request does not stay in allRequest after
                                // unsubscription.
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取客户参数
     */
    @Override
    public Observable getCustParameter(final String deviceId) {
        // size() is read once into a local, and that single reading decides the path for this
        // call.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag is captured as a final local so that both the OnSubscribe and the unsubscribe
        // hook refer to the same string.
        final String requestTag = deviceId + System.currentTimeMillis();
        // Routing deviceId through just and flatMap defers the whole request to subscription time.
        // The inner deviceId parameter holds the same string as the method's argument.
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetCustParameterResponse>>() {
                    @Override
                    public Observable<GetCustParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GetCustParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetCustParameterResponse> subscriber) {

                                GetCustParameterRequest iRequest =
                                        new GetCustParameterRequest(deviceId, new Response.Listener<GetCustParameterResponse>() {
                                            @Override
                                            public void onResponse(GetCustParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The stream completes right after the customer
                                                // parameters arrive, so a subscriber never waits on
                                                // this Observable after the single item.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        subscriber.onError(error);
                                                    }
                                                });

                                // Tag first, then auth creator, then the map: by the time put
                                // runs, the request already carries the key it is stored under.
                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // cancel() is skipped when a response has already been
                                    // delivered, so a read that has finished is not cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置客户参数
     */
    @Override
    public Observable setCustParameter(final String deviceId, final CustParameter custParameter) {
        // A full queue returns the error before custParameter is captured by any request, so
        // nothing of it reaches the device.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Same key scheme as getCustParameter. A get and a set for one device in the same
        // millisecond would use one key, and the later put replaces the earlier entry.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetCustParameterResponse>>() {
                    @Override
                    public Observable<SetCustParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetCustParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetCustParameterResponse> subscriber) {

                                // custParameter is passed to the request's constructor when a
                                // subscriber arrives, not when setCustParameter is called.
                                SetCustParameterRequest iRequest =
                                        new SetCustParameterRequest(deviceId, custParameter, new Response.Listener<SetCustParameterResponse>() {
                                            @Override
                                            public void onResponse(SetCustParameterResponse response) {
                                                subscriber.onNext(response);
                                                // A write yields one response item followed by
                                                // completion, matching the read methods, so callers
                                                // can treat every method here as a single-value
                                                // call.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The VolleyError passes through unchanged, so
                                                        // callers inspect it directly to see why the write
                                                        // failed.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                // Caching is switched off for this request only. It is set before
                                // add because the queue may act on the request as soon as it is
                                // added.
                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Unsubscribing before the device answers cancels the pending
                                    // write. The code makes no claim about parameters the device
                                    // may already have applied.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置来电和短信提醒参数
     */
    @Override
    public Observable setCallAndMsgParameter(final String deviceId, final CallAndMsgParameter callAndMsgParameter) {
        // Observable.error hands the same QueueBeFullError instance to every subscriber of the
        // rejected Observable. Each later subscription fails again without touching the queue.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag is computed once here, outside the OnSubscribe, so resubscribing reuses the key
        // rather than minting a new one.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetCallAndMsgParameterResponse>>() {
                    @Override
                    public Observable<SetCallAndMsgParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetCallAndMsgParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetCallAndMsgParameterResponse> subscriber) {

                                // callAndMsgParameter is captured as a final parameter and given
                                // to the request on each subscription.
                                SetCallAndMsgParameterRequest iRequest =
                                        new SetCallAndMsgParameterRequest(deviceId, callAndMsgParameter, new Response.Listener<SetCallAndMsgParameterResponse>() {
                                            @Override
                                            public void onResponse(SetCallAndMsgParameterResponse response) {
                                                subscriber.onNext(response);
                                                // onCompleted marks the end of this single-response
                                                // exchange. Further calls to the listener after
                                                // completion would be dropped by RxJava.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Without this put the unsubscribe hook would find nothing for
                                // requestTag and could not cancel a pending request.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancelling is skipped once hasHadResponseDelivered reports
                                    // true, so a delivered result is not followed by a cancel on
                                    // the same request.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取ECU参数
     */
    @Override
    public Observable getECUParameter(final String deviceId) {
        // The check compares against a class-wide constant on RequestQueue, so every method here
        // shares one limit no matter which request type it queues.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // allRequest holds tags from every method in one key space. getECUParameter and
        // setECUParameter for device "e" at 2000 ms both produce "e2000".
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetECUParameterResponse>>() {
                    @Override
                    public Observable<GetECUParameterResponse> call(String deviceId) {
                        // call() runs on whatever thread subscribes and returns as soon as the
                        // request is queued, so the subscribing thread does not block waiting for
                        // the ECU.
                        return Observable.create(new Observable.OnSubscribe<GetECUParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetECUParameterResponse> subscriber) {

                                GetECUParameterRequest iRequest =
                                        new GetECUParameterRequest(deviceId, new Response.Listener<GetECUParameterResponse>() {
                                            @Override
                                            public void onResponse(GetECUParameterResponse response) {
                                                subscriber.onNext(response);
                                                // One item then completion: the ECU parameters
                                                // arrive as a single response object.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Errors from the request go straight to onError,
                                                        // which also triggers the unsubscribe hook for a
                                                        // subscriber wrapped by subscribe().
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The put uses the map's own lock, the same one the unsubscribe
                                // hook holds, so it cannot interleave with a lookup and removal
                                // running in the hook.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // cancel is reached only if the ECU has not answered yet, as
                                    // seen by hasHadResponseDelivered.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置ECU参数
     */
    @Override
    public Observable setECUParameter(final String deviceId, final RK4102ECUParameter ecuParameter) {
        // A rejected call returns before ecuParameter is captured into any request.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Wall-clock milliseconds make the tag readable but not unique across calls in the same
        // millisecond. The six firmware and restart methods below use nanoTime instead.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetECUParameterResponse>>() {
                    @Override
                    public Observable<SetECUParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetECUParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetECUParameterResponse> subscriber) {

                                // ecuParameter, an RK4102ECUParameter, is handed to the request
                                // unchanged. This class validates none of its fields.
                                SetECUParameterRequest iRequest =
                                        new SetECUParameterRequest(deviceId, ecuParameter, new Response.Listener<SetECUParameterResponse>() {
                                            @Override
                                            public void onResponse(SetECUParameterResponse response) {
                                                subscriber.onNext(response);
                                                // After the single response the stream completes,
                                                // and for a subscribe() caller the unsubscribe hook
                                                // then cleans the map entry.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // No fallback value is emitted on failure. The
                                                        // subscriber receives only the error.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                // Setting the tag on the request keeps it identifiable by the same
                                // string used as its key in allRequest.
                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Unsubscribing early cancels the ECU write only when no
                                    // response has been delivered yet.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取电池的详细信息
     */
    @Override
    public Observable getBatteryParameter(final String deviceId) {
        // Until the queue drains below the limit, a full queue makes every battery query return an
        // error.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag pairs the device with the moment of the call, so repeated battery polls a
        // millisecond or more apart get separate keys.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetBatteryParameterResponse>>() {
                    @Override
                    public Observable<GetBatteryParameterResponse> call(String deviceId) {
                        // The OnSubscribe is what actually queues the request. Without a
                        // subscriber, getBatteryParameter only builds a description of the work.
                        return Observable.create(new Observable.OnSubscribe<GetBatteryParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetBatteryParameterResponse> subscriber) {

                                GetBatteryParameterRequest iRequest =
                                        new GetBatteryParameterRequest(deviceId, new Response.Listener<GetBatteryParameterResponse>() {
                                            @Override
                                            public void onResponse(GetBatteryParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The battery response is emitted once and the
                                                // stream completes, so polling means calling the
                                                // method again.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The error listener and the success listener each
                                                        // end the stream once, so a subscriber gets either
                                                        // one item plus completion or an error.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry is registered before add so the unsubscribe hook can
                                // always find a request that is already queued.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // The delivered-response check keeps a finished battery read
                                    // from being cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置电池的详细信息
     */
    @Override
    public Observable setBatteryParameter(final String deviceId, final BatteryParameter batteryParameter) {
        // The capacity check is the only guard on this write. batteryParameter is not inspected
        // here.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key is built once per setBatteryParameter call and then shared by every subscription
        // to the returned Observable.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetBatteryParameterResponse>>() {
                    @Override
                    public Observable<SetBatteryParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetBatteryParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetBatteryParameterResponse> subscriber) {

                                // batteryParameter is captured as a final parameter and passed to
                                // the request's constructor on subscription.
                                SetBatteryParameterRequest iRequest =
                                        new SetBatteryParameterRequest(deviceId, batteryParameter, new Response.Listener<SetBatteryParameterResponse>() {
                                            @Override
                                            public void onResponse(SetBatteryParameterResponse response) {
                                                subscriber.onNext(response);
                                                // Completion follows the single confirmation item,
                                                // so chaining another call with flatMap after this
                                                // one waits for the device's answer.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed write surfaces as onError with the
                                                        // request's VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                // The request is added only after its tag, auth creator and map
                                // entry are in place.
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Once no response has been delivered, unsubscribing cancels
                                    // the pending write and the entry is dropped.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取电机的详细信息
     */
    @Override
    public Observable getElectricMachineParameter(final String deviceId) {
        // Same threshold rule: the queue size has to exceed RequestQueue.queueSize before the call
        // is refused.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag has no method prefix, so only the device id and the millisecond tell this
        // request apart from others in allRequest.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetElectricMachineParameterResponse>>() {
                    @Override
                    public Observable<GetElectricMachineParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GetElectricMachineParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetElectricMachineParameterResponse> subscriber) {

                                // The request gets only the device id. The listeners decide what
                                // happens to its response.
                                GetElectricMachineParameterRequest iRequest =
                                        new GetElectricMachineParameterRequest(deviceId, new Response.Listener<GetElectricMachineParameterResponse>() {
                                            @Override
                                            public void onResponse(GetElectricMachineParameterResponse response) {
                                                subscriber.onNext(response);
                                                // Emitting and then completing makes the motor
                                                // parameters a single-value result.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The subscriber's onError receives the VolleyError
                                                        // without wrapping.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // This put is the only place the request becomes reachable by tag,
                                // and the hook's cancel depends on it.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A request that has already delivered its motor data is not
                                    // cancelled, only removed from the map.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置电机的详细信息
     */
    @Override
    public Observable setElectricMachineParameter(final String deviceId, final ElectricMachineParameter electricMachineParameter) {
        // A full queue refuses the write before electricMachineParameter reaches any request.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key is fixed per call, so two subscriptions to the same returned Observable store
        // their requests under one key, the second replacing the first.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetElectricMachineParameterResponse>>() {
                    @Override
                    public Observable<SetElectricMachineParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetElectricMachineParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetElectricMachineParameterResponse> subscriber) {

                                // electricMachineParameter goes to the request at subscription
                                // time, captured by reference from the method's final parameter.
                                SetElectricMachineParameterRequest iRequest =
                                        new SetElectricMachineParameterRequest(deviceId, electricMachineParameter, new Response.Listener<SetElectricMachineParameterResponse>() {
                                            @Override
                                            public void onResponse(SetElectricMachineParameterResponse response) {
                                                subscriber.onNext(response);
                                                // After the single confirmation the stream
                                                // completes, and a subscribe() subscriber is then
                                                // unsubscribed, which runs the hook below.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Errors end this write's stream with the
                                                        // VolleyError the request produced.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                // The request joins the queue only after full setup, because the
                                // queue may start on it at once.
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancelling here applies only while no response has been
                                    // delivered for this write.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取续航里程的状态
     */
    @Override
    public Observable getRemainderRangeStatus(final String deviceId) {
        // The queue size is sampled at call time, so a burst of calls made before any is
        // subscribed all see the same size.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag is captured as final so both anonymous classes below read the same key.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetRemainderRangeStatusResponse>>() {
                    @Override
                    public Observable<GetRemainderRangeStatusResponse> call(String deviceId) {
                        // Each subscription builds a fresh range-status request and queues it.
                        return Observable.create(new Observable.OnSubscribe<GetRemainderRangeStatusResponse>() {
                            @Override
                            public void call(Subscriber<? super GetRemainderRangeStatusResponse> subscriber) {

                                GetRemainderRangeStatusRequest iRequest =
                                        new GetRemainderRangeStatusRequest(deviceId, new Response.Listener<GetRemainderRangeStatusResponse>() {
                                            @Override
                                            public void onResponse(GetRemainderRangeStatusResponse response) {
                                                subscriber.onNext(response);
                                                // One status item then completion ends the stream.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed status read produces no item, only the
                                                        // error.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request is mapped under requestTag before it is queued.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An answered request is not cancelled. A pending one is
                                    // cancelled on unsubscribe.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 开启关闭续航里程
     */
    @Override
    public Observable setRemainderRange(final String deviceId, final boolean isOn) {
        // The on/off choice plays no part in the capacity check. Switching on or off is refused
        // alike when the queue is full.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // isOn is not part of the tag, so an on and an off call for one device in the same
        // millisecond share one key.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetRemainderRangeResponse>>() {
                    @Override
                    public Observable<SetRemainderRangeResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetRemainderRangeResponse>() {
                            @Override
                            public void call(Subscriber<? super SetRemainderRangeResponse> subscriber) {

                                // isOn is captured as a final boolean and passed to the request
                                // unchanged.
                                SetRemainderRangeRequest iRequest =
                                        new SetRemainderRangeRequest(deviceId, isOn, new Response.Listener<SetRemainderRangeResponse>() {
                                            @Override
                                            public void onResponse(SetRemainderRangeResponse response) {
                                                subscriber.onNext(response);
                                                // The response to the switch is emitted once,
                                                // followed by completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed switch ends the stream with the request's
                                                        // error.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Registering the request lets a subscriber that leaves early
                                // cancel the switch before it is answered.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancel only if no response has been delivered yet, so a
                                    // completed switch is not followed by a cancel.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 打开关闭网关功能
     */
    @Override
    public Observable setGatewayStatus(final String deviceId, final boolean isOpen) {
        // The gateway toggle goes through the same capacity gate as every other call in this
        // class.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key holds no trace of isOpen. Only the device id and the time make it up.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GatewayStatusResponse>>() {
                    @Override
                    public Observable<GatewayStatusResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GatewayStatusResponse>() {
                            @Override
                            public void call(Subscriber<? super GatewayStatusResponse> subscriber) {

                                // isOpen is captured as a final boolean and handed to the request
                                // at subscription.
                                GatewayStatusRequest iRequest =
                                        new GatewayStatusRequest(deviceId, isOpen, new Response.Listener<GatewayStatusResponse>() {
                                            @Override
                                            public void onResponse(GatewayStatusResponse response) {
                                                subscriber.onNext(response);
                                                // Completion after the single response tells the
                                                // caller the gateway exchange is over.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // On error the subscriber receives the VolleyError
                                                        // and no item.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The put happens under the map's lock, and the hook takes the
                                // same lock before reading.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancellation here is guarded by the delivered-response
                                    // check, like the other hooks in this class.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }


    /**
     * 获取车速设置的信息
     */
    @Override
    public Observable getSpeedParameter(final String deviceId) {
        // When the queue is above the limit the speed query is not built at all, and the
        // subscriber sees only QueueBeFullError.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Tag example: device "s2" at 3000 ms gives "s23000".
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetSpeedParameterResponse>>() {
                    @Override
                    public Observable<GetSpeedParameterResponse> call(String deviceId) {
                        // Each subscription queues its own GetSpeedParameterRequest.
                        return Observable.create(new Observable.OnSubscribe<GetSpeedParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetSpeedParameterResponse> subscriber) {

                                GetSpeedParameterRequest iRequest =
                                        new GetSpeedParameterRequest(deviceId, new Response.Listener<GetSpeedParameterResponse>() {
                                            @Override
                                            public void onResponse(GetSpeedParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The speed parameters arrive as one item, then the
                                                // stream completes.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The error path passes the VolleyError straight
                                                        // through.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Stored in allRequest so the unsubscribe hook can reach this
                                // request by its tag.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A delivered speed response stops the cancel. An unanswered
                                    // request is cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置车速设置的信息
     */
    @Override
    public Observable setSpeedParameter(final String deviceId, final SpeedParameter speedParameter) {
        // The capacity gate runs before speedParameter is captured into any request.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // A getSpeedParameter and a setSpeedParameter for one device in the same millisecond
        // produce equal keys, and the later put wins.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetSpeedParameterResponse>>() {
                    @Override
                    public Observable<SetSpeedParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetSpeedParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetSpeedParameterResponse> subscriber) {

                                // speedParameter reaches the request through its constructor when
                                // a subscriber arrives.
                                SetSpeedParameterRequest iRequest =
                                        new SetSpeedParameterRequest(deviceId, speedParameter, new Response.Listener<SetSpeedParameterResponse>() {
                                            @Override
                                            public void onResponse(SetSpeedParameterResponse response) {
                                                subscriber.onNext(response);
                                                // One confirmation item then completion, like every
                                                // other method here.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Failures surface as onError with the original
                                                        // VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                // add comes last so the queue only ever receives a request that is
                                // already tagged, authenticated and registered.
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Only a request without a delivered response is cancelled
                                    // when the subscriber goes away.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取电机控制器参数
     */
    @Override
    public Observable getMotorControllerParameter(final String deviceId) {
        // The refused path returns an Observable that errors on each subscription without
        // queueing.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag stays the same for the life of the returned Observable.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetMotorControllerParameterResponse>>() {
                    @Override
                    public Observable<GetMotorControllerParameterResponse> call(String deviceId) {
                        // Nothing is queued until this OnSubscribe runs on subscription.
                        return Observable.create(new Observable.OnSubscribe<GetMotorControllerParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetMotorControllerParameterResponse> subscriber) {

                                GetMotorControllerParameterRequest iRequest =
                                        new GetMotorControllerParameterRequest(deviceId, new Response.Listener<GetMotorControllerParameterResponse>() {
                                            @Override
                                            public void onResponse(GetMotorControllerParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The motor controller parameters come as one item
                                                // followed by completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The subscriber gets the request's VolleyError as
                                                        // its terminal event.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry links requestTag to this request for the unsubscribe
                                // hook.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A controller read that has already answered is not
                                    // cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置电机控制器参数
     */
    @Override
    public Observable setMotorControllerParameter(final String deviceId, final MotorControllerParameter motorControllerParameter) {
        // A full queue stops the write before motorControllerParameter is passed on.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key for this write mixes only the device id and the millisecond.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetMotorControllerParameterResponse>>() {
                    @Override
                    public Observable<SetMotorControllerParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetMotorControllerParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetMotorControllerParameterResponse> subscriber) {

                                // motorControllerParameter is captured as final and given to the
                                // request's constructor on subscription.
                                SetMotorControllerParameterRequest iRequest =
                                        new SetMotorControllerParameterRequest(deviceId, motorControllerParameter, new Response.Listener<SetMotorControllerParameterResponse>() {
                                            @Override
                                            public void onResponse(SetMotorControllerParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The confirmation is emitted once and the stream
                                                // completes.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed write reaches the subscriber as onError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry is registered before add, keeping the hook able to
                                // cancel a queued write.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A delivered response blocks the cancel, and the entry is
                                    // removed either way.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取档位设置
     */
    @Override
    public Observable getGearParameter(final String deviceId) {
        // Gear queries share the single queue limit with all other calls.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Example key: device "g" at 4000 ms gives "g4000".
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetGearParameterResponse>>() {
                    @Override
                    public Observable<GetGearParameterResponse> call(String deviceId) {
                        // The gear request is built per subscription.
                        return Observable.create(new Observable.OnSubscribe<GetGearParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetGearParameterResponse> subscriber) {

                                GetGearParameterRequest iRequest =
                                        new GetGearParameterRequest(deviceId, new Response.Listener<GetGearParameterResponse>() {
                                            @Override
                                            public void onResponse(GetGearParameterResponse response) {
                                                subscriber.onNext(response);
                                                // One gear item then completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The gear read's error passes to onError unchanged.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Mapping the request by tag is what the unsubscribe hook relies
                                // on.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancel only when the gear response has not been delivered.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置档位
     */
    @Override
    public Observable setGearParameter(final String deviceId, final GearParameter gearParameter) {
        // The check comes before gearParameter is captured.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // A gear read and a gear write for one device in the same millisecond share this key.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetGearParameterResponse>>() {
                    @Override
                    public Observable<SetGearParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetGearParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetGearParameterResponse> subscriber) {

                                // gearParameter is passed to the request when a subscriber
                                // arrives.
                                SetGearParameterRequest iRequest =
                                        new SetGearParameterRequest(deviceId, gearParameter, new Response.Listener<SetGearParameterResponse>() {
                                            @Override
                                            public void onResponse(SetGearParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The write's confirmation is a single item followed
                                                // by completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed gear write yields only onError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request is put into allRequest before add so the hook can
                                // find it.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Writes that have already been answered are not cancelled on
                                    // unsubscribe.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 获取turbo
     */
    @Override
    public Observable getTurboParameter(final String deviceId) {
        // Turbo reads are refused like any other call once the queue exceeds the limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag is built with wall-clock milliseconds, unlike the upgrade methods further down.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetTurboParameterResponse>>() {
                    @Override
                    public Observable<GetTurboParameterResponse> call(String deviceId) {
                        // Each subscription builds and queues one turbo read.
                        return Observable.create(new Observable.OnSubscribe<GetTurboParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super GetTurboParameterResponse> subscriber) {

                                GetTurboParameterRequest iRequest =
                                        new GetTurboParameterRequest(deviceId, new Response.Listener<GetTurboParameterResponse>() {
                                            @Override
                                            public void onResponse(GetTurboParameterResponse response) {
                                                subscriber.onNext(response);
                                                // The turbo data is emitted once, then the stream
                                                // completes.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Errors are passed on unchanged.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request becomes reachable by tag through this entry.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A turbo read that has already answered is not cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 设置turbo
     */
    @Override
    public Observable setTurboParameter(final String deviceId, final TurboParameter turboParameter) {
        // A full queue refuses the turbo write before turboParameter is used.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key consists of the device id and the millisecond of the call.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<SetTurboParameterResponse>>() {
                    @Override
                    public Observable<SetTurboParameterResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<SetTurboParameterResponse>() {
                            @Override
                            public void call(Subscriber<? super SetTurboParameterResponse> subscriber) {

                                // turboParameter is captured as final and handed to the request at
                                // subscription.
                                SetTurboParameterRequest iRequest =
                                        new SetTurboParameterRequest(deviceId, turboParameter, new Response.Listener<SetTurboParameterResponse>() {
                                            @Override
                                            public void onResponse(SetTurboParameterResponse response) {
                                                subscriber.onNext(response);
                                                // One confirmation item then completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The write fails through onError with the request's
                                                        // VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry is registered under requestTag before the request is
                                // queued.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancel is skipped once the turbo write's response has been
                                    // delivered.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 请求固件升级
     */
    @Override
    public Observable requestUpgrade(final String deviceId, final UpgradeFirmware upgradeFirmware) {
        // The upgrade request is gated by the same queue limit as routine queries.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // nanoTime gives the tag far finer steps than milliseconds. Its value is used only as part
        // of the string key, not as a time of day.
        final String requestTag = deviceId + System.nanoTime();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<RequestUpgradeResponse>>() {
                    @Override
                    public Observable<RequestUpgradeResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<RequestUpgradeResponse>() {
                            @Override
                            public void call(Subscriber<? super RequestUpgradeResponse> subscriber) {

                                // upgradeFirmware is handed to the request on subscription.
                                RequestUpgradeRequest iRequest =
                                        new RequestUpgradeRequest(deviceId, upgradeFirmware, new Response.Listener<RequestUpgradeResponse>() {
                                            @Override
                                            public void onResponse(RequestUpgradeResponse response) {
                                                subscriber.onNext(response);
                                                // The upgrade request yields one response item, then
                                                // completes, so a caller can move to startPackage in
                                                // a flatMap after it.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A refused or failed upgrade request ends the
                                                        // stream with the VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Registering by a nanoTime tag keeps this entry apart from the
                                // next upgrade step's entry even when they follow within one
                                // millisecond.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered upgrade request is cancelled if the subscriber
                                    // leaves.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 发送升级起始包
     */
    @Override
    public Observable startPackage(final String deviceId, final UpgradeStartPackage upgradeStartPackage) {
        // A full queue refuses the start package, which leaves any sequence chained after it
        // without a start.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The nanoTime tag keeps the start package's key separate from the upgrade request issued
        // just before it.
        final String requestTag = deviceId + System.nanoTime();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<StartPackageResponse>>() {
                    @Override
                    public Observable<StartPackageResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<StartPackageResponse>() {
                            @Override
                            public void call(Subscriber<? super StartPackageResponse> subscriber) {

                                // upgradeStartPackage is passed to the request when the
                                // subscription begins.
                                StartPackageRequest iRequest =
                                        new StartPackageRequest(deviceId, upgradeStartPackage, new Response.Listener<StartPackageResponse>() {
                                            @Override
                                            public void onResponse(StartPackageResponse response) {
                                                subscriber.onNext(response);
                                                // The start package's answer arrives as one item,
                                                // then the stream completes.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failure here ends only this step's stream.
                                                        // Earlier steps are unaffected.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry lets an unsubscribe cancel the start package before it
                                // is answered.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // A start package that has been answered is not cancelled.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 传输升级帧数据
     */
    @Override
    public Observable transmitFrameData(final String deviceId, final byte[] frameData) {
        // Frames are refused one by one: each transmitFrameData call checks the queue on its own,
        // so a long burst can hit the limit partway through.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // Upgrade steps (frames above all) follow each other within a millisecond: their tags
        // count nanoseconds, so one step's unsubscribe can't cancel the next step's request.
        final String requestTag = deviceId + System.nanoTime();
        // The Observable defers the frame until subscription, so frames go out in the order they
        // are subscribed, not the order the method is called.
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<TransmitFrameDataResponse>>() {
                    @Override
                    public Observable<TransmitFrameDataResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<TransmitFrameDataResponse>() {
                            @Override
                            public void call(Subscriber<? super TransmitFrameDataResponse> subscriber) {

                                // frameData is passed as the same array reference the caller gave.
                                // This class makes no copy.
                                TransmitFrameDataRequest iRequest =
                                        new TransmitFrameDataRequest(deviceId, frameData, new Response.Listener<TransmitFrameDataResponse>() {
                                            @Override
                                            public void onResponse(TransmitFrameDataResponse response) {
                                                subscriber.onNext(response);
                                                // Each frame yields one response item and completes,
                                                // which lets the caller wait for it before sending
                                                // the next frame.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed frame ends this frame's stream with the
                                                        // VolleyError, and nothing here resends it.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // With nanoTime tags each frame's entry has its own key, so
                                // removing one frame's entry leaves the others in place.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered frame is cancelled when its subscriber
                                    // unsubscribes.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 发送升级结束包
     */
    @Override
    public Observable endPackage(final String deviceId, final UpgradeEndPackage endPackage) {
        // The end package is refused like any other call when the queue is over the limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // A nanoTime tag separates the end package from the last frame sent just before it.
        final String requestTag = deviceId + System.nanoTime();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<EndPackageResponse>>() {
                    @Override
                    public Observable<EndPackageResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<EndPackageResponse>() {
                            @Override
                            public void call(Subscriber<? super EndPackageResponse> subscriber) {

                                // endPackage is handed to the request at subscription.
                                EndPackageRequest iRequest =
                                        new EndPackageRequest(deviceId, endPackage, new Response.Listener<EndPackageResponse>() {
                                            @Override
                                            public void onResponse(EndPackageResponse response) {
                                                subscriber.onNext(response);
                                                // The end package's answer is a single item followed
                                                // by completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // On failure the subscriber gets only onError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry makes the end package cancellable by tag.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Once the end package has been answered, unsubscribing only
                                    // removes the entry.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 校验升级文件MD5
     */
    @Override
    public Observable checkUpgradeFileMD5(final String deviceId, final UpgradeFirmwareCheck upgradeFirmwareCheck) {
        // The MD5 check request is gated by the queue limit like the other steps.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The nanoTime tag keeps this check's key apart from the end package's.
        final String requestTag = deviceId + System.nanoTime();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<CheckUpgradeFileMD5Response>>() {
                    @Override
                    public Observable<CheckUpgradeFileMD5Response> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<CheckUpgradeFileMD5Response>() {
                            @Override
                            public void call(Subscriber<? super CheckUpgradeFileMD5Response> subscriber) {

                                // upgradeFirmwareCheck is passed to the request when a subscriber
                                // arrives.
                                CheckUpgradeFileMD5Request iRequest =
                                        new CheckUpgradeFileMD5Request(deviceId, upgradeFirmwareCheck, new Response.Listener<CheckUpgradeFileMD5Response>() {
                                            @Override
                                            public void onResponse(CheckUpgradeFileMD5Response response) {
                                                subscriber.onNext(response);
                                                // The check result is emitted once, then the stream
                                                // completes.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed check surfaces as onError with the
                                                        // request's VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request is registered under its tag before being queued.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered check is cancelled on unsubscribe.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 重启ECU
     */
    @Override
    public Observable restartECU(final String deviceId) {
        // Restarting the ECU is refused when the queue is above the limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // restartECU also uses nanoTime, so its key does not collide with the upgrade steps issued
        // just before it.
        final String requestTag = deviceId + System.nanoTime();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<RestartECUResponse>>() {
                    @Override
                    public Observable<RestartECUResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<RestartECUResponse>() {
                            @Override
                            public void call(Subscriber<? super RestartECUResponse> subscriber) {

                                // Only the device id goes to the restart request.
                                RestartECURequest iRequest =
                                        new RestartECURequest(deviceId, new Response.Listener<RestartECUResponse>() {
                                            @Override
                                            public void onResponse(RestartECUResponse response) {
                                                subscriber.onNext(response);
                                                // The restart's response is a single item followed
                                                // by completion.
                                                subscriber.onCompleted();
                                            }
                                        },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // The error path ends the restart stream with the
                                                        // VolleyError.
                                                        subscriber.onError(error);
                                                    }
                                                });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The map entry lets an early unsubscribe cancel the restart
                                // before it is answered.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered restart is cancelled on unsubscribe. One that
                                    // has already answered is not.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }


    /**
     * 获取遥控器列表
     */
    @Override
    public Observable getRemoteControllers(final String deviceId, final int length) {

        // The queue is checked before length is used.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // This is the only tag with a fixed prefix, and it also ends with length. For example,
        // device "d", 5000 ms and length 3 give "getRemoteControllersd50003".
        final String requestTag = "getRemoteControllers" + deviceId + System.currentTimeMillis() + length;
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<GetRemoteControllersResponse>>() {
                    @Override
                    public Observable<GetRemoteControllersResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<GetRemoteControllersResponse>() {
                            @Override
                            public void call(Subscriber<? super GetRemoteControllersResponse> subscriber) {

                                // length is captured as a final int and passed to the request
                                // unchanged, with no range check here.
                                GetRemoteControllersRequest iRequest = new GetRemoteControllersRequest(deviceId, length, new Response.Listener<GetRemoteControllersResponse>() {
                                    @Override
                                    public void onResponse(GetRemoteControllersResponse response) {
                                        subscriber.onNext(response);
                                        // The controller list arrives as one response item, then
                                        // completion.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed list request ends with onError.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The prefixed tag is stored as the key, so the hook finds this
                                // request by the same long string.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered list request is cancelled when the subscriber
                                    // leaves.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 锁车
     */
    @Override
    public Observable lock(final String deviceId) {

        // Lock commands pass through the same capacity gate.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key is made of the device id and the millisecond, e.g. "v9" at 6000 ms gives
        // "v96000".
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<CarLockResponse>>() {
                    @Override
                    public Observable<CarLockResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<CarLockResponse>() {
                            @Override
                            public void call(Subscriber<? super CarLockResponse> subscriber) {

                                // The lock request carries only the device id.
                                LockRequest iRequest = new LockRequest(deviceId, new Response.Listener<CarLockResponse>() {
                                    @Override
                                    public void onResponse(CarLockResponse response) {
                                        subscriber.onNext(response);
                                        // The lock result is a single item followed by completion.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed lock reaches the subscriber as onError.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry lets an early unsubscribe cancel the lock command.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // If the lock has already answered, unsubscribing does not
                                    // cancel it.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }


    /**
     * 解锁
     */
    @Override
    public Observable unlock(final String deviceId) {

        // Unlock commands are refused while the queue is over the limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // A lock and an unlock for one device in the same millisecond share this key, and the
        // later put replaces the earlier entry.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<CarUnLockResponse>>() {
                    @Override
                    public Observable<CarUnLockResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<CarUnLockResponse>() {
                            @Override
                            public void call(Subscriber<? super CarUnLockResponse> subscriber) {

                                // The unlock request carries only the device id.
                                UnlockRequest iRequest = new UnlockRequest(deviceId, new Response.Listener<CarUnLockResponse>() {
                                    @Override
                                    public void onResponse(CarUnLockResponse response) {
                                        subscriber.onNext(response);
                                        // One unlock response item then completion.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Unlock errors are passed through unchanged.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The request is registered by tag before add.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered unlock is cancelled on unsubscribe.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * 开箱
     */
    @Override
    public Observable openBox(final String deviceId) {

        // The box-open call is gated by the same queue limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag is the device id plus the millisecond.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<OpenBoxResponse>>() {
                    @Override
                    public Observable<OpenBoxResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<OpenBoxResponse>() {
                            @Override
                            public void call(Subscriber<? super OpenBoxResponse> subscriber) {

                                // The box-open request is built on subscription with only the
                                // device id.
                                OpenBoxRequest iRequest = new OpenBoxRequest(deviceId, new Response.Listener<OpenBoxResponse>() {
                                    @Override
                                    public void onResponse(OpenBoxResponse response) {
                                        subscriber.onNext(response);
                                        // One response item, then completion.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failure yields onError only.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Registered so an early unsubscribe can cancel the open command.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An answered open command is left alone and only removed from
                                    // the map.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }


    /**
     * 寻车
     */
    @Override
    public Observable find(final String deviceId) {

        // Find-vehicle calls are refused once the queue size exceeds the limit.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key combines the device id with the millisecond.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<FindCarResponse>>() {
                    @Override
                    public Observable<FindCarResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<FindCarResponse>() {
                            @Override
                            public void call(Subscriber<? super FindCarResponse> subscriber) {

                                // The find request takes only the device id.
                                FindRequest iRequest = new FindRequest(deviceId, new Response.Listener<FindCarResponse>() {
                                    @Override
                                    public void onResponse(FindCarResponse response) {
                                        subscriber.onNext(response);
                                        // The find response is emitted once, then the stream
                                        // completes.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // Errors end the stream via onError.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry lets the hook cancel a find that has not been
                                // answered.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // Cancel only if no response has been delivered.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }
    /**
     *  上电
     */
    @Override
    public Observable powerOn(final String deviceId) {

        // Power-on is gated like the other commands.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The tag uses milliseconds, so a power-on and a power-off for one device in the same
        // millisecond share one key.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<OnPowerResponse>>() {
                    @Override
                    public Observable<OnPowerResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<OnPowerResponse>() {
                            @Override
                            public void call(Subscriber<? super OnPowerResponse> subscriber) {

                                // The power-on request takes only the device id.
                                PowerOnRequest iRequest = new PowerOnRequest(deviceId, new Response.Listener<OnPowerResponse>() {
                                    @Override
                                    public void onResponse(OnPowerResponse response) {
                                        subscriber.onNext(response);
                                        // One response item, then completion.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed power-on surfaces as onError.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // Registered under the tag before queueing.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An answered power-on is not cancelled, and the entry is
                                    // removed either way.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * Power-off follows the same path as powerOn, with PowerOffRequest and an OffPowerResponse
     * item.
     */
    @Override
    public Observable powerOff(final String deviceId) {

        // A full queue refuses power-off with QueueBeFullError before anything is built.
        int current_size = mRequestQueue.size();
        if (current_size > RequestQueue.queueSize) {
            String message = "队列任务数已达上限";
            Throwable throwable = new QueueBeFullError(message);
            return Observable.error(throwable);
        }
        // The key is the device id plus the millisecond of the call.
        final String requestTag = deviceId + System.currentTimeMillis();
        return Observable.just(deviceId)
                .flatMap(new Func1<String, Observable<OffPowerResponse>>() {
                    @Override
                    public Observable<OffPowerResponse> call(String deviceId) {
                        return Observable.create(new Observable.OnSubscribe<OffPowerResponse>() {
                            @Override
                            public void call(Subscriber<? super OffPowerResponse> subscriber) {

                                // The power-off request takes only the device id.
                                PowerOffRequest iRequest = new PowerOffRequest(deviceId, new Response.Listener<OffPowerResponse>() {
                                    @Override
                                    public void onResponse(OffPowerResponse response) {
                                        subscriber.onNext(response);
                                        // One response item then completion ends the stream.
                                        subscriber.onCompleted();
                                    }
                                },
                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On failure the subscriber gets the VolleyError.
                                                subscriber.onError(error);
                                            }
                                        });

                                iRequest.setTag(requestTag);
                                iRequest.setAuthCodeCreator(mAuthCodeCreator);
                                // The entry makes the power-off request cancellable by tag.
                                allRequest.put(requestTag, iRequest);

                                iRequest.setShouldCache(false);
                                mRequestQueue.add(iRequest);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (allRequest){
                            BleRequest request = (BleRequest) allRequest.get(requestTag);
                            if(null!=request){
                                if(request.hasHadResponseDelivered()==false){
                                    // An unanswered power-off is cancelled when the subscriber
                                    // leaves.
                                    request.cancel();
                                }
                                allRequest.remove(requestTag);
                            }
                        }
                    }
                });
    }

    /**
     * This setter only assigns the field. Requests already built keep the creator they received,
     * while any subscription that starts afterwards passes the new value. Passing null makes later
     * requests carry null.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        mAuthCodeCreator = authCodeCreator;
    }
}
