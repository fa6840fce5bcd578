/*
 * Drives the screen that finds a dashcam's Wi-Fi access point, joins it and opens the live
 * preview. A tap or a reconnect flag starts a repeating Wi-Fi scan through the Handler, then hands
 * off to reconnectWifi, which joins the saved SSID or shows a popup of scanned devices.
 * WifiConnector reports back through onConnected or onConnectFailed. Success stores the gateway in
 * AppConfig and, two seconds later, builds an RTSP URL and launches DeviceActivity. Failure
 * retries once before offering the settings dialog. onResume must run before any scan path,
 * because it fetches the WifiManager those paths use, and onStop cancels every queued message.
 */
package com.dramedor.auto.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DeviceSelectAdapter;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.device.DeviceActivity;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.ui.widget.SelectPopupWindow;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.Device;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;
import dvr.vallator.com.ait_wifi_lib.net.WifiConnector;
import dvr.vallator.com.ait_wifi_lib.net.WifiConnector.ConnectListener;

import java.util.ArrayList;

import okhttp3.Call;

public class DeviceFragment extends BaseFragment implements View.OnClickListener,
        ConnectListener {
    /**
     * Handler message codes. SCAN_START re-posts itself every 50 ms until a RECONNECT_WIFI message
     * or onStop removes it.
     */
    private static final int MSG_SCAN_START = 1;
    private static final int MSG_RECONNECT_WIFI = 2;
    private static final int MSG_DISMISS_POPUP = 3;
    private static final int MSG_SHOW_CONNECT_DIALOG = 4;
    private static final int MSG_OPEN_PREVIEW = 5;

    /**
     * Set from the host activity in onAttach and cleared in onStop, so dispatchUri does nothing
     * after the fragment stops.
     */
    private OnFragmentInteractionListener listener;
    private TextView myDeviceButton;
    private TextView addDeviceText;
    private ImageView addDeviceHelpIcon;
    CustomDialog connectDialog;
    CustomDialog scanDialog;
    CustomDialog helpDialog;
    CustomDialog bluetoothDialog;
    BluetoothAdapter bluetoothAdapter;

    WifiConnector connector;
    /**
     * Target network. It is read from preferences in onCreateView and replaced by popup picks, the
     * connect dialog and onConnected.
     */
    String ssid = null;
    String password = null;
    private String gatewayIp = null;
    private String deviceIp = null;
    ArrayList<Device> devices = new ArrayList<>();
    SelectPopupWindow devicePopup;
    DeviceSelectAdapter deviceAdapter;
    /**
     * Read from the "isReconnect" argument. When true, onResume starts the scan-then-reconnect
     * sequence at once.
     */
    private boolean reconnecting = false;
    private WifiManager wifiManager;
    /**
     * Tracks whether the current attempt is already the retry. It decides whether onConnectFailed
     * retries or shows the settings dialog.
     */
    private boolean reconnectingAgain = false;
    private AppConfig ipHelper;
    /**
     * Set to true by the connect dialog. While true, a failed retry queues the settings dialog.
     */
    boolean retryEnabled = true;
    private int retryCount = 0;

    /**
     * The two strings are stored under "param1" and "param2". onCreateView reads "isReconnect"
     * from the same bundle, and getArguments() must not be null there.
     */
    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present, or this call throws before any view is built.
        reconnecting = getArguments().getBoolean("isReconnect");

        // The connector gets this fragment's Handler. The fragment itself is only registered as
        // the ConnectListener later, by the click, scan and resume paths.
        connector = new WifiConnector(getActivity(), handler);
        devices = new ArrayList<>();
        deviceAdapter = new DeviceSelectAdapter(devices, getActivity());

        ssid = Preferences.getString(getActivity(), "wifi_ssid", "");
        // The password falls back to a fixed default. Because of that, the device-popup path
        // treats it as non-empty unless a stored empty value overrides it.
        password = Preferences.getString(getActivity(), "wifi_pwd", "1234567890");



        // Manual connect dialog. It keeps the entered SSID but always connects with the fixed
        // default password, not the password argument. It also turns retries back on so a later
        // failure can bring up the settings dialog.
        connectDialog = new CustomDialog(getActivity(), null, true, new CustomDialog.OnWifiConnectListener() {
            @Override public void onConnect(String ssid, String password) {
                retryEnabled = true;
                DeviceFragment.this.ssid = ssid;
                DeviceFragment.this.password = "1234567890";
                connector.connect(getActivity(), DeviceFragment.this.ssid, DeviceFragment.this.password);
            }

            @Override public void onCancel() {
            }
        });

        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        myDeviceButton = (TextView) view.findViewById(R.id.get_into_my_device);
        myDeviceButton.setOnClickListener(this);
        addDeviceText = (TextView) view.findViewById(R.id.add_new_device_tv);
        addDeviceText.setOnClickListener(this);
        initTitle(view);
        setBackVisible(false);
        // The right-hand title action uses this fragment as its click listener. Its id must match
        // one of the cases in onClick to have any effect.
        setRightText(getResources().getString(R.string.device_new_add), false,this);
        setTitleText(TextUtils.isEmpty(ssid) ? getResources().getString(R.string.device_dvr) : ssid);
        // Settings dialog, shown after a failed retry. OK repeats the scanAndConnect flow without
        // the login check: if the saved SSID appears in scan results, it starts the repeating scan
        // and reconnects 300 ms later. Otherwise it shows a "not near" toast.
        scanDialog = new CustomDialog(getActivity(), null, null, CustomDialog.TYPE_GO_SETTING, new CustomDialog.OnDialogActionListener() {
            @Override public void onOk() {
                if (scanDialog != null && scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }

                wifiManager.startScan();

                if (WifiUtil.isSsidScanned(ssid, wifiManager)) {
                    if (connector.listener == null) {
                        connector.setListener(DeviceFragment.this);
                    }
                    handler.sendEmptyMessage(MSG_SCAN_START);
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT_WIFI, 300L);
                }else{
                    ToastUtils.showToast(getActivity(),getString(R.string.dvr_not_near),Toast.LENGTH_LONG);
                }
                
            }

            @Override
            public void onCancel() {
            }
        });

        helpDialog = new CustomDialog(getActivity(), null, null, CustomDialog.TYPE_ADD_DEVICE_HELP, new CustomDialog.OnDialogActionListener() {
            @Override
            public void onOk() {
                helpDialog.dismiss();
            }

            @Override
            public void onCancel() {
                helpDialog.dismiss();
            }
        });

        addDeviceHelpIcon = (ImageView) view.findViewById(R.id.add_new_device_help);
        addDeviceHelpIcon.setOnClickListener(this);

        // Shown when Bluetooth is on before connecting. Both buttons connect to the current SSID;
        // OK first turns Bluetooth off.
        bluetoothDialog = new CustomDialog(getActivity(), null, getString(R.string.is_bt_close_msg), CustomDialog.TYPE_BLUETOOTH, new CustomDialog.OnDialogActionListener() {
            @Override public void onOk() {
                bluetoothAdapter.disable();

                connector.connect(getActivity(), ssid, password);

            }

            @Override public void onCancel() {
                connector.connect(getActivity(), ssid, password);
            }
        });
    }

    /**
     * Rebuilds the device list on each call. The popup itself is reused until MSG_DISMISS_POPUP
     * sets it to null. The adapter is emptied, the touch and click listeners are attached again,
     * the scanned list is added if non-empty, and periodic refresh runs until the popup is
     * dismissed.
     */
    private void showDevicePopup(ArrayList<Device> list, boolean isClick) {
        if (devicePopup == null)
            devicePopup = new SelectPopupWindow(getActivity(), deviceAdapter, DeviceFragment.this);

        deviceAdapter.clearDevices();
        devicePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it, which also stops the refresh through the
                // dismiss listener below.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    devicePopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        deviceAdapter.setOnDeviceClickListener(new DeviceSelectAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(View view, int position, Device device) {
                if (devicePopup != null && devicePopup.isShowing()) {
                    devicePopup.dismiss();
                }
                // With a known password, picking a device connects at once, or first asks about
                // Bluetooth. The popup close is also queued through the Handler, which clears
                // devicePopup. With an empty password, the manual connect dialog asks for details
                // instead.
                if (!TextUtils.isEmpty(password)) {
                    ssid = device.getSsid();
                    if (isBluetoothEnabled()) {
                        if (bluetoothDialog != null && !bluetoothDialog.isShowing()) {
                            bluetoothDialog.show();

                        }
                    } else
                        connector.connect(getActivity(), device.getSsid(), password);

                    handler.sendEmptyMessage(MSG_DISMISS_POPUP);
                } else {
                    if (connectDialog != null && !connectDialog.isShowing()) {
                        showConnectDialog(device.getSsid(), false);
                    }
                }
            }
        });
        if (list != null && list.size() > 0) {
            deviceAdapter.addDevices(list);
        }
        devicePopup.startRefresh();
        devicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                devicePopup.stopRefresh();

            }
        });
        devicePopup.setOutsideTouchable(true);
        // Anchored to the "my device" button's view, so getView() must be non-null. The popup is
        // therefore only shown while the view exists.
        devicePopup.showAtLocation((View) getView().findViewById(R.id.get_into_my_device), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        devicePopup.update();
    }


    public void dispatchUri(Uri uri) {
        if (listener != null)
            listener.onFragmentInteraction(uri);
    }

    @Override @SuppressLint("WifiManagerLeak")
    public void onResume() {
        super.onResume();

        // Fetched here, not in onCreateView. Every scan path and the Handler dereference this
        // field, so they require onResume to have run first.
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        String text = TextUtils.isEmpty(ssid) ? getResources().getString(R.string.device_dvr) : ssid;

        titleView.setText(text);
        // Reconnect mode does the same as a successful scan check: register as listener, scan
        // repeatedly, and reconnect after 300 ms.
        if (reconnecting) {
            if (connector.listener == null) {
                connector.setListener(DeviceFragment.this);
            }
            handler.sendEmptyMessage(MSG_SCAN_START);
            handler.sendEmptyMessageDelayed(MSG_RECONNECT_WIFI, 300L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown order: stop connector events, detach this listener, drop every pending message
        // so no preview, dialog or reconnect fires after stop, then close the dialogs and the
        // progress UI.
        if (connector != null)
            connector.unregisterEvents();
        if (connector.listener != null) {
            connector.setListener(null);
        }
        handler.removeMessages(MSG_OPEN_PREVIEW);
        handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
        handler.removeMessages(MSG_RECONNECT_WIFI);
        handler.removeMessages(MSG_DISMISS_POPUP);
        handler.removeMessages(MSG_SCAN_START);
        reconnecting = false;
        listener = null;
        if (connectDialog != null && connectDialog.isShowing())
            connectDialog.dismiss();
        if (devicePopup != null && devicePopup.isShowing())
            devicePopup.dismiss();
        if (connector != null)
            connector.hideProgress();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with a ClassCastException that names the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Clears the retry flag so the next failure gets one retry. With a saved SSID it connects to
     * it. With none, it shows the popup of scanned devices. Called from the Handler once the scan
     * loop is cancelled.
     */
    public void reconnectWifi() {
        reconnectingAgain = false;
        ssid = Preferences.getString(getActivity(), "wifi_ssid", "");
        if (!TextUtils.isEmpty(ssid)) {
            Logger.debug(ssid + "--------reConnectWifi");
            connector.connect(getActivity(), ssid, "1234567890");
        } else
            showDevicePopup(WifiUtil.scanDevices(getActivity()), false);
    }

    /**
     * Second attempt after a failure. It sets the flag so that a further failure goes to the
     * settings dialog. With an empty SSID it does nothing and the flag stays false.
     */
    public void reconnectAgain() {
        if (!TextUtils.isEmpty(ssid)) {
            reconnectingAgain = true;
            Logger.debug(ssid + "--------reConnectWifiAgain----");
            connector.connect(getActivity(), ssid, "1234567890");
        }
    }

    /**
     * Requires a login and the saved SSID in scan results. It starts the 50 ms scan loop and
     * cancels it 300 ms later by reconnecting. If the SSID is not in the results, it shows a "not
     * near" toast.
     */
    public void scanAndConnect(){
        if(!DvrApp.getInstance().ensureLoggedIn()){
            return;
        }
        wifiManager.startScan();
        if (WifiUtil.isSsidScanned(ssid, wifiManager)) {

            if (connector.listener == null) {
                connector.setListener(DeviceFragment.this);
            }
            handler.sendEmptyMessage(MSG_SCAN_START);
            handler.sendEmptyMessageDelayed(MSG_RECONNECT_WIFI, 300L);
        }else{
            ToastUtils.showToast(getActivity(),getString(R.string.dvr_not_near),Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_popu:
                handler.sendEmptyMessage(MSG_DISMISS_POPUP);
                break;
            // Same as scanAndConnect, except when Bluetooth is on. In that case the Bluetooth
            // dialog opens and the delayed reconnect is not posted; the dialog's buttons connect
            // directly instead.
            case R.id.get_into_my_device:
                if (!DvrApp.getInstance().ensureLoggedIn()) {
                    return;
                }
                wifiManager.startScan();
                if (WifiUtil.isSsidScanned(ssid, wifiManager)) {

                    if (connector.listener == null) {
                        connector.setListener(DeviceFragment.this);
                    }
                    handler.sendEmptyMessage(MSG_SCAN_START);
                    if (isBluetoothEnabled()) {
                        if (bluetoothDialog != null && !bluetoothDialog.isShowing()) {
                            bluetoothDialog.show();
                        }
                        return;
                    }

                    handler.sendEmptyMessageDelayed(MSG_RECONNECT_WIFI, 300L);
                }else{
                    ToastUtils.showToast(getActivity(),getString(R.string.dvr_not_near),Toast.LENGTH_LONG);
                }

                break;
            case R.id.add_new_device_tv:
                // Logged-in users get the device popup filled from a fresh scan. The listener is
                // registered first so that results from the chosen device arrive here.
                if (!DvrApp.getInstance().ensureLoggedIn()) {
                    return;
                }
                if (connector.listener == null) {
                    connector.setListener(DeviceFragment.this);
                }

                showDevicePopup(WifiUtil.scanDevices(getActivity()), true);
                break;
            case R.id.add_new_device_help:
                showHelpDialog();
                break;
        }
    }

    private void showHelpDialog() {
        if (helpDialog != null && !helpDialog.isShowing())
            helpDialog.show();
    }

    /**
     * A result with an empty gateway is ignored. Otherwise any pending failure dialog is
     * cancelled, the popup is closed, and the gateway is saved as the device IP that startPreview
     * reads back. The preview is then scheduled for two seconds later. Removing the old message
     * first means repeated callbacks open only one preview.
     */
    @Override
    public void onConnected(String gateway, String ip, String ssid, String password) {
        if (!TextUtils.isEmpty(gateway)) {
            handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
            handler.sendEmptyMessage(MSG_DISMISS_POPUP);
            Logger.info("the connect ip is ------"+gateway);
            ipHelper = new AppConfig(getActivity());
            ipHelper.setDeviceIp(gateway);

            this.ssid = ssid;
            this.password = password;
            this.gatewayIp = gateway;
            this.deviceIp = ip;
            handler.removeMessages(MSG_OPEN_PREVIEW);
            handler.sendEmptyMessageDelayed(MSG_OPEN_PREVIEW, 2000L);
        }
    }

    @Override
    public void onConnectFailed(int errorCode, String ssid) {
        // Example: the first failure has the flag false, so reconnectAgain sets it and tries
        // again. A second failure has the flag true, so the settings dialog appears two seconds
        // later if retries are enabled.
        if (!reconnectingAgain) {
            Logger.debug("this is reconncetAgain----");
            handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
            reconnectAgain();
        } else {
            Logger.debug("this is -----" + ssid);
            if (retryEnabled) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_CONNECT_DIALOG, 2000L);

            }
        }
    }

    public void startPreview() {
        connector.hideProgress();
        retryCount = 0;
        Preferences.put(getActivity(), "c_model", "m_preview");
        Intent intent = new Intent(getActivity(), UdpService.class);
        getActivity().startService(intent);
        PhoneInfoUtils.getCameraNum(getActivity());
        String ip = new AppConfig(DvrApp.getInstance().getApplicationContext()).getDeviceIp();
        String url = "http://" + ip + "/cgi-bin/liveMJPEG";
        switch (5) {
            case 1:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/av1";
                    break;
                } catch (Exception e) {
                    break;
                }
            case 2:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/v1";

                    break;
                } catch (Exception e) {
                    break;
                }
            case 3:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/av2";
                    break;
                } catch (Exception e) {
                    break;
                }
            case 4:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/av4";

                    break;
                } catch (Exception e) {
                    break;
                }
            case 5:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/v3";
                    break;
                } catch (Exception e) {
                    break;
                }
            case 6:
                try {
                    url = "rtsp://" + ip + "/liveRTSP/v2";
                    break;
                } catch (Exception e) {
                    break;
                }
        }
        Logger.debug(url + "@@@@@@@");
        openDeviceActivity(url);
    }

    /**
     * Sends a CameraApi.deleteFile command whose string depends on whether Bluetooth is on. Both
     * onError and onResponse are empty, so DeviceActivity opens from onAfter whether the call
     * succeeded or not. It opens only if the fragment is still attached to an activity.
     */
    private void openDeviceActivity(final String rtspUrl) {
        String command = "2500000";
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            command = "1750000";
        }
        CameraApi.getInstance().deleteFile(getContext(), command, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, DeviceActivity.class);
                // Extras come from fields set in onConnected, so this must run after a successful
                // connection.
                intent.putExtra("gateway", gatewayIp);
                intent.putExtra("wifi_ssid", ssid);
                intent.putExtra("ip", deviceIp);
                intent.putExtra("rtspUrl", rtspUrl);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Reads the preview channel from the response to CameraApi.powerOff. The text after
     * "Camera.Preview.RTSP.av=", up to the first line separator, must parse as an integer. A 503
     * response shows a "too many connections" toast instead.
     */
    public void requestRtspUrl() {
        CameraApi.getInstance().powerOff(DvrApp.getInstance().getApplicationContext(), new
                StringCallback() {
            @Override public void onError(Call call, Exception e) {
                Logger.debug(e.toString() + "-----%%%%%%");
            }

            @Override public void onResponse(String response) {
                Logger.debug(response.toString() + "------#####getCameraRtspUrl");
                if (response.contains(AppConfig.PREVIEW_RTSP_KEY)) {
                    Preferences.put(getActivity(), "c_model", "m_preview");
                    Intent intent = new Intent(getActivity(), UdpService.class);
                    getActivity().startService(intent);
                    // Example: "Camera.Preview.RTSP.av=3" followed by a newline gives channel 3,
                    // which selects the liveRTSP/av2 path below.
                    int channel = Integer.valueOf(response.split("Camera.Preview.RTSP.av=")[1]
                            .split(System.getProperty("line.separator"))[0]);

                    String ip = new AppConfig(DvrApp.getInstance().getApplicationContext()).getDeviceIp();
                    // Default when the channel is not in 1 to 5: the MJPEG HTTP URL is kept and
                    // passed on unchanged.
                    String url = "http://" + ip + "/cgi-bin/liveMJPEG";
                    switch (channel) {
                        case 1:
                            try {
                                url = "rtsp://" + ip + "/liveRTSP/av1";
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        case 2:
                            try {
                                url = "rtsp://" + ip + "/liveRTSP/v1";

                                break;
                            } catch (Exception e) {
                                break;
                            }
                        case 3:
                            try {
                                url = "rtsp://" + ip + "/liveRTSP/av2";
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        case 4:
                            try {
                                url = "rtsp://" + ip + "/liveRTSP/av4";

                                break;
                            } catch (Exception e) {
                                break;
                            }
                        case 5:
                            try {
                                url = "rtsp://" + ip + "/liveRTSP/v3";
                                break;
                            } catch (Exception e) {
                                break;
                            }
                    }
                    Logger.debug(url + "@@@@@@@");
                    openDeviceActivity(url);
                } else if (response.contains("503 Service Unavailable")) {
                    ToastUtils.showToast(getActivity(), getString(R.string.dvr_more_connect), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Does nothing if the dialog is already showing, so repeated failures cannot stack copies of
     * it.
     */
    public void showConnectDialog(String ssid, boolean isShowManual) {
        if (!connectDialog.isShowing()) {
            connectDialog.setSsidAndErrorVisible(ssid, isShowManual);
            connectDialog.show();
        }
    }

    /**
     * Switches Wi-Fi on if needed and scans. If the saved SSID is visible, it returns that SSID,
     * or null when the SSID is empty. Otherwise it returns a fixed name if any device was scanned,
     * and null if none was.
     */
    public String getCurrentSsid() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        if (WifiUtil.isSsidScanned(ssid, wifiManager)) {
            return TextUtils.isEmpty(ssid) ? null : ssid;
        } else {
            ArrayList<Device> devices = WifiUtil.scanDevices(getActivity());
            if (devices.size() > 0)
                return "dvrcam_001";
            else return null;
        }
    }

    /**
     * Fetches the adapter again on every call and saves the current state under "bt_status" as a
     * side effect, so callers also update that preference.
     */
    public boolean isBluetoothEnabled() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        Preferences.put(getActivity(), "bt_status", isEnabled);
        return isEnabled;
    }

    /**
     * Runs on the thread that created the fragment. Every branch uses fields set up in
     * onCreateView and onResume.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_START:
                    wifiManager.startScan();
                    // Self-rescheduling loop. It keeps triggering scans every 50 ms until
                    // RECONNECT_WIFI or onStop removes it.
                    handler.sendEmptyMessageDelayed(MSG_SCAN_START, 50);
                    break;
                case MSG_OPEN_PREVIEW:
                    startPreview();
                    break;

                case MSG_RECONNECT_WIFI:
                    // Stops the scan loop before reconnecting, so scanning does not continue
                    // during the connection attempt.
                    handler.removeMessages(MSG_SCAN_START);
                    reconnectWifi();
                    break;
                case MSG_DISMISS_POPUP:
                    if (devicePopup != null) {
                        if (devicePopup.isShowing()) {
                            devicePopup.stopRefresh();
                            devicePopup.dismiss();
                            // Set to null only when the popup was showing, so the next
                            // showDevicePopup builds a new popup.
                            devicePopup=null;
                        }
                    }
                    break;
                case MSG_SHOW_CONNECT_DIALOG:
                    // Stops connector callbacks before offering the settings dialog. The dialog's
                    // OK path registers the listener again.
                    connector.unregisterEvents();
                    if (scanDialog != null) {
                        if (!scanDialog.isShowing())
                            scanDialog.show();
                    }
                    break;
            }
        }
    };
    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connector.unregisterEvents();
            if (connectDialog != null && !connectDialog.isShowing()) {
                showConnectDialog(ssid, true);
            }
        }
    };

}
