/*
 * Controls one Bluetooth lock from scan to lock commands: it scans for the configured address,
 * builds a device object chosen by module id, finishes a login or notification handshake, then
 * sends status, open and close commands. Each outcome becomes a CommandResult posted on a
 * ResultBus. Each public call first subscribes an observer that filters by result type, and for
 * commands by command number, and disposes itself when it matches; then it starts the work.
 * setConfig must run before scanning or connecting. connect expects a target device already found
 * by startScanDevice.
 */
package com.lorvoza.bcl_ble_flutter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorvoza.bcl_ble_flutter.ble.core.ResultCodes;
import com.lorvoza.bcl_ble_flutter.ble.core.address.AddressFormatter;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.CommandListener;
import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.ScanListener;
import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;
import com.lorvoza.bcl_ble_flutter.device.DeviceFactory;
import com.lorvoza.bcl_ble_flutter.ble.core.device.password.LockCommand;
import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;
import com.lorvoza.bcl_ble_flutter.device.model.KeyInfo;
import com.lorvoza.bcl_ble_flutter.device.model.PageQuery;
import com.lorvoza.bcl_ble_flutter.ble.core.device.BleDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.device.BleScanner;
import com.lorvoza.bcl_ble_flutter.ble.core.device.DeviceFilter;
import com.lorvoza.bcl_ble_flutter.event.ResultBus;

import io.reactivex.observers.DisposableObserver;

public class LockBleManager {

    /**
     * Static, so every instance shares it; status replies set it from the reported state, and each
     * successful open or close reply inverts it.
     */
    public static boolean lockOpen = true;

    Context context;
    private final String tag = this.getClass().getSimpleName();

    private ResultBus eventSink;
    /**
     * Set only in onDeviceFound when the configured address matches; startScanDevice clears it,
     * while cleanup leaves it so a later connect can reuse it.
     */
    private BluetoothDevice targetDevice;//当前连接的设备

    private LockConfig config;
    private LockDevice gattConnection;
    private BleScanner bleScanner;
    /**
     * The no-argument Handler binds to the looper of the constructing thread; delayed connects run
     * there and cleanup cancels them.
     */
    private Handler handler = new Handler();

    public boolean scanning = false;
    public boolean connecting = false;
    /**
     * Set just before tryConnectDevice runs and cleared by cleanup; while true, onDeviceFound
     * neither replaces the target nor posts scan results.
     */
    public boolean connectInProgress = false; //发起了连接完，蓝牙扫描到目标设备时，用于区分普通扫描和连接扫描

    public LockBleManager(Context context) {
        this.context = context;
        // Field initializers run before this body, so scanCallback is already assigned when passed
        // to the scanner.
        if (null == bleScanner) {
            bleScanner = new BleScanner(context, scanCallback);
        }
        eventSink = new ResultBus();
    }

    /**
     * Drops any previous link and pending handler work, then creates a LockDevice for targetDevice
     * from config.moduleId and installs a listener that routes replies by tag. Reads config, so
     * setConfig must have run.
     */
    private void tryConnectDevice() {
        Log.e(tag, "try2ConnectDevice start clean ");
        cleanup();
        final BluetoothDevice device = targetDevice;
        if (device == null) {
            return;
        }
        Log.e(tag, "try2ConnectDevice  " + device.getName());
        gattConnection = DeviceFactory.createDeviceByLockType(context, DeviceFactory.toLockType(config.moduleId), device);
        // The factory gives null when the module id maps to no known lock type; that ends the
        // attempt as a connect failure.
        if (null == gattConnection) {
            emitResult(CommandResult.TYPE_CONNECT, "未知设备，无法连接~~~");
            return;
        }
        gattConnection.setTimeout(3000);
        gattConnection.setNotify(true, Integer.MAX_VALUE);
        // Stays true while this link lives; cleanup clears it.
        connecting = true;
        gattConnection.setCommandListener(new CommandListener() {
            @Override
            public void onCommandResult(String tag, BaseInfo info) {
                Log.e(LockBleManager.this.tag, "onCommandResult:" + tag);

                // Replies with an empty tag are ignored; "sendConnect" and "loginBle" are tags
                // this class passes itself, so their replies come back here.
                if (!TextUtils.isEmpty(tag)) {
                    CommandResult result = new CommandResult(CommandResult.TYPE_COMMAND);
                    if ("sendConnect".equals(tag)) {
                        Log.e(LockBleManager.this.tag, "接收到锁具connect 指令 ");
                        //1.发送 发送login指令
                        if (DeviceFactory.isFukiModuleId(config.moduleId)) {
                            KeyInfo keyInfo = (KeyInfo) info;
                            gattConnection.getCommand().sendConnect(keyInfo.getKey(), "sendConnect");
                            Log.e(LockBleManager.this.tag, "login masterId:" + config.masterId);
                            gattConnection.getCommand().login(config.masterId, config.password, "loginBle");
                        }

                    } else if ("sendGetLockStatus".equalsIgnoreCase(tag)) {
                        // Command 1 lets a sendCommand(1) observer match. Page index 1 or 2 means
                        // closed (openCloseStatus 1), anything else open (3); for example, index 2
                        // sets lockOpen false and openCloseStatus 1. Nothing is posted unless info
                        // is a PageQuery.
                        result.command = 1;
                        result.result = 1;
                        if (info instanceof PageQuery) {
                            int status = ((PageQuery) info).getPageIndex();
                            Log.e(LockBleManager.this.tag, "getLockStatus:" + status);
                            if (status == 1 || status == 2) {
                                lockOpen = false;
                                result.openCloseStatus = 1;
                            } else {
                                lockOpen = true;
                                result.openCloseStatus = 3;
                            }
                            eventSink.post(result);
                        }

                    } else if ("sendUnlock".equals(tag)) {
                        if (info.isFlag()) {
                            // Command 4 lets both sendCommand(2) and sendCommand(3) observers
                            // match through matchesCommand.
                            result.command = CommandResult.TYPE_COMMAND;
                            result.result = 1;

                            Log.e(LockBleManager.this.tag, "开关锁成功");
                            lockOpen = !lockOpen;
                            //开闭锁成功，状态反转
                        } else {
                            Log.e(LockBleManager.this.tag, "开关锁失败");
                            result.command = CommandResult.TYPE_COMMAND;
                            result.result = 2;
                            result.message = "指令返回开关锁失败";
                            // disconnect posts its own TYPE_DISCONNECT result before the command
                            // failure below is posted.
                            disconnect(null);
                        }
                        eventSink.post(result);
                    } else if (tag.equals("loginBle")) {
                        // On success, the status query goes out before connected is reported. The
                        // two results use different types, so connect and command listeners each
                        // get their own. On failure, a disconnect result is posted, then a
                        // connect failure.
                        if (info.isFlag()) {
                            Log.e(LockBleManager.this.tag, "loginBle success");
                            getProtocol().sendCommandByTag("sendGetLockStatus");
                            notifyConnected();
                        } else {
                            Log.e(LockBleManager.this.tag, "loginBle fail");
                            cleanup();
                            disconnect(null);
                            emitResult(CommandResult.TYPE_CONNECT, "登录失败~~~");
                        }
                    } else if ("enableSender".equals(tag)) { //开启数据接受通道
                        Log.e(LockBleManager.this.tag, "远岚连接成功notify成功--------   ");
                        // After notifications are enabled, notify is turned off, scanning stops
                        // and connected is reported without any login.
                        gattConnection.setNotify(false, 0);
                        bleScanner.setEnabled(false);
                        notifyConnected();
                    } else if ("sendOpenLock".equals(tag) || "sendCloseLock".equals(tag)) {
                        //开锁、关锁的结果共用同一个result
                        Log.e(LockBleManager.this.tag, "远岚开锁结果--------  ");
                        // Same handling as sendUnlock, except a null reply also counts as failure.
                        if (null != info && info.isFlag()) {
                            result.command = CommandResult.TYPE_COMMAND;
                            result.result = 1;
                            lockOpen = !lockOpen;
                            //开闭锁成功，状态反转
                        } else {
                            result.command = CommandResult.TYPE_COMMAND;
                            result.result = 2;
                            result.message = "指令返回开关锁失败";
                            disconnect(null);
                        }
                        eventSink.post(result);
                    }
                }
            }

            @Override
            public void onConnectStatus(int status) {
                // STATE_IDLE tears down and posts a disconnect result. STATE_DONE only stops scanning,
                // because "connected" is reported by the login or enableSender replies. Other
                // values are ignored.
                if (status == ResultCodes.STATE_IDLE) {
                    disconnect(null);
                } else if (status == ResultCodes.STATE_DONE) {
                    Log.e(LockBleManager.this.tag, "onConnectStatus  " + device.getName());
                    bleScanner.setEnabled(false);
                    scanning = false;
                    Log.e(tag, "连接成功关闭扫描： " + device.getName());
                }
            }

            @Override
            public void onConnectError(int errorType) {
                // disconnect posts a disconnect result first, then the connect observer gets a
                // failure such as "connect_fail5" for errorType 5.
                Log.e(tag, "startConnect onError:" + errorType);
                String desc = "connect_fail" + errorType;
                disconnect(null);
                emitResult(CommandResult.TYPE_CONNECT, desc);
            }
        });
    }

    /**
     * 开始扫描
     *
     * @param delayTime 仅用于日志
     */
    private void startScan(int delayTime) {
        // A scan already running returns with no result posted and keeps its current filter.
        if (bleScanner.isScanning()) {
            Log.e(tag, "蓝牙已经在扫描了，放弃扫描");
            return;
        }

        Log.e(tag, delayTime + " ms后 bleBeginScan ");
        bleScanner.reset();
        scanning = true;
        // Module id picks the filter: one family filters with 89 and the address, the other with
        // the address and AddressFormatter.DEFAULT; other module ids set no filter here.
        if (DeviceFactory.isTlModuleId(config.moduleId)) {
            bleScanner.setFilter(new DeviceFilter(
                    89,
                    config.deviceAddress));
        } else if (DeviceFactory.isFukiModuleId(config.moduleId)) {
            bleScanner.setFilter(new DeviceFilter(null, config.deviceAddress, AddressFormatter.DEFAULT));
        }
        // The scanner gets 1000 whatever delayTime is passed.
        bleScanner.scan(1000);
    }

    /**
     * 使用已扫描到的目标设备连接
     *
     * @param delayTime 延迟连接的时间ms
     */
    private void connectWithoutScan(int delayTime) {
        final BluetoothDevice device = targetDevice;
        // Without a target from an earlier scan the connect observer gets an immediate failure.
        if (device == null) {
            Log.e(tag, "蓝牙设备不存在，等待扫描到再连接。。。");
            emitResult(CommandResult.TYPE_CONNECT, "蓝牙设备不存在，请先扫描~~~");
            return;
        }

        // A second connect to the same device is refused only while a connect flag is set; with
        // both flags false it reconnects.
        if (gattConnection != null && gattConnection.isConnectedTo(device)) {
            if (connecting || connectInProgress) {
                Log.e(tag, "目标设备已连接或者连接中，跳过连接步骤");
                emitResult(CommandResult.TYPE_CONNECT, "目标设备已连接或者连接中~~~");
                return;
            }
        }

        Log.e(tag, "不扫描 直接连接:" + targetDevice.getAddress() +
                "--要连接的锁具名称:");
        // delayedConnect still starts a scan before and during the connect attempt.
        delayedConnect(delayTime);
    }

    private void cleanup() {
        // Removing all handler callbacks also cancels a delayed connect that has not fired yet.
        handler.removeCallbacksAndMessages(null);
        if (gattConnection != null) {
            gattConnection.getCommand().close();
            gattConnection.disconnect(false);
            gattConnection = null;
        }
        connectInProgress = false;
        connecting = false;
        Log.e(tag, "clean 关闭设备:");
    }

    private void notifyConnected() {
        /*连接状态：0：未连接  1：已连接 蓝牙连接状态*/
        config.connectStatus = 1;
        CommandResult result = new CommandResult(CommandResult.TYPE_CONNECT);
        result.result = 1;
        result.message = "连接成功~~~";
        result.connectStatus = config.connectStatus;
        eventSink.post(result);
    }

    private void emitResult(int type, String message) {
        // Results built here are failures (result 2) of the given type carrying the message.
        CommandResult result = new CommandResult(type);
        result.result = 2;
        result.message = message;
        eventSink.post(result);
    }

    private void sendUnlockCommand(boolean unlock) {
        // Unlock sends code 1 and lock sends code 3; the value computed from lockOpen is replaced
        // by the branch below.
        int lock = lockOpen ? 3 : 1;
        if (unlock) {
            lock = 1;
        } else {
            lock = 3;
        }

        Log.e(tag, " 准备开锁");
        // One module family sends tag "sendUnlock"; the other casts the command to LockCommand and
        // sends the password. Other module ids send nothing and post no result.
        if (DeviceFactory.isFukiModuleId(config.moduleId)) {
            gattConnection.getCommand().sendUnlock(lock, "sendUnlock");
        } else if (DeviceFactory.isTlModuleId(config.moduleId)) {
            ((LockCommand) gattConnection.getCommand()).sendUnlockWithPassword(lock, config.password);
        }

    }

    public void disconnect(final SuccessCallback callback) {
        if (callback != null) {
            // Subscribed before the post below, so it can receive this call's own disconnect
            // result; the callback runs only for result 1.
            eventSink.subscribe(new DisposableObserver<CommandResult>() {
                @Override
                public void onNext(CommandResult item) {
                    if (item.type == CommandResult.TYPE_DISCONNECT) {
                        if (item.result == 1) {
                            callback.onSuccess(item.toMap());
                        }
                        this.dispose();
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

        // Scanning stops and the link is torn down before the disconnect result goes out with
        // connectStatus 0.
        bleScanner.setEnabled(false);
        cleanup();
        CommandResult result = new CommandResult(CommandResult.TYPE_DISCONNECT);
        result.result = 1;
        result.message = "断开连接ok~";
        result.connectStatus = 0;
        eventSink.post(result);
    }


    /**
     * 连接锁
     */
    public void connect(final SuccessCallback callback, final ResultCallback errorCallback) {
        // The observer is registered only when both callbacks are given; the first TYPE_CONNECT
        // result, success or failure, resolves it, and the error code passed is "1".
        if (null != callback && null != errorCallback) {
            eventSink.subscribe(new DisposableObserver<CommandResult>() {
                @Override
                public void onNext(CommandResult item) {
                    if (item.type == CommandResult.TYPE_CONNECT) {
                        if (item.result == 1) {
                            callback.onSuccess(item.toMap());
                        } else {
                            errorCallback.onError("1", item.message);
                        }
                        this.dispose();
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
        // With 1000 here, a found target is connected about 1000 ms after this call.
        connectWithoutScan(1000);
    }


    /**
     * 断开连接并释放事件通道
     */
    public void dispose() {
        disconnect(null);
        // The bus is nulled, so no method that posts or subscribes may be called afterwards.
        if (eventSink != null) {
            eventSink.dispose();
            eventSink = null;
        }
    }

    /**
     * 获取当前设备的指令对象
     *
     * @return 指令对象，未连接时为null
     */
    public BaseLockCommand getProtocol() {
        return gattConnection != null ? gattConnection.getCommand() : null;
    }

    /**
     * 延时连接
     */
    public void delayedConnect(final int delayTime) {
        // Cancels earlier delayed connects and starts scanning at once; the runnable then checks
        // the target and the adapter, marks the connect as in progress, scans again and connects.
        handler.removeCallbacksAndMessages(null);
        startScan(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (targetDevice == null) {
                    emitResult(CommandResult.TYPE_CONNECT, "没有找到蓝牙设备，请先扫描~~~");
                    return;
                }

                // The adapter is checked when the delay ends, not when the call is made, so
                // Bluetooth being turned off in between is caught.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Log.e(tag, "蓝牙未开启，放弃连接");
                    emitResult(CommandResult.TYPE_CONNECT, "蓝牙未开启，放弃连接~~~");
                    return;
                }

                Log.e(tag, "准备开始连接!!!");
                connectInProgress = true;
                startScan(0);
                tryConnectDevice();
            }
        }, delayTime);
    }

    /**
     * 发送指令
     */
    public void sendCommand(final int command, final SuccessCallback callback, final ResultCallback errorCallback) {
        //注册回调
        if (null != callback && null != errorCallback) {
            // matchesCommand lets a reply with command 4 satisfy a request for 2 or 3; command is
            // then overwritten so the map reports the requested number, e.g. 2 instead of 4.
            eventSink.subscribe(new DisposableObserver<CommandResult>() {
                @Override
                public void onNext(CommandResult item) {
                    if (item.type == CommandResult.TYPE_COMMAND && item.matchesCommand(command)) {

                        Log.e("test", "sendCommand command :" + command);
                        item.command = command;
                        if (item.result == 1) {
                            callback.onSuccess(item.toMap());
                        } else {
                            errorCallback.onError("1", item.message);
                        }
                        this.dispose();
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }


        // Only a connected device (STATE_DONE) proceeds.
        if (gattConnection == null || gattConnection.getConnectionState() != ResultCodes.STATE_DONE) {
            // The requested command is set so the observer above matches this failure.
            CommandResult result = new CommandResult(CommandResult.TYPE_COMMAND);
            result.command = command;
            result.result = 2;
            result.message = "设备未连接!";
            eventSink.post(result);
            return;
        }

        switch (command) {
            // Command 0 sends nothing to the lock and reports success at once.
            case 0:
                CommandResult result = new CommandResult(CommandResult.TYPE_COMMAND);
                result.command = command;
                result.result = 1;
                eventSink.post(result);
                break;
            case 1://获取门锁状态
                getProtocol().sendCommandByTag("sendGetLockStatus");
                break;
            case 2://开启门锁
                sendUnlockCommand(true);
                break;
            case 3://关闭门锁
                sendUnlockCommand(false);
                break;
            default:
                // Any other command, such as 5, posts a failure that the observer above receives.
                result = new CommandResult(CommandResult.TYPE_COMMAND);
                result.command = command;
                result.result = 2;
                result.message = "指令暂未支持!";
                eventSink.post(result);
                break;
        }
    }

    /**
     * 设置配置，如deviceAddress、moduleId 等
     */
    public void setConfig(LockConfig config) {
        // Stored by reference; scan, connect and command paths read it without null checks.
        this.config = config;
    }

    /**
     * 开始扫描指定的设备，以便开锁
     */
    public void startScanDevice(final SuccessCallback callback, final ResultCallback errorCallback) {
        if (null != callback && null != errorCallback) {
            // Results built without disposeOnResult, from unfiltered discovery, keep this observer
            // alive, so each device found is delivered; a matched target or a failure ends it.
            eventSink.subscribe(new DisposableObserver<CommandResult>() {
                @Override
                public void onNext(CommandResult item) {
                    if (item.type == CommandResult.TYPE_SCAN) {
                        if (item.result == 1) {
                            callback.onSuccess(item.toMap());
                        } else {
                            errorCallback.onError("1", item.message);
                        }
                        if (item.disposeOnResult) {
                            this.dispose();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }


        //开始扫描
        bleScanner.setEnabled(false);
        // The scanner is disabled and the target cleared before the new scan, so the next matching
        // device becomes the target.
        targetDevice = null;
        Log.e(tag, "begin scan moduleId:" + config.moduleId + "  deviceAddress:" + config.deviceAddress);

        Log.e(tag, "锁具需要蓝牙扫描，准备调用扫描：" + config.deviceAddress);
        startScan(1000);
    }

    /**
     * 停止扫描
     */
    public void stopScan(final SuccessCallback callback) {
        if (null != callback) {
            eventSink.subscribe(new DisposableObserver<CommandResult>() {

                @Override
                public void onNext(CommandResult item) {

                    if (item.type == CommandResult.TYPE_STOP_SCAN) {
                        if (item.result == 1) {
                            // This callback receives the message string, not a map; the result
                            // posted below has result 1, so it fires once the observer sees it.
                            callback.onSuccess(item.getMessage());
                        }
                        this.dispose();
                    }
                }


                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onComplete() {

                }
            });
        }


        bleScanner.setEnabled(false);

        CommandResult result = new CommandResult(CommandResult.TYPE_STOP_SCAN);
        result.result = 1;
        result.message = "停止扫描over~";
        eventSink.post(result);
    }

    /**
     * Turns scanner events into the scanning flag and TYPE_SCAN results for the startScanDevice
     * observer.
     */
    private ScanListener scanCallback = new ScanListener() {
        @Override
        public void onScanStart() {
            Log.e(tag, "蓝牙通知开始扫描--------");
            scanning = true;
        }

        @Override
        public void onScanFinished() {
            scanning = false;
        }

        @Override
        public void onUnsupported() {
            emitResult(CommandResult.TYPE_SCAN, "设备不支持蓝牙!");
        }

        @Override
        public void onDeviceFound(BleDevice device) {
            // Once a target is set, later finds are ignored until startScanDevice clears it.
            if (targetDevice != null) {
                return;
            }
            Log.e(tag, "扫描到 设备:" + device.getAddress());

            if (TextUtils.isEmpty(config.deviceAddress)) {
                // With no configured address, every device found is reported and none becomes the
                // target, so the observer keeps receiving results.
                CommandResult result = new CommandResult(CommandResult.TYPE_SCAN, false);
                result.result = 1;
                result.name = device.getName();
                result.mac = device.getAddress();
                result.deviceType = LockConfig.getDeviceType(config.moduleId);
                eventSink.post(result);
            } else if (device.matches(
                    null, config.deviceAddress, config.deviceAddress)) {
                // A matching device found while a connect is in progress is neither stored nor
                // reported.
                if (!connectInProgress) {
                    Log.e(tag, "onDeviceFound-->要开始连接设备 addr:" + device.getAddress());
                    targetDevice = device.getDevice();
                    CommandResult result = new CommandResult(CommandResult.TYPE_SCAN);
                    result.result = 1;
                    result.name = device.getName();
                    result.mac = device.getAddress();
                    result.deviceType = LockConfig.getDeviceType(config.moduleId);
                    eventSink.post(result);
                }

            }
        }

        @Override
        public void onBluetoothOff() {
            Log.e(tag, "蓝牙未打开 需要打开蓝牙！");
            emitResult(CommandResult.TYPE_SCAN, "蓝牙未打开 需要打开蓝牙!");
        }

        @Override
        public void onScanStopped() {
            Log.e(tag, "onScanStopped ----:");
            scanning = false;
            // STATE_ACTIVE (connecting) suppresses the error. Otherwise a failure is posted only when no target was
            // found.
            if ((gattConnection != null && gattConnection.getConnectionState() == ResultCodes.STATE_ACTIVE)) {
                Log.e(tag, "还在连接中，继续扫描");
            } else {
                //主动停止和未连接成功都认定错误
                if (targetDevice == null) {
                    emitResult(CommandResult.TYPE_SCAN, "未扫描到目标设备!");
                }
            }
        }

        @Override
        public void onError(String message) {
            scanning = false;
            // Posted as a scan failure, so only a startScanDevice observer receives it.
            emitResult(CommandResult.TYPE_SCAN, message);
        }
    };


    /**
     * 成功回调
     */
    @FunctionalInterface
    interface SuccessCallback {
        /**
         * Receives the map from CommandResult.toMap for scan, connect, disconnect and commands,
         * but a plain message String from stopScan.
         */
        void onSuccess(final Object args);
    }

}
