/*
 * Drives a device firmware upgrade over Rk410ApiService as a strict sequence of request and reply
 * steps on one background thread. The steps are an upgrade request, then for each package a start
 * message, its frames and an end message carrying a CRC16, and finally an MD5 check followed by a
 * restart command. Each step subscribes to the service call, then blocks on a shared zero-permit
 * semaphore until the reply callback releases it or 35 seconds pass. Replies land in per-step
 * fields that the worker reads after acquiring the permit. Progress and failures are published on
 * a BehaviorSubject as one shared mutable UeUpgradeResult. The mCanceled and isRunning flags are
 * shared by callers, the worker and the reply callbacks, and every step checks the cancel flag
 * before sending.
 */
package com.garvatec.upgrade;

import android.util.Log;

import com.garvatec.ble.HexUtil;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.upgrade.model.UeUpgradeResult;
import com.garvatec.upgrade.model.UpgradeUe;
import com.garvatec.upgrade.utils.CRC16;
import com.garvatec.upgrade.utils.MD5;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.subjects.BehaviorSubject;

/**
 * 终端升级管理类
 */
public class UeUpgradeManager {
    /**
     * Bytes per frame: each transmitFrameData call carries at most this many bytes.
     */
    public final static int FRAME_SIZE = 20;
    public final static int PACKAGE_SIZE_KB = 16;
    /**
     * 16 × 1024 = 16384 bytes per package. The file is cut into packages of this size, with a
     * shorter last one when the length is not a multiple.
     */
    public final static int PACKAGE_SIZE = PACKAGE_SIZE_KB * 1024;
    /**
     * Values sent as the force flag in the upgrade request; the two-argument startUeUpgrade passes
     * DO_NOT_FORCE_UPGRADE.
     */
    public static final int DO_NOT_FORCE_UPGRADE = 0;
    public static final int DO_FORCE_UPGRADE = 1;
    /**
     * Created lazily. It is volatile so the double-checked locking in getDefault never hands out a
     * partly built instance.
     */
    static volatile UeUpgradeManager defaultInstance;
    /**
     * Set by each worker job when it starts, not by startUeUpgrade itself.
     */
    private Rk410ApiService mRk410ApiService = null;
    /**
     * Written by callers, by doWithError and by the worker. Each step method reads it before
     * sending and returns false once it is set.
     */
    volatile boolean mCanceled;
    UpgradeUe upgradeUe;
    /**
     * One mutable instance shared by the progress loop and every error checker. The loop sets
     * state 0 while sending, the checkers set state 1 on failure, and the same object is emitted
     * every time.
     */
    UeUpgradeResult ueUpgradeResult = new UeUpgradeResult();
    /**
     * Parameters of the latest accepted start request. isCurrentFirmware compares against it, and
     * doWithError clears it.
     */
    private UpgradeFirmware upgradeFirmware;
    /**
     * Reply slots for the steps. Each is written by a reply callback before it releases the
     * semaphore, and read by the worker after it acquires.
     */
    private UpgradeRequestResult upgradeRequestResult = null;
    UpgradeResult upgradeStartPackageResult = null;
    UpgradeResult upgradeEndPackageResult = null;
    private UpgradeResult upgradeFirmwareCheckResult = null;
    /**
     * True from an accepted startUeUpgrade until completion of the send loop, an error, or the
     * worker's finally block.
     */
    volatile boolean isRunning;
    // The progress is parsed back with Double.parseDouble, which reads only '.' as the separator.
    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * A BehaviorSubject replays the latest state to each new subscriber. After onError it stays
     * terminated, so doWithError puts a fresh one in its place for later subscribers.
     */
    volatile BehaviorSubject upgradeStateSubject = BehaviorSubject.create(new UeUpgradeResult());
    /**
     * Jobs run one at a time in submission order, so a new upgrade begins only after the previous
     * job has returned.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static UeUpgradeManager getDefault() {
        // The unlocked first check avoids synchronizing on every call; the check inside the lock
        // stops two threads from both creating an instance.
        if (defaultInstance == null) {
            synchronized (UeUpgradeManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new UeUpgradeManager();
                }
            }
        }
        return defaultInstance;
    }
    public Observable subscribeUpgradeObservable() {
        // defer reads the field at each subscription, so a subscriber that arrives after
        // doWithError replaced the subject gets the new one instead of the terminated one.
        return Observable.defer(new Func0<Observable<Object>>() {
            @Override
            public Observable<Object> call() {
                return upgradeStateSubject;
            }
        });
    }
    /**
     * True only when a firmware is stored and all five fields match. With nothing stored, before
     * the first start or after an error, it is false.
     */
    private boolean isCurrentFirmware(UpgradeFirmware newUpgradeFirmware) {
        return upgradeFirmware != null && upgradeFirmware.getFileLength() == newUpgradeFirmware.getFileLength() &&
                upgradeFirmware.getFirmwareVersion() == newUpgradeFirmware.getFirmwareVersion() &&
                upgradeFirmware.getForceUpgradeFlag() == newUpgradeFirmware.getForceUpgradeFlag() &&
                upgradeFirmware.getSingleFrameLength() == newUpgradeFirmware.getSingleFrameLength() &&
                upgradeFirmware.getSinglePackageLength() == newUpgradeFirmware.getSinglePackageLength();

    }
    public void startUeUpgrade(Rk410ApiService rk410ApiService, UpgradeUe ue) {
        startUeUpgrade(rk410ApiService, ue, DO_NOT_FORCE_UPGRADE);
    }

    /**
     * Builds the request parameters from the device's firmware version and file length, decides
     * whether to accept the request, then queues the worker job.
     */
    public void startUeUpgrade(final Rk410ApiService rk410ApiService, final UpgradeUe ue, int forceUpgradeFlag) {
        UpgradeFirmware upgradeFirmware = new UpgradeFirmware();
        upgradeFirmware.setFirmwareVersion(ue.getFirmwareVersion());
        upgradeFirmware.setFileLength((int) ue.getUpgradeFile().length());
        // The package length is sent as a count of kilobytes (16), while the frame length is sent
        // in bytes (20).
        upgradeFirmware.setSinglePackageLength(PACKAGE_SIZE_KB);
        upgradeFirmware.setSingleFrameLength(FRAME_SIZE);
        upgradeFirmware.setForceUpgradeFlag(forceUpgradeFlag);
        // If the same firmware parameters are requested again while a run is active, the request
        // is ignored. Different parameters set the cancel flag so the running loop stops at its
        // next step. A run that is already cancelled no longer counts as active.
        if (isRunning && !mCanceled) {
            if (isCurrentFirmware(upgradeFirmware)) {
                return;
            } else {
                mCanceled = true;
            }
        }
        // Stored before the job is queued, so requestUpgrade in the job sends these parameters and
        // a repeated identical request is recognised as current.
        this.upgradeFirmware = upgradeFirmware;
        isRunning = true;
        Log.d("cyy", "requestUpgrade:" + upgradeFirmware.toString());
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The device and file are set when this job starts, so a job still running keeps
                // sending to its own device from its own file.
                mRk410ApiService = rk410ApiService;
                upgradeUe = ue;
                upgradeOnBackground();
            }
        });
    }

    /**
     * 在子线程做的升级程序
     */
    final void upgradeOnBackground() {
        // The results from any earlier run are cleared, so a missing reply in this run cannot be
        // mistaken for an old one; so is its cancel flag, so a cancelled run doesn't stop this one.
        mCanceled = false;
        // Set again here because the previous job's finally block or doWithError may have cleared
        // it after startUeUpgrade set it.
        isRunning = true;
        upgradeRequestResult = null;
        upgradeStartPackageResult = null;
        upgradeEndPackageResult = null;
        upgradeFirmwareCheckResult = null;
        FileInputStream fileInputStream = null;
        try {
            // One semaphore with zero permits serves every step of the run. Each reply releases
            // one permit and the worker takes it, so steps never overlap.
            final Semaphore semaphore = new Semaphore(0);
            // A cancelled run returns here before the file is opened; the finally block still
            // clears isRunning.
            if (!requestUpgrade(semaphore)) return;
            fileInputStream = new FileInputStream(upgradeUe.getUpgradeFile());
            //已经上传的文件长度
            int uploadedFileLength = 0;
            //还剩的文件长度
            long fileLeftLength = upgradeUe.getUpgradeFile().length();
            //文件的包的数量
            int packageCount;
            // The reply decides where to start. A reply of 1 sends the whole file, 2 resumes after
            // the bytes the device reports it already holds, and anything else is checked as an
            // error.
            switch (upgradeRequestResult.getResult()) {
                case 1:
                    //根据文件大小发送包的个数
                    fileLeftLength = upgradeUe.getUpgradeFile().length();
                    // Ceiling division: a 40000-byte file gives 40000 / 16384 = 2 with remainder
                    // 7232, so 3 packages, the last one 7232 bytes long.
                    packageCount = (int) (fileLeftLength / PACKAGE_SIZE + ((fileLeftLength % PACKAGE_SIZE == 0) ? 0 : 1));
                    break;
                case 2:
                    //跳过已经上传的部分
                    uploadedFileLength = upgradeRequestResult.getDownloadedFileSize();
                    // skip may move fewer bytes than asked; a short skip raises an exception
                    // before any data is sent.
                    if (uploadedFileLength != fileInputStream.skip(uploadedFileLength)) {
                        throw new Exception("升级文件数据流skip异常");
                    }
                    fileLeftLength = upgradeUe.getUpgradeFile().length() - uploadedFileLength;
                    if (fileLeftLength > 0)
                        packageCount = (int) (fileLeftLength / PACKAGE_SIZE + ((fileLeftLength % PACKAGE_SIZE == 0) ? 0 : 1));
                    else if (0 != fileLeftLength)
                        throw new Exception("升级文件大小异常");
                    else {
                        // The device already holds the whole file, so no package is sent and only
                        // the MD5 check runs.
                        checkFirmwareMD5(semaphore);
                        fileInputStream.close();
                        return;
                    }
                    break;
                default:
                    // A known error sets state 1 and its message, which is then published with
                    // onNext rather than onError. Only an unrecognised reply becomes an exception.
                    if (!checkUpgradeRequestError(upgradeRequestResult)) {
                        throw new Exception("未知错误");
                    }
                    fileInputStream.close();
                    upgradeStateSubject.onNext(ueUpgradeResult);
                    return;
            }

            Log.d("cyy", "uploadedFileLength:" + uploadedFileLength + "\nfileLeftLength:" + fileLeftLength + "\npackageCount:" + packageCount);

            //根据包的数量循环发送数据
            cycleSendData(uploadedFileLength, packageCount, fileLeftLength, semaphore, fileInputStream).subscribe(new Subscriber<UeUpgradeResult>() {
                @Override
                public void onCompleted() {
                    // Publishes the final progress state; the MD5 step still follows once
                    // subscribe returns.
                    isRunning = false;
                    upgradeStateSubject.onNext(ueUpgradeResult);
                    Log.d("cyy", "UeUpgradeFirmwareOnCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    // doWithError sets the cancel flag, so after a send error the checkFirmwareMD5
                    // call below sends nothing.
                    doWithError(e);
                }

                @Override
                public void onNext(UeUpgradeResult ueUpgradeResult) {
                    // State 0 is set by the send loop while frames go out; the log line estimates
                    // the time left with calLeftTime.
                    if (ueUpgradeResult.getState() == 0) {
                        Log.d("cyy", ueUpgradeResult.getMessage() + ":" + ueUpgradeResult.getProgress() * 100 + "%,还需要" + calLeftTime(ueUpgradeResult.getUploadedDataSize(), upgradeUe.getUploadedDataSizeLast()) + "秒");
                    }
                    upgradeStateSubject.onNext(ueUpgradeResult);
                }
            });
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            // Reached after the loop finished, stopped on cancel or failed. In the last two cases
            // the cancel flag is set, so checkFirmwareMD5 returns false without sending.
            if (!checkFirmwareMD5(semaphore)) return;

        } catch (Exception e) {
            // Any failure, including a step timeout, closes the stream and goes through
            // doWithError, which reports it only if the run is not already cancelled.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            doWithError(e);
        } finally {
            // Runs on every exit path, including the early returns for cancel, for an already
            // complete file and for known request errors.
            isRunning = false;
        }
    }

    /**
     * 循环发送包数据
     *
     * @param uploadedFileLength 已经上传的文件字节数
     * @param packageCount       包的数量
     * @param fileLeftLength     剩余待上传的文件字节数
     * @param semaphore          信号量
     * @param fileInputStream    文件输入流
     * @return 发送升级进度的Observable
     */
    private Observable cycleSendData(final int uploadedFileLength, final int packageCount, final long fileLeftLength, final Semaphore semaphore, final FileInputStream fileInputStream) {
        return Observable.create(new Observable.OnSubscribe<UeUpgradeResult>() {
            @Override
            public void call(Subscriber<? super UeUpgradeResult> subscriber) {
                try {
                    //正在下载的包的开始字节数
                    int downloadingPackageStartByteSize = uploadedFileLength;
                    //已经上传的字节数
                    int uploadingByteSize = uploadedFileLength;
                    // The start and end messages are reused for every package, with their fields
                    // overwritten each time.
                    UpgradeStartPackage upgradeStartPacket = new UpgradeStartPackage();
                    UpgradeEndPackage upgradeEndPacket = new UpgradeEndPackage();
                    // Package numbers count from 0 in each run, even when resuming, while the
                    // offset sent with each start message begins at the bytes already uploaded.
                    for (int i = 0; i < packageCount; i++) {
                        int pkgLen = PACKAGE_SIZE;
                        // Only the last package can be short. With 7232 bytes left over its pkgLen
                        // is 7232; an exact multiple keeps the full 16384.
                        if (i == packageCount - 1) {
                            if (fileLeftLength % PACKAGE_SIZE != 0) {
                                pkgLen = (int) (fileLeftLength % PACKAGE_SIZE);
                            }
                        }
                        upgradeStartPacket.setPackageNo(i);
                        upgradeStartPacket.setCurPackageSize(pkgLen);
                        upgradeStartPacket.setDownloadFileSize(downloadingPackageStartByteSize);
                        // false means the run was cancelled. The body returns without onCompleted
                        // or onError, so the subscriber gets no further call.
                        if (!startPackage(semaphore, upgradeStartPacket)) return;
                        // Replies of 1 and 2 both allow the package data to be sent; every other
                        // reply goes to checkPackageStartError.
                        if (upgradeStartPackageResult.getResult() == 1 || upgradeStartPackageResult.getResult() == 2) {
                            //        开始传输数据
                            byte[] bytesInPackage = new byte[pkgLen];
                            byte[] bytesInFrame = new byte[FRAME_SIZE];
                            int bytesInFrameLength;
                            int bytesInPackageLength = 0;
                            // read fills at most bytesInFrame.length bytes, so once the array is
                            // shortened a frame does not cross the package boundary.
                            while ((bytesInFrameLength = fileInputStream.read(bytesInFrame)) != -1) {
                                //读到的字节不足一帧时，只保留实际读到的部分
                                if (bytesInFrameLength < FRAME_SIZE) {
                                    bytesInFrame = Arrays.copyOfRange(bytesInFrame, 0, bytesInFrameLength);
                                    bytesInFrameLength = bytesInFrame.length;
                                }

                                if (!transmitFrameData(semaphore, bytesInFrame)) return;
                                uploadingByteSize += bytesInFrame.length;

                                ueUpgradeResult.setState(0);
                                ueUpgradeResult.setMessage("升级中");

                                Log.d("cyy", "emitProgress:" + ((float) uploadingByteSize) / upgradeUe.getUpgradeFile().length());
                                // Progress is the uploaded share of the whole file rounded to four
                                // places. For example, 8192 of 40000 bytes gives 0.2048.
                                String s = decimalFormat.format((double) uploadingByteSize / (double) upgradeUe.getUpgradeFile().length());
                                ueUpgradeResult.setProgress(Double.parseDouble(s));
                                ueUpgradeResult.setUploadedDataSize(uploadingByteSize);
                                subscriber.onNext(ueUpgradeResult);
                                Log.d("cyy", "sent frame data:" + HexUtil.bytesToHex(bytesInFrame) + " (byte size:" + uploadingByteSize + ")");
                                // The package's bytes are kept so its CRC16 can be computed once
                                // the package is full.
                                System.arraycopy(bytesInFrame, 0, bytesInPackage, bytesInPackageLength, bytesInFrame.length);
                                bytesInPackageLength += bytesInFrameLength;
                                int leftByteCount = pkgLen - bytesInPackageLength;
                                // A 16384-byte package takes 819 full frames, or 16380 bytes. The
                                // 4 bytes left make the next read use a 4-byte array, so the
                                // package ends exactly on its boundary.
                                if (leftByteCount > 0 && leftByteCount < FRAME_SIZE) {
                                    //包内剩余不足一帧时，按剩余长度读取最后一帧
                                    bytesInFrame = new byte[leftByteCount];
                                } else if (leftByteCount == 0) {
                                    // With the package full, its CRC16 goes into the end message,
                                    // and the device's reply decides whether to continue.
                                    short crc16 = CRC16.GetCrc16(bytesInPackage);
                                    upgradeEndPacket.setPackageNo(i);
                                    upgradeEndPacket.setPackageCRC(crc16);
                                    if (!endPackage(semaphore, upgradeEndPacket)) return;
                                    if (upgradeEndPackageResult.getResult() != 1) {
                                        {
                                            if (checkPackageEndError(upgradeEndPackageResult))
                                                throw new Exception(ueUpgradeResult.getMessage());
                                            else throw new Exception("未知错误");
                                        }
                                    } else {
                                        // Breaking out of the read loop moves on to the next
                                        // package, which starts at the advanced offset.
                                        downloadingPackageStartByteSize += pkgLen;
                                        break;
                                    }

                                }
                            }


                        } else {
                            // The checkers set state 1 and a message on ueUpgradeResult, and that
                            // message becomes the exception's message.
                            if (checkPackageStartError(upgradeStartPackageResult))
                                throw new Exception(ueUpgradeResult.getMessage());
                            else throw new Exception("未知错误");
                        }
                    }

                    // Reached only after every package's end reply was 1.
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).throttleFirst(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 发送MD5至终端，如果MD5一致，升级成功，发送重启指令
     *
     * @throws Exception MD5请求错误的错误
     */
    private boolean checkFirmwareMD5(final Semaphore semaphore) throws Exception {
        // After a cancel or an earlier reported error this returns false without sending anything.
        if (!mCanceled) {
            UpgradeFirmwareCheck firmwareCheck = new UpgradeFirmwareCheck();
            // The MD5 covers the whole file, including any part that a resumed run skipped.
            firmwareCheck.setMd5(MD5.getMD5(upgradeUe.getUpgradeFile()));
            mRk410ApiService.checkUpgradeFileMD5(upgradeUe.getMacAddress(), firmwareCheck).subscribe(new Action1<UpgradeResult>() {
                @Override
                public void call(UpgradeResult rs) {
                    upgradeFirmwareCheckResult = rs;
                    semaphore.release();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    doWithError(throwable);
                }
            });
            // A timeout throws to upgradeOnBackground's catch, which reports it through
            // doWithError.
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) throw new TimeoutException();
            // A reply of 1 leads to the restart command. That command's reply is not awaited, and
            // any error it reports goes through doWithError.
            if (upgradeFirmwareCheckResult.getResult() == 1) {
                Log.d("cyy", "升级成功,开始发送重启指令");
                mRk410ApiService.restartECU(upgradeUe.getMacAddress()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        doWithError(e);
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
                return true;
            } else if (checkFirmwareCheckError(upgradeFirmwareCheckResult))
                upgradeStateSubject.onNext(ueUpgradeResult);
            else throw new

                    Exception("未知错误");
        } else {
            return false;
        }
        // A known MD5 error publishes state 1 with onNext and still returns true, so true here
        // does not mean the upgrade succeeded.
        return true;
    }

    /**
     * Returns false only when cancelled. Otherwise it sends the start message, waits for the reply
     * and leaves it in upgradeStartPackageResult for the caller to check.
     */
    final boolean startPackage(final Semaphore semaphore, UpgradeStartPackage upgradeStartPacket) throws InterruptedException, TimeoutException {

        if (!mCanceled) {
            Log.d("cyy", "upgradeStartPackage:" + upgradeStartPacket.toString());
            mRk410ApiService.startPackage(upgradeUe.getMacAddress(), upgradeStartPacket).subscribe(new Action1<UpgradeResult>() {
                @Override
                public void call(UpgradeResult upgradeResult) {
                    upgradeStartPackageResult = upgradeResult;
                    semaphore.release();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    doWithError(throwable);
                }
            });
            // The same 35-second limit applies here. The error callback reports the error and does
            // not release the permit.
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) throw new TimeoutException();
            Log.d("cyy", "upgradeStartPackageResult:" + upgradeStartPackageResult.toString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each frame waits for a reply, but the reply's content is not read; only its arrival matters.
     */
    final boolean transmitFrameData(final Semaphore semaphore, byte[] bytes) throws InterruptedException, TimeoutException {
        if (!mCanceled) {
            mRk410ApiService.transmitFrameData(upgradeUe.getMacAddress(), bytes).subscribe(new Action1<UpgradeResult>() {
                @Override
                public void call(UpgradeResult result) {
                    semaphore.release();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    doWithError(throwable);
                }
            });
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) throw new TimeoutException();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Follows the startPackage pattern but stores the reply in upgradeEndPackageResult.
     */
    final boolean endPackage(final Semaphore semaphore, UpgradeEndPackage upgradeEndPacket) throws InterruptedException, TimeoutException {
        if (!mCanceled) {
            Log.d("cyy", "upgradeEndPackage:" + upgradeEndPacket.toString());
            mRk410ApiService.endPackage(upgradeUe.getMacAddress(), upgradeEndPacket).subscribe(new Action1<UpgradeResult>() {
                @Override
                public void call(UpgradeResult upgradePackageEndResult) {
                    upgradeEndPackageResult = upgradePackageEndResult;
                    semaphore.release();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    doWithError(throwable);
                }
            });
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) throw new TimeoutException();
            Log.d("cyy", "upgradeEndPackageResult:" + upgradeEndPackageResult.toString());

        } else {
            return false;
        }
        return true;
    }

    /**
     * 发送升级请求
     *
     * @param semaphore 信号量
     * @return 未取消且收到回复时返回true
     * @throws TimeoutException 等待回复超时
     */
    private boolean requestUpgrade(final Semaphore semaphore) throws InterruptedException, TimeoutException {
        if (!mCanceled) {
            mRk410ApiService.requestUpgrade(upgradeUe.getMacAddress(), upgradeFirmware).subscribe(new Action1<UpgradeRequestResult>() {
                @Override
                public void call(UpgradeRequestResult rs) {
                    // The reply is stored before the release, so the worker sees it once
                    // tryAcquire returns.
                    upgradeRequestResult = rs;
                    semaphore.release();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    doWithError(throwable);
                }
            });
            if (!semaphore.tryAcquire(35000, TimeUnit.MILLISECONDS)) throw new TimeoutException();
            Log.d("cyy", "upgradeRequestResult:" + upgradeRequestResult.toString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Divides the remaining bytes by the bytes sent since the previous sample. For a 40000-byte
     * file with 20000 sent now and 18000 before, (40000 - 20000) / (20000 - 18000) = 10, which is
     * logged as seconds.
     */
    final int calLeftTime(int uploadingRawFileByteSize, int uploadingRawFileByteSizeOld) {
        int allByteSize = (int) upgradeUe.getUpgradeFile().length();
        int leftByteSize = allByteSize - uploadingRawFileByteSize;
        int deltaUploadingByteSize = uploadingRawFileByteSize - uploadingRawFileByteSizeOld;
        int leftByteTime = leftByteSize / deltaUploadingByteSize;
        return leftByteTime;
    }

    /**
     * 检查包开始错误
     *
     * @param upgradeStartPackageResult 包开始返回结果
     * @return 是否错误
     */
    final boolean checkPackageStartError(UpgradeResult upgradeStartPackageResult) {
        // Every case except a reply of 1 or 2 counts as an error. The null reply is handled first
        // so that the later getResult calls cannot fail on it.
        if (upgradeStartPackageResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("包开始时终端回复数据为空");
            return true;
        } else if (upgradeStartPackageResult.getResult() != 1 && upgradeStartPackageResult.getResult() != 2) {
            if (upgradeStartPackageResult.getResult() == 0) {
                ueUpgradeResult.setState(1);
                ueUpgradeResult.setMessage("包开始时终端不允许升级");
                return true;
            } else {
                ueUpgradeResult.setState(1);
                ueUpgradeResult.setMessage("包开始时出现未知错误");
                return true;
            }
        } else return false;
    }

    /**
     * 检查升级请求错误
     *
     * @param upgradeRequestResult 升级请求结果
     * @return 是否错误
     */
    private boolean checkUpgradeRequestError(UpgradeRequestResult upgradeRequestResult) {
        // Same scheme as the package start check: only 1 and 2 pass, and each other case sets
        // state 1 with its own message.
        if (upgradeRequestResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("请求升级后终端回复数据为空");
            return true;
        } else if (upgradeRequestResult.getResult() != 1 && upgradeRequestResult.getResult() != 2) {
            if (upgradeRequestResult.getResult() == 0) {
                ueUpgradeResult.setState(1);
                ueUpgradeResult.setMessage("请求升级后终端回复不能升级");
                return true;
            } else {
                ueUpgradeResult.setState(1);
                ueUpgradeResult.setMessage("请求固件升级时出现未知错误");
                return true;
            }
        } else return false;
    }

    /**
     * 检查包结束错误
     *
     * @param upgradeEndPackageResult 包结束返回结果
     * @return 是否错误
     */
    final boolean checkPackageEndError(UpgradeResult upgradeEndPackageResult) {
        if (upgradeEndPackageResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("包结束时终端回复数据为空");
            return true;
        } else if (upgradeEndPackageResult.getResult() == 1) {
            return false;
        } else if (upgradeEndPackageResult.getResult() == 0) {
            // A reply of 0 carries a reason code, and each known code gets its own message. Any
            // other code, or any other reply, is reported as an unknown error.
            switch (upgradeEndPackageResult.getReason()) {
                case 1:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("包CRC错误");
                    return true;
                case 2:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("写FLASH错误");
                    return true;
                case 3:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("接收数据和包数据不符");
                    return true;
                case 4:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("packet id不符");
                    return true;
                default:
                    ueUpgradeResult.setState(1);
                    ueUpgradeResult.setMessage("包结束时出现未知错误");
                    return true;
            }
        } else {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("包结束时出现未知错误");
            return true;
        }
    }

    /**
     * 检查MD5错误
     *
     * @param upgradeFirmwareCheckResult MD5验证返回结果
     * @return 是否错误
     */
    private boolean checkFirmwareCheckError(UpgradeResult upgradeFirmwareCheckResult) {
        // Only a reply of 1 passes; a null reply, 0 or any other value sets state 1 and a message.
        if (upgradeFirmwareCheckResult == null) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("验证MD5时终端回复数据为空");
            return true;
        } else if (upgradeFirmwareCheckResult.getResult() == 1) {
            return false;
        } else if (upgradeFirmwareCheckResult.getResult() == 0) {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("验证MD5时终端不允许升级");
            return true;
        } else {
            ueUpgradeResult.setState(1);
            ueUpgradeResult.setMessage("验证MD5时出现未知错误");
            return true;
        }
    }

    /**
     * 取消升级
     */
    public void cancelUeUpgrade() {
        // Only the flag is set. A step already waiting keeps waiting for its reply or the
        // 35-second limit, and the run stops at its next check.
        mCanceled = true;
    }

    /**
     * 发生错误时调用
     *
     * @param throwable 发生的错误
     */
    private void doWithError(Throwable throwable) {
        // A run reports one error: once it is cancelled or has failed, a later error (such as the
        // timeout of a step whose error came first) is not reported.
        if (mCanceled) return;
        // Clearing the stored firmware means a later start with the same parameters is not treated
        // as the current run.
        upgradeFirmware = null;
        isRunning = false;
        mCanceled = true;
        upgradeStateSubject.onError(throwable);
        upgradeStateSubject = BehaviorSubject.create(new UeUpgradeResult());
    }
}
