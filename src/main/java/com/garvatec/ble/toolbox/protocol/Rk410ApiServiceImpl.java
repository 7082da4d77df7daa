package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.Frame;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * The terminal's first service: what its subscribe actions (the nested classes below and the
 * *OnSubscribe classes) use, the queue, the requests in flight by key and the auth code creator.
 */
public class Rk410ApiServiceImpl {

    /**
     * Each subscribe action adds its request here last, after storing it in allRequest.
     */
    RequestQueue mRequestQueue;

    /**
     * A plain HashMap is not synchronized; every put in this file locks the map itself, and other
     * access needs the same lock.
     */
    final HashMap allRequest = new HashMap();

    /**
     * Left null by the constructor; each request reads the value current when its call runs.
     */
    AuthCodeCreator mAuthCodeCreator;

    public Rk410ApiServiceImpl(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * Subscribe action for the lock command (0). Each subscription builds a new request on the
     * SPIRIT_KEYFUNC characteristic, so subscribing twice sends the command twice.
     */
    static class LockCommand implements Observable.OnSubscribe<RemoteControlResult> {
        /**
         * Supplies the queue, the shared map and the auth code creator.
         */
        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * Entry key in allRequest; a second subscription with the same key overwrites the first
         * entry.
         */
        final String key;

        LockCommand(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        // Delivers the parsed result and completes the stream.
        static void deliver(Subscriber subscriber, RemoteControlResult result) {
            // onNext then onCompleted: one item per reply, and the stream ends after it.
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // Write replies are parsed from response.data as received, without
                // Frame.replyBody.
                return RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // null is handed back to the request once onError has run.
                return null;
            }
        }

        /**
         * Exceptions while building the target or frame are not caught here and leave call
         * directly.
         */
        public void call(final Subscriber<? super RemoteControlResult> subscriber) {
            // The first callback delivers a parsed result. The second is handed to BleRequest as the
            // next constructor argument, so keep the argument order.
            BleRequest<RemoteControlResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), Frame.command(0), result -> deliver(subscriber, (RemoteControlResult) result), subscriber::onError);
            // Set the auth code creator and the parser before the request is queued, so the queue
            // never sees a half-configured request.
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            // The parser holds the subscriber so it can report a ParseError itself.
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Registering under key happens before queueing, so the entry exists before any reply
            // can arrive. Any other code touching allRequest must lock the same object.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            // Enqueueing is the last step. The reply reaches the subscriber only through the callbacks
            // above.
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscribe action that writes the display flag. It uses the same SPIRIT_WRT_PARAM characteristic
     * and the 15 selector that RemainderRangeRead reads with 0 and no payload.
     */
    static class RemainderRangeWrite implements Observable.OnSubscribe<ConfigResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * Sent as one byte via Frame.toByte and Frame.toBytes.
         */
        final boolean display;
        final String key;

        RemainderRangeWrite(Rk410ApiServiceImpl service, String address, boolean display, String key) {
            this.service = service;
            this.address = address;
            this.display = display;
            this.key = key;
        }

        // Delivers the parsed result and completes the stream.
        static void deliver(Subscriber subscriber, ConfigResult result) {
            // Completes right after the single item, like the other deliver methods.
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The reply is parsed as raw bytes. Read replies elsewhere are first passed through
                // Frame.replyBody, so keep the two paths separate.
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // After onError the parser returns null, so whatever consumes the parser result must
                // tolerate null.
                return null;
            }
        }

        public void call(final Subscriber<? super ConfigResult> subscriber) {
            // Building the payload can throw. The catch turns that into onError, and nothing is then
            // registered or queued.
            try {
                // Write form: first argument 1, selector 15, and the one-byte display flag as
                // payload.
                BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 15, Frame.toBytes(Frame.toByte(this.display))), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
                // Read at call time, so every subscription uses the current creator.
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(response -> parse(subscriber, response));
                // Registering precedes queueing, and other code reading allRequest must lock the same
                // object.
                synchronized (this.service.allRequest) {
                    // A repeated key overwrites the earlier entry in the map.
                    this.service.allRequest.put(this.key, request);
                }
                // Queued only if every earlier step succeeded; a throw above skips it.
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                // Passed through unwrapped, unlike parse failures, which arrive as ParseError.
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscribe action for a read under the 15 selector. Building this request has no try block,
     * unlike the write variants.
     */
    static class RemainderRangeRead implements Observable.OnSubscribe<RemainderRangeStatus> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;

        RemainderRangeRead(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        // Delivers the parsed status and completes the stream.
        static void deliver(Subscriber subscriber, RemainderRangeStatus status) {
            // One status item, then completion.
            subscriber.onNext(status);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // Unlike the write replies, the response bytes pass through Frame.replyBody before bytes2entity
                // fills the model.
                return RkFieldConverter.bytes2entity(new RemainderRangeStatus(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // A null return follows onError. No item reaches the subscriber for an unparsable
                // reply.
                return null;
            }
        }

        /**
         * A throw while building the frame leaves call instead of reaching onError.
         */
        public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
            // A first argument of 0 with a null payload is the read form of the request that
            // RemainderRangeWrite sends with 1 and data.
            BleRequest<RemainderRangeStatus> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 15, null), result -> deliver(subscriber, (RemainderRangeStatus) result), subscriber::onError);
            // Same auth code creator setup as RemainderRangeWrite; only the frame differs.
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Registering under the key precedes queueing, and the lock must match other users of
            // allRequest.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            // Queued last; the status reaches the subscriber only through deliver or parse.
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscribe action that writes a BatteryParameter under selector 3. BatteryParameterRead reads
     * the same selector back.
     */
    static class BatteryParameterWrite implements Observable.OnSubscribe<ConfigResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * Held by reference and serialized only when call runs, once per subscription.
         */
        final BatteryParameter batteryParameter;
        final String key;

        BatteryParameterWrite(Rk410ApiServiceImpl service, String address, BatteryParameter batteryParameter, String key) {
            this.service = service;
            this.address = address;
            this.batteryParameter = batteryParameter;
            this.key = key;
        }

        // Delivers the parsed result and completes the stream.
        static void deliver(Subscriber subscriber, ConfigResult result) {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The write reply is parsed directly from response.data into a ConfigResult.
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // The subscriber receives onError and no item, and the parser yields null.
                return null;
            }
        }

        /**
         * Runs once per subscription; each run serializes and sends the parameter again.
         */
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            // entity2bytes can fail on the model's fields. The catch reports this to the subscriber,
            // so the exception does not escape call, and no request is left registered.
            try {
                // Selector 3, first argument 1, payload from entity2bytes; a conversion failure
                // skips everything below.
                BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 3, RkFieldConverter.entity2bytes(this.batteryParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(response -> parse(subscriber, response));
                // Registering happens only after the request is fully built, and before it is queued.
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                // Reported as thrown, not as ParseError; only reply parsing wraps its failures.
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscribe action reading BatteryParameter under selector 3, the counterpart of the write in
     * BatteryParameterWrite.
     */
    static class BatteryParameterRead implements Observable.OnSubscribe<BatteryParameter> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;

        BatteryParameterRead(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        // Delivers the parsed parameter and completes the stream.
        static void deliver(Subscriber subscriber, BatteryParameter parameter) {
            subscriber.onNext(parameter);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The reply passes through Frame.replyBody before mapping, as the other reads do. Writes skip this
                // step.
                return RkFieldConverter.bytes2entity(new BatteryParameter(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // Parse failure ends the stream with a ParseError, and null is returned to the
                // request.
                return null;
            }
        }

        public void call(final Subscriber<? super BatteryParameter> subscriber) {
            // Read form: a first argument of 0 and no payload. There is no try block here.
            BleRequest<BatteryParameter> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 3, null), result -> deliver(subscriber, (BatteryParameter) result), subscriber::onError);
            // Read at call time; mAuthCodeCreator is still null then unless it was assigned.
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Register before queueing, under the lock shared with other users of allRequest.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            // Queued after storing, so the key entry already exists when the queue takes the
            // request.
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscribe action writing an ElectricMachineParameter under selector 2. ElectricMachineParameterRead
     * reads this selector back.
     */
    static class ElectricMachineParameterWrite implements Observable.OnSubscribe<ConfigResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * Serialized at call time, not when this action is built.
         */
        final ElectricMachineParameter electricMachineParameter;
        final String key;

        ElectricMachineParameterWrite(Rk410ApiServiceImpl service, String address, ElectricMachineParameter electricMachineParameter, String key) {
            this.service = service;
            this.address = address;
            this.electricMachineParameter = electricMachineParameter;
            this.key = key;
        }

        // Delivers the parsed result and completes the stream.
        static void deliver(Subscriber subscriber, ConfigResult result) {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The write reply maps straight from response.data to ConfigResult, with no Frame.replyBody step.
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // Returning null after onError means no item is emitted for this reply.
                return null;
            }
        }

        public void call(final Subscriber<? super ConfigResult> subscriber) {
            // Serializing the parameter may throw. The catch routes any exception to onError, and then
            // the request is neither stored nor queued.
            try {
                // Selector 2 write: first argument 1 and the entity2bytes payload.
                BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(response -> parse(subscriber, response));
                // The entry is stored only once the request is complete, and before it is queued.
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                // The raw exception goes to onError; reply parse errors come wrapped as
                // ParseError.
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscribe action reading ElectricMachineParameter under selector 2, the counterpart of
     * ElectricMachineParameterWrite.
     */
    static class ElectricMachineParameterRead implements Observable.OnSubscribe<ElectricMachineParameter> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;

        ElectricMachineParameterRead(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        // Delivers the parsed parameter and completes the stream.
        static void deliver(Subscriber subscriber, ElectricMachineParameter parameter) {
            subscriber.onNext(parameter);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The reply passes through Frame.replyBody before bytes2entity, matching the other read
                // operations.
                return RkFieldConverter.bytes2entity(new ElectricMachineParameter(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // A ParseError goes to the subscriber, and null goes back as the parsed value.
                return null;
            }
        }

        /**
         * Each subscription sends a new selector 2 read; replies are not shared.
         */
        public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
            // The read request has a first argument of 0 and a null payload. Exceptions here are not
            // caught inside call.
            BleRequest<ElectricMachineParameter> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 2, null), result -> deliver(subscriber, (ElectricMachineParameter) result), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Register before queueing, under the shared allRequest lock.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            // Queued only after the key is stored under the allRequest lock.
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscribe action writing an ECUParameter under selector 4 on SPIRIT_WRT_PARAM, with a
     * ConfigResult as the reply.
     */
    static class EcuParameterWrite implements Observable.OnSubscribe<ConfigResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * Typed as ECUParameter; converted by entity2bytes when call runs.
         */
        final ECUParameter ecuParameter;
        final String key;

        EcuParameterWrite(Rk410ApiServiceImpl service, String address, ECUParameter ecuParameter, String key) {
            this.service = service;
            this.address = address;
            this.ecuParameter = ecuParameter;
            this.key = key;
        }

        // Delivers the parsed result and completes the stream.
        static void deliver(Subscriber subscriber, ConfigResult result) {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }

        // Parses the raw response; parse failures are reported to the subscriber.
        static Object parse(Subscriber subscriber, BleResponse response) {
            try {
                // The write reply is mapped directly from response.data, with no Frame.replyBody step.
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // The stream ends in a ParseError, and null is returned, so no item is delivered.
                return null;
            }
        }

        public void call(final Subscriber<? super ConfigResult> subscriber) {
            // entity2bytes may fail on ecuParameter. The catch sends the failure to onError, and no
            // request is then registered or queued.
            try {
                // Selector 4 write with first argument 1; the payload is built first, so a
                // conversion failure throws before the BleRequest is constructed.
                BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 4, RkFieldConverter.entity2bytes(this.ecuParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(response -> parse(subscriber, response));
                // The request is registered only after it is fully built, and before it is queued,
                // under the shared lock.
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                // Same unwrapped onError as the other writes; parse errors alone become
                // ParseError.
                subscriber.onError(e);
            }
        }
    }
}
