/*
 * Runs the main screen: a map fragment under a slide-up device panel, plus the dialogs for adding,
 * renaming, deleting and operating a tag and for app settings. Device data comes from the base
 * activity's list and from the service returned by getMService. Changes are announced through
 * updateViewOrData with an address and an integer code. refreshActivityView takes such an address
 * and code and decides which views to redraw and what to save through SettingSP. The selected
 * device from getSelectDeviceInfo is shared by the detail dialog, the rename and delete paths and
 * deviceIconCheck, which sends commands and writes the new status into both the selection and the
 * list. Startup goes through initData, where checkPermission is a chain of gates that is
 * re-entered from permission results and onActivityResult until it reaches the map, Bluetooth and
 * battery checks.
 */
package com.sylatia.TTag.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.base.BaseBindingActivity;
import com.sylatia.TTag.ble.BleService;
import com.sylatia.TTag.ble.BleUtil;
import com.sylatia.TTag.ble.UUID.BleCodeToDataUtil;
import com.sylatia.TTag.ble.UUID.BleUUIDInfo;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.config.DataConfig;
import com.sylatia.TTag.databinding.ActivityMainBinding;
import com.sylatia.TTag.db.sharepreference.SettingSP;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.DeviceType;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.adapter.AddDeviceAdapter;
import com.sylatia.TTag.ui.adapter.DeviceListItemAdapter;
import com.sylatia.TTag.ui.dialog.MyDialog;
import com.sylatia.TTag.ui.dialog.item.BottomDialog;
import com.sylatia.TTag.ui.dialog.item.CenterDialog;
import com.sylatia.TTag.ui.dialog.item.OtherDialogDialog;
import com.sylatia.TTag.ui.fragment.GaoDeMapFragment;
import com.sylatia.TTag.ui.fragment.GoogleMapFragment;
import com.sylatia.TTag.ui.popupwindow.AddDevicePopupWindow;
import com.sylatia.TTag.ui.popupwindow.PrivacyPolicyPopupWindows;
import com.sylatia.TTag.ui.popupwindow.UserAgreementPopupWindows;
import com.sylatia.TTag.ui.popupwindow.WIFIPopupWindows;
import com.sylatia.TTag.util.AlarmSoundAndVibration;
import com.sylatia.TTag.util.AppUtils;
import com.sylatia.TTag.util.CheckPermissionUtil;
import com.sylatia.TTag.util.ImageUtil;
import com.sylatia.TTag.util.MapJumpUtils;
import com.sylatia.TTag.util.MyToast;
import com.sylatia.TTag.util.NotificationUtil;
import com.sylatia.TTag.util.ScreenUtil;
import com.sylatia.TTag.util.SoundPoolMgr;
import com.sylatia.TTag.util.WIFIUtil;

import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseBindingActivity<ActivityMainBinding> {

    /**
     * Rebuilt on every showAddPopup call rather than reused; the field lets the type-pick listener
     * dismiss the popup it belongs to.
     */
    private AddDevicePopupWindow addDevicePopupWindow;
    /**
     * Created on first use and kept; the Wi-Fi state listener set up in initData reloads it
     * whenever it is showing.
     */
    private WIFIPopupWindows wifiPopupWindows;
    /**
     * Both document popups are created lazily on first request and reused for later openings.
     */
    private PrivacyPolicyPopupWindows privacyPolicyPopupWindows;
    private UserAgreementPopupWindows userAgreementPopupWindows;

    private DeviceListItemAdapter deviceListItemAdapter;
    /**
     * Each dialog is built once on first use and reused, but its click listener is reassigned on
     * every show so the handlers capture the arguments of the latest call.
     */
    private BottomDialog settingDialog, deviceInfoDialog, changeMapDialog, jumpMapDialog;
    /**
     * Same lazy, reused pattern as the bottom dialogs; deleteDialog and installDialog share the
     * dialog_prompt layout but are separate instances with their own listeners.
     */
    private CenterDialog deleteDialog, changeNameDialog, installDialog;
    /**
     * Points into the settings dialog and is assigned only in showSettingDialog, so it stays null
     * until that dialog has been shown once, and changeWifiTextView skips the SSID text until
     * then.
     */
    private TextView tv_wifi;
    /**
     * Kept so onDestroy can compare it by identity with the listener WIFIUtil currently holds.
     */
    private WIFIUtil.WIFIStatusChange wifiStatusChange;

    /**
     * Fragment currently attached to fl_fragment; changeFragment uses it to ignore repeat requests
     * and to detach the outgoing map.
     */
    private Fragment mLastFragment;
    private GoogleMapFragment googleMapFragment; //谷歌地图
    private GaoDeMapFragment gaoDeMapFragment;   //高德地图

    /**
     * Created once in initAnimation and shared; the detail dialog's ring views start and clear the
     * first two, while loadingAnimation drives the spinner in showLoading.
     */
    private Animation findDeviceAnimation, doubleClickAnimation, loadingAnimation;

    /**
     * Looked up from the device detail dialog right after it is shown and set back to null when it
     * is dismissed, so the animation and loading helpers do nothing while the dialog is closed.
     */
    private ImageView iv_image_inner, iv_image_outer, ivLoading;
    private RelativeLayout relLoading;

    /**
     * Takes a device address, which may be null, and an integer type code, and refreshes only the
     * parts of the screen that code concerns. Codes with no case here, such as 6, change nothing.
     * Codes 0 to 5 all push the current location into the list adapter when it exists; code 7 only
     * swaps the map.
     */
    @Override
    public void refreshActivityView(String address, int type) {


        switch (type) {
            case 0:  // 更新设备连接和电量
                // Case 0 redraws only the status rings of the detail dialog, and only while it is
                // showing with a selected device.
                refreshDeviceInfoStatus();
                if (deviceListItemAdapter != null) {
                    // The adapter is created in initDeviceList, so a refresh that arrives before
                    // then is skipped by this null check.
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                break;
            // Case 1 refreshes the dialog's name, icon and location text from the selected device,
            // then saves the whole device list so the new name survives a restart.
            case 1:
                // 设备名字有改变
                refreshDeviceInfo();
                SettingSP.getInstance().setDeviceList(getDeviceInfoList());
                if (deviceListItemAdapter != null) {
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                break;
            case 2:
                // Case 2 saves the list after a removal and calls setLastLocation with this
                // address and null.
                SettingSP.getInstance().setDeviceList(getDeviceInfoList());
                SettingSP.getInstance().setLastLocation(address, null);
                if (deviceListItemAdapter != null) {
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                break;
            // Case 3 shows or refreshes the detail dialog, but only when a device is selected.
            case 3:
                if (deviceListItemAdapter != null) {
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                if (getSelectDeviceInfo() != null) {
                    showDeviceInfoDialog();
                }
                break;
            // Case 4 only updates the location shown in the list.
            case 4:
                if (deviceListItemAdapter != null) {
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                break;
            case 5:
                // Case 5 with a null or empty address closes the selection; the isShowing check
                // avoids dismissing a dialog that is not on screen.
                if (TextUtils.isEmpty(address)) {
                    // 关闭悬浮窗
                    if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
                        deviceInfoDialog.dismiss();
                    }
                } else {
                    if (getSelectDeviceInfo() != null) {
                        showDeviceInfoDialog();
                    }
                    // With an address, the detail dialog is shown for the selected device and the
                    // device panel is sent to its exit position.
                    binding.scrollDownLayout.setToExit();
                }
                if (deviceListItemAdapter != null) {
                    deviceListItemAdapter.updateMyLocation(getMyLocation());
                }
                break;
            case 7:
                Log.e("修改地图", "11");
                // Case 7 shows the map fragment named by the stored map setting. A value that
                // matches neither constant leaves the current map in place, and unlike the other
                // codes the list adapter is not touched.
                if (SettingSP.getInstance().getMapSet() == SettingSP.MAP_GAODE) {
                    Log.e("进入高德", "33");
                    showGaoDeMapFragment();
                } else if (SettingSP.getInstance().getMapSet() == SettingSP.MAP_GOOGLE) {
                    showGoogleMapFragment();
                }
                break;
        }
    }

    /**
     * Order matters here: initDta fills the device list before initDeviceList hands it to the
     * adapter, and initAnimation creates the objects that the ring helpers later pass to
     * startAnimation. Permission checking, the Bluetooth broadcast, a delayed scan and the Wi-Fi
     * listener are set up after the views.
     */
    @Override
    protected void initData() {

        // 打开蓝牙
        TurnOnBluetooth(true);
        // 初始化Data
        initDta();
        initAnimation();
        // 初始化view
        initDeviceList();
        //初始化点击事件
        initOnclick();

        // The background-location explanation is shown only while the stored flag is false. If the
        // user cancels, neither checkPermission nor the flag update runs, so the prompt returns
        // the next time initData runs.
        if (!SettingSP.getInstance().getBackgroundLocation()) {
            MyDialog.getInstance().showPromptDialog(MainActivity.this, MyApplication.getInstance().getResources().getString(R.string.background_location), new MyDialog.DialogCallBack() {
                @Override
                public void okCallBack(String data) {
                    // checkPermission runs before the flag is stored, and the flag is set whatever
                    // the permission chain returns.
                    checkPermission();
                    SettingSP.getInstance().setBackgroundLocation(true);
                }

                @Override
                public void cancelCallBack() {
                }
            });
        } else {
            checkPermission();
        }

        initBleBroadcast();
        // After 3000 ms OtherDialogDialog.otherScan runs; checkPermission also calls it once a map
        // has been chosen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OtherDialogDialog.otherScan(MainActivity.this);
            }
        }, 3000);

        // The listener is also kept in the field so onDestroy can tell whether WIFIUtil still
        // holds this one.
        WIFIUtil.setWifiStatusChange(wifiStatusChange = new WIFIUtil.WIFIStatusChange() {
            @Override
            public void wifiStatusChange(NetworkInfo info, WIFIUtil.MyWifiInfo myWifiInfo) {
                // A null NetworkInfo is handled the same way as a DISCONNECTED state.
                if (info == null || info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    // 断开连接
                    List<String> addressList = SettingSP.getInstance().getWifiDisDeviceList();
                    // For every address in the stored Wi-Fi disconnect list, the matching saved
                    // device gets a system notification, an in-app prompt and a remind sound that
                    // does not loop.
                    if (addressList != null && addressList.size() != 0) {
                        for (String address : addressList) {
                            int index = getDeviceInfoListToAddress(address);
                            // An address that is not in the current device list gives index -1 and
                            // is skipped without any alert.
                            if (index != -1) {
                                String title = MyApplication.getInstance().getString(R.string.your) + " " + getDeviceInfoList().get(index).getDevice_name() + " " + MyApplication.getInstance().getString(R.string.forget);
                                NotificationUtil.sendNotification(title);
                                MyDialog.getInstance().showPromptDialog(MainActivity.this, title, null);
                                // The remind sound, not looping, tied to this address so it can be
                                // stopped per device.
                                SoundPoolMgr.getInstance().play(SoundPoolMgr.REMIND_ALARM, BaseConfig.ALARM_VOLUME, false, address);
                            }
                        }
                    }
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // 连接wifi
                }

                // These run on every state change, connected or not, so the SSID text and an open
                // Wi-Fi popup follow the network.
                changeWifiTextView();
                if (wifiPopupWindows != null && wifiPopupWindows.isShowing()) {
                    wifiPopupWindows.initData();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // An exception from any cleanup step is caught so super.onDestroy still runs, though the
        // steps after the failing one are skipped.
        try {
            OtherDialogDialog.dismissDialog();
            AlarmSoundAndVibration.stopAllAlarm();
            // 只解除本页面的 Wi-Fi 监听，之后打开的页面设的保留
            if (WIFIUtil.wifiStatusChange == wifiStatusChange) {
                WIFIUtil.setWifiStatusChange(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    //校验权限
    private void checkPermissions(String... permissions) {
        // Requests the given runtime permissions together. On a grant the whole checkPermission
        // chain is re-entered from the top, so the next missing requirement is handled in turn.
        new RxPermissions(this).request(permissions).subscribe(granted -> {
            if (granted) {   // 在android 6.0之前会默认返回true
                checkPermission();
            } else {   // 只要有一个选择不允许,就会返回false
                MyToast.showToast(this, MyApplication.getInstance().getString(R.string.permission_denied), Toast.LENGTH_SHORT);
            }
        });
    }

    // 判断权限
    public boolean checkPermission() {
        // Walks the requirements in a fixed order and stops at the first one missing: Bluetooth
        // permission, location permission, the location switch, then the map choice, then the
        // Bluetooth switch and the battery whitelist. Each failing step starts its remedy and
        // returns false. The chain is re-entered from checkPermissions or onActivityResult once
        // the remedy reports back.
        if (!CheckPermissionUtil.checkBlePermission(MainActivity.this)) {
            // Bluetooth runtime permissions are requested only on Android 12 (API S) and later; on
            // older releases this branch returns false without requesting anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            }
            return false;
        }

        if (!CheckPermissionUtil.checkLocationPermission(MainActivity.this)) {
            // Fine and coarse location are requested together, and a grant re-enters this method.
            checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return false;
        }

        // Location permission alone is not enough; the system location switch must also be on, and
        // the settings screen reports back through onActivityResult.
        if (!CheckPermissionUtil.checkLocationSwitch(MainActivity.this)) {
            // 开启定位权限
            CheckPermissionUtil.jumpOpenLocationSwitch(MainActivity.this);
            return false;
        }

        // 检查是否存在谷歌服务
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApplication.getInstance());
        // A map is chosen only after the permissions and the location switch are in place. Without
        // Play Services the GaoDe fragment is shown whatever the stored setting says. With it, the
        // stored setting decides, and a value that matches neither constant shows nothing new.
        if (com.google.android.gms.common.ConnectionResult.SUCCESS == state) {
            //有谷歌服务
            if (SettingSP.getInstance().getMapSet() == SettingSP.MAP_GAODE) {
                Log.e("进入高德", "11");
                showGaoDeMapFragment();
            } else if (SettingSP.getInstance().getMapSet() == SettingSP.MAP_GOOGLE) {
                Log.e("没有权限时 进入地图会报错", "11");
                showGoogleMapFragment();
            }
        } else {
            //无谷歌服务
            MyToast.showToast(MainActivity.this, MyApplication.getInstance().getString(R.string.auto_gaode_map), Toast.LENGTH_LONG);
            Log.e("进入高德", "22");
            showGaoDeMapFragment();
        }

        // WIFIUtil is created and otherScan runs before the Bluetooth switch check, so both happen
        // even while Bluetooth is still off.
        WIFIUtil.getInstance();
        OtherDialogDialog.otherScan(this);

        // The Bluetooth switch is checked on the adapter from getMBluetoothAdapter; turning it on
        // is left to the system screen, which reports back through onActivityResult.
        if (!CheckPermissionUtil.checkBleSwitch(getMBluetoothAdapter())) {
            // 开启蓝牙
            CheckPermissionUtil.jumpOpenBleSwitch(MainActivity.this);
            return false;
        }

        if (!CheckPermissionUtil.checkBatteryPermission(MainActivity.this)) {
            // The whitelist prompt offers only an OK path, which opens the battery setting; its
            // result re-enters the chain through onActivityResult with REQUEST_BATTERY.
            CheckPermissionUtil.showPromptDialog(MainActivity.this,
                    MyApplication.getInstance().getResources().getString(R.string.permission_battery_whitelist),
                    new CheckPermissionUtil.PromptDialogCallBack() {
                        @Override
                        public void okCallBack() {
                            //提示用户没有加入白名单

                            CheckPermissionUtil.jumpOpenBatteryPermission(MainActivity.this);

                        }
                    });
            return false;
        }

        // Reaching here means every gate passed; toShowAddPopup relies on this to block adding
        // devices until then.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any code other than RESULT_OK are ignored, so backing out of a settings
        // screen does not re-run the checks.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CheckPermissionUtil.REQUEST_LOCATION_SWITCH || requestCode == CheckPermissionUtil.REQUEST_BLE_SWITCH
                    || requestCode == CheckPermissionUtil.REQUEST_BATTERY || requestCode == 777) {
                //权限跳转回来
                checkPermission();
            }
        }
    }

    // 初始化动画
    private void initAnimation() {
        // Spins the outer ring a full 360 degrees about its own centre, 2000 ms per turn, and
        // restarts without end until clearAnimation is called in stopAnimation,
        // showCircleAnimation or showDoubleClickAnimation.
        findDeviceAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        findDeviceAnimation.setDuration(2 * 1000);
        findDeviceAnimation.setRepeatMode(Animation.RESTART);
        findDeviceAnimation.setRepeatCount(Animation.INFINITE);
        // The double-click animation is loaded from resources and then forced to repeat without
        // end.
        doubleClickAnimation = AnimationUtils.loadAnimation(this, R.anim.double_click);
        doubleClickAnimation.setRepeatMode(Animation.RESTART);
        doubleClickAnimation.setRepeatCount(Animation.INFINITE);
        // The loading animation keeps whatever repeat settings its resource defines.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
    }

    private void initDta() {
        // Prefers the service's live list of connected devices. Only when there is no service, or
        // that list is null or empty, does it fall back to the list saved in SettingSP.
        if (getMService() != null) {
            List<BleDeviceInfo> bleDeviceInfoList = getMService().getConnectedDeviceList();
            if (bleDeviceInfoList != null && bleDeviceInfoList.size() > 0) {
                setBleDeviceList(bleDeviceInfoList);
                return;
            }
        }
        setBleDeviceList(SettingSP.getInstance().getDeviceList());
    }


    /**
     * ############################## 地图初始选择 ##############################
     **/

    // 显示高德地图
    private void showGaoDeMapFragment() {
        // The GaoDe fragment is created on first use, and the same instance is attached again on
        // later switches.
        if (gaoDeMapFragment == null) {
            gaoDeMapFragment = new GaoDeMapFragment();
        }
        changeFragment(MainActivity.this, gaoDeMapFragment, null, null);
    }

    // 显示谷歌地图
    private void showGoogleMapFragment() {
        // Same lazy, single-instance pattern as the GaoDe fragment.
        if (googleMapFragment == null) {
            googleMapFragment = new GoogleMapFragment();
        }
        changeFragment(MainActivity.this, googleMapFragment, null, null);
    }

    //切换Fragment
    public void changeFragment(FragmentActivity fragmentActivity, Fragment fragment, String fragmentTag, Fragment delFragment) {
        // The transaction is begun before the early return, so a repeat request just leaves this
        // transaction uncommitted.
        FragmentTransaction fm = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Asking for the fragment already on screen does nothing, so repeated checkPermission runs
        // do not rebuild the map.
        if (mLastFragment == fragment) {
            return;
        }
        if (fragment != null) {
            // The outgoing map is detached rather than removed, so its instance stays in the
            // fragment manager and can be attached again; delFragment, when given, is removed
            // outright.
            if (mLastFragment != null && mLastFragment != fragment) {
                fm.detach(mLastFragment);
            }
            if (delFragment != null) {
                fm.remove(delFragment);
            }
        }
        // A fragment is added the first time it is shown and attached again on later visits.
        // Example: GaoDe, then Google, then GaoDe again adds GaoDe, then detaches it and adds
        // Google, then detaches Google and attaches GaoDe.
        if (!fragment.isAdded()) {
            fm.add(R.id.fl_fragment, fragment, fragmentTag);
        }
        if (fragment.isDetached()) {
            fm.attach(fragment);
        }
        mLastFragment = fragment;

        // commitAllowingStateLoss lets the switch go through even when it is asked for after the
        // activity state has been saved.
        fm.commitAllowingStateLoss();
    }

    /**
     * Overrides the persistable-bundle variant with an empty body, so nothing is stored through
     * this overload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // 防止崩溃
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 防止崩溃
        try {
            // putFragment throws when the fragment is not held by this manager, for example before
            // any map has been shown; the catch lets the save go on without the map reference.
            getSupportFragmentManager().putFragment(outState, "mLastFragment", mLastFragment);
        } catch (Exception e) {

        }
        super.onSaveInstanceState(outState);
    }


    /**
     * ############################## 初始化列表 ##############################
     **/

    // 初始化view
    private void initDeviceList() {

        // The panel offsets scale with screen height. On a 2000 px screen the maximum offset is
        // 1200 px and the exit offset is 700 px, both truncated to int.
        binding.scrollDownLayout.setMinOffset(0);
        binding.scrollDownLayout.setMaxOffset((int) (ScreenUtil.getScreenHeight(this) * 0.6));
        binding.scrollDownLayout.setExitOffset((int) (ScreenUtil.getScreenHeight(this) * 0.35));
        binding.scrollDownLayout.setIsSupportExit(true);
        binding.scrollDownLayout.setAllowHorizontalScroll(true);
        // The panel starts in the open position, showing the device list.
        binding.scrollDownLayout.setToOpen();
        // An empty listener still makes the panel clickable, so taps on it are consumed rather
        // than passed to the views behind it.
        binding.relDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the header or the title brings the panel back to the open position.
        binding.relDeviceListTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.scrollDownLayout.setToOpen();
            }
        });
        binding.deviceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.scrollDownLayout.setToOpen();
            }
        });

        // The adapter is given the activity's device list and the current location before it is
        // attached at the end of this method.
        deviceListItemAdapter = new DeviceListItemAdapter(MainActivity.this);
        deviceListItemAdapter.setDeviceDataList(getDeviceInfoList());
        deviceListItemAdapter.updateMyLocation(getMyLocation());

        // Each row gets one swipe action: a delete button 70 dp wide, converted to pixels for the
        // current display. At density 3.0 that is 210 px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(MainActivity.this);
                delete.setBackground(new ColorDrawable(Color.rgb(253,
                        0X49, 0X3A)));
                // set item width
                delete.setWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
                                .getDisplayMetrics()));
                // set a icon
                delete.setIcon(R.mipmap.delete_icon);
                // add to menu
                menu.addMenuItem(delete);
            }
        };
        // set creator
        binding.deviceGridview.setMenuCreator(creator);
        // listener item click event
        binding.deviceGridview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The swipe button opens the delete confirmation for that row's device rather than
                // deleting it at once.
                showDeleteDialog(getDeviceInfoList().get(position));
                return false;
            }
        });

        binding.deviceGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row collapses the panel and makes that device the selection before
                // code 5 is issued with its address.
                binding.scrollDownLayout.setToExit();
                setSelectDeviceInfo(getDeviceInfoList().get(i));
                updateViewOrData(getDeviceInfoList().get(i).getDevice_address(), 5);
            }
        });

        binding.deviceGridview.setAdapter(deviceListItemAdapter);
    }

    /**
     * ############################## 点击事件 ##############################
     **/

    //初始化点击事件
    private void initOnclick() {

        // The plus icon and the add-device row share the same guarded entry point.
        binding.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShowAddPopup();
            }
        });
        binding.relAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShowAddPopup();
            }
        });

        binding.ivPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position button issues code 4 with no address and collapses the panel.
                updateViewOrData(null, 4);
                binding.scrollDownLayout.setToExit();
            }
        });

        binding.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button opens the settings dialog and collapses the panel.
                showSettingDialog();
                binding.scrollDownLayout.setToExit();
            }
        });

    }

    // 显示添加弹窗
    private void toShowAddPopup() {
        // Adding is blocked until every permission gate passes; a failing gate has already started
        // its own remedy.
        if (!checkPermission()) {
            return;
        }
        // The limit is inclusive: once the list holds BaseConfig.MAX_CONNECT devices the picker is
        // refused with a toast, so this path never opens it at or above that count.
        if (getDeviceInfoList().size() >= BaseConfig.MAX_CONNECT) {
            MyToast.showToast(MainActivity.this, MyApplication.getInstance().getString(R.string.add_max), Toast.LENGTH_SHORT);
            return;
        }
        showAddPopup();
        binding.scrollDownLayout.setToExit();
    }

    private void showSettingDialog() {
        // Only the listed view ids are wired to the click listener; the dialog is built once and
        // reused.
        if (settingDialog == null) {
            settingDialog = new BottomDialog(MainActivity.this, R.layout.dialog_setting,
                    new int[]{R.id.tb_lost_alarm, R.id.layout2, R.id.layout_us, R.id.rel_wifi, R.id.tb_wifi
                            , R.id.layout_map});
        }

        settingDialog.setOnCenterItemClickListener(new BottomDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(BottomDialog dialog, View view) {
                int viewId = view.getId();
                switch (viewId) {
                    // The lost-alarm toggle is saved immediately, and the Wi-Fi row is shown or
                    // hidden to match it.
                    case R.id.tb_lost_alarm:
                        ToggleButton tbl = settingDialog.findViewById(R.id.tb_lost_alarm);
                        SettingSP.getInstance().setDisconnectAlarm(tbl.isChecked());
                        RelativeLayout rel_wifi = settingDialog.findViewById(R.id.rel_wifi);
                        rel_wifi.setVisibility(tbl.isChecked() ? View.VISIBLE : View.GONE);
                        updateLostAlarm();
                        break;
                    case R.id.tb_wifi:
                        ToggleButton tb = settingDialog.findViewById(R.id.tb_wifi);
                        boolean checked = tb.isChecked();
                        // Turning Wi-Fi on with no saved networks opens the Wi-Fi setup instead
                        // and returns before the switch is stored, so the next opening of this
                        // dialog shows it off again.
                        if (checked && WIFIUtil.getSettingDataList().size() == 0) {
                            showWIFISettingDialog();
                            settingDialog.dismiss();
                            return;
                        }
                        // Otherwise the switch is saved and the SSID line is shown or hidden with
                        // it.
                        SettingSP.getInstance().setWifiSwitch(checked);
                        changeWifiTextView();
                        if (tb.isChecked()) {
                            tv_wifi.setVisibility(View.VISIBLE);
                        } else {
                            tv_wifi.setVisibility(View.GONE);
                        }
                        updateLostAlarm();
                        break;
                    // The document and Wi-Fi entries close the settings dialog before their popups
                    // take over; the map entry leaves it open under the map chooser.
                    case R.id.layout2:
                        showPrivacyPolicyPopupWindows();
                        settingDialog.dismiss();
                        break;
                    case R.id.layout_us:
                        showUserAgreementPopupWindows();
                        settingDialog.dismiss();
                        break;
                    case R.id.rel_wifi:
                        showWIFISettingDialog();
                        settingDialog.dismiss();
                        break;
                    case R.id.layout_map:
                        showChangeMapDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        // The views below are read after show(), and all toggles are refilled from SettingSP on
        // each opening so they show stored values rather than the last taps.
        settingDialog.show();

        TextView tv_version = settingDialog.findViewById(R.id.tv_version);
        tv_version.setText(AppUtils.getVersionName(getApplicationContext()));

        // 断开报警
        boolean disconnectAlarm = SettingSP.getInstance().getDisconnectAlarm();
        ToggleButton tbl = settingDialog.findViewById(R.id.tb_lost_alarm);
        tbl.setChecked(disconnectAlarm);
        RelativeLayout rel_wifi = settingDialog.findViewById(R.id.rel_wifi);
        rel_wifi.setVisibility(disconnectAlarm ? View.VISIBLE : View.GONE);
        boolean wifiSwitch = SettingSP.getInstance().getWifiSwitch();
        ToggleButton tb = settingDialog.findViewById(R.id.tb_wifi);
        tb.setChecked(wifiSwitch);
        // tv_wifi is fetched again on every opening, and the SSID text is filled in right away.
        tv_wifi = settingDialog.findViewById(R.id.tv_wifi);
        tv_wifi.setVisibility(wifiSwitch ? View.VISIBLE : View.GONE);
        changeWifiTextView();
    }

    public void changeWifiTextView() {
        // Every Wi-Fi text refresh also calls updateLostAlarm, so network changes and toggle
        // changes all reach the service.
        updateLostAlarm();
        if (tv_wifi != null) {
            // Shows the SSID of the network that WIFIUtil.isInWIFI reports, or an empty text when
            // it reports none.
            WIFIUtil.MyWifiInfo myWifiInfo = WIFIUtil.isInWIFI();
            if (myWifiInfo != null) {
                tv_wifi.setText(myWifiInfo.getSsid());
            } else {
                tv_wifi.setText("");
            }
        }
    }

    // 设置丢失报警
    private void updateLostAlarm() {
        // Calls the service's startSetHandler with 0L; nothing happens when no service is
        // available.
        if (getMService() != null) {
            getMService().startSetHandler(0L);
        }
    }

    /**
     * 显示隐私策略
     */
    private void showPrivacyPolicyPopupWindows() {
        if (privacyPolicyPopupWindows == null) {
            // The close listener only dismisses this popup, and it is captured once when the popup
            // is created.
            privacyPolicyPopupWindows = new PrivacyPolicyPopupWindows(MainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyPolicyPopupWindows.dismiss();
                }
            });
        }
        privacyPolicyPopupWindows.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * 显示用户协议
     */
    private void showUserAgreementPopupWindows() {
        if (userAgreementPopupWindows == null) {
            // Same one-time construction as the privacy popup.
            userAgreementPopupWindows = new UserAgreementPopupWindows(MainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userAgreementPopupWindows.dismiss();
                }
            });
        }
        userAgreementPopupWindows.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showWIFISettingDialog() {
        if (wifiPopupWindows == null) {
            // Closing the Wi-Fi popup refreshes the SSID text and reopens the settings dialog,
            // because opening this popup from settings dismissed that dialog.
            wifiPopupWindows = new WIFIPopupWindows(MainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeWifiTextView();
                    showSettingDialog();
                    wifiPopupWindows.dismiss();
                }
            });
        }
        wifiPopupWindows.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // initData runs after every show, so the popup is reloaded each time it opens.
        wifiPopupWindows.initData();
    }

    private void showAddPopup() {

        // A new popup is built on every call, unlike the other popups, which are reused.
        addDevicePopupWindow = new AddDevicePopupWindow(MainActivity.this, new AddDeviceAdapter.AddDeviceAdapterOnItemClickListener() {
            @Override
            public void AddDeviceAdapterAddOnItemClickListener(DeviceType deviceType) {
                // Picking a type builds a device snapshot with no address yet: the type's icon
                // serves as both the default and the custom icon, and its filter name is passed to
                // the scan.
                BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
                bleDeviceInfo.setDefault_icon(deviceType.getIcon());
                bleDeviceInfo.setCustomize_icon(deviceType.getIcon());
                bleDeviceInfo.setDevice_name(deviceType.getDevice_name());
                bleDeviceInfo.setFilter_name(deviceType.getFilter_name());
                setNewAddDeviceSnap(bleDeviceInfo);
                // The scan is started with the chosen type's filter name, then the scanning dialog
                // is shown and the picker closed.
                getMService().scanLeDevice(true, deviceType.getFilter_name());
                showScanDialog(MyApplication.getInstance().getString(R.string.scanning));
                addDevicePopupWindow.dismiss();
            }
        });

        addDevicePopupWindow.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }


    @Override
    public void addOtherDevice(String address, String name) {
        // Maps a reported name to a device type by testing it against each type's filter with
        // BleUtil.nameInFileArray; the first match wins, and a name that matches none is ignored.
        DeviceType dt = null;
        for (DeviceType deviceType : DataConfig.getInstance().getDeviceTypeList()) {
            if (BleUtil.nameInFileArray(name, deviceType.getFilter_name())) {
                dt = deviceType;
                break;
            }
        }
        if (dt == null) {
            return;
        }
        // Unlike the picker path, the address is already known here, so the snapshot gets it and
        // the service connects directly instead of scanning.
        BleDeviceInfo bleDeviceInfo = new BleDeviceInfo();
        bleDeviceInfo.setDefault_icon(dt.getIcon());
        bleDeviceInfo.setCustomize_icon(dt.getIcon());
        bleDeviceInfo.setDevice_name(dt.getDevice_name());
        bleDeviceInfo.setDevice_address(address);
        bleDeviceInfo.setFilter_name(dt.getFilter_name());
        // 添加到扫描列表
        setNewAddDeviceSnap(bleDeviceInfo);
        // Without a service the snapshot is still recorded, but no connection or dialog follows.
        if (getMService() != null) {
            getMService().connect(address);
            showScanDialog(MyApplication.getInstance().getString(R.string.connning));
        }
    }


    // 显示设备详情
    private void showDeviceInfoDialog() {
        // The detail dialog is built once; its ids wire the name, delete, back, icon and location
        // taps to the listener below.
        if (deviceInfoDialog == null) {
            // 加载弹窗
            deviceInfoDialog = new BottomDialog(MainActivity.this, R.layout.dialog_device_info,
                    new int[]{R.id.iv_delete, R.id.device_name, R.id.iv_back, R.id.device_icon, R.id.device_location});
        }

        deviceInfoDialog.setOnCenterItemClickListener(new BottomDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(BottomDialog dialog, View view) {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.device_name:
                        showChangeNameDialog();
                        break;
                    case R.id.iv_delete:
                        showDeleteDialog(getSelectDeviceInfo());
                        break;
                    case R.id.iv_back:
                        deviceInfoDialog.dismiss();
                        break;
                    case R.id.device_icon:
                        deviceIconCheck();
                        break;
                    case R.id.device_location:
                        // A location of exactly 0, 0 counts as no fix, and either coordinate being
                        // non-zero is enough: latitude 0 with longitude 12.5 still opens the map
                        // chooser.
                        if (getSelectDeviceInfo() != null) {
                            LocationInfo locationInfo = getSelectDeviceInfo().getLocationInfo();
                            if (locationInfo != null
                                    && (locationInfo.getLatitude() != 0 || locationInfo.getLongitude() != 0)) {
                                showJumpMapDialog(locationInfo.getLatitude(), locationInfo.getLongitude(),
                                        MyApplication.getInstance().getString(R.string.my_destination));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Dismissal drops the view references so the ring and loading helpers stop touching this
        // dialog, then issues code 5 with no address.
        deviceInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_image_inner = null;
                iv_image_outer = null;
                relLoading = null;
                ivLoading = null;
                updateViewOrData(null, 5);
            }
        });

        deviceInfoDialog.show();

        // These references are read after show() and fetched again on every opening, because the
        // dismiss listener cleared them.
        iv_image_inner = deviceInfoDialog.findViewById(R.id.iv_image_inner);
        iv_image_outer = deviceInfoDialog.findViewById(R.id.iv_image_outer);
        relLoading = deviceInfoDialog.findViewById(R.id.rel_loading);
        ivLoading = deviceInfoDialog.findViewById(R.id.iv_loading);

        // The dialog is then filled from the selected device.
        refreshDeviceInfo();

    }

    // 刷新当前设备的信息
    private void refreshDeviceInfo() {
        // Does nothing unless the detail dialog is showing and a device is selected.
        if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
            if (getSelectDeviceInfo() == null) {
                return;
            }
            // 设备名字
            TextView deviceName = deviceInfoDialog.findViewById(R.id.device_name);
            deviceName.setText(getSelectDeviceInfo().getDevice_name());
            // 设备图片
            ImageView deviceIcon = deviceInfoDialog.findViewById(R.id.device_icon);
            // The icon comes from the default icon key, not the custom one.
            deviceIcon.setImageResource(ImageUtil.getImages(getSelectDeviceInfo().getDefault_icon()));
            // 设备位置
            TextView deviceLocation = deviceInfoDialog.findViewById(R.id.device_location);
            // The location text falls back to the no_location string when there is no location
            // info or its last_location is empty.
            String localtionS = MyApplication.getInstance().getString(R.string.no_location);
            if (getSelectDeviceInfo() != null
                    && getSelectDeviceInfo().getLocationInfo() != null
                    && !TextUtils.isEmpty(getSelectDeviceInfo().getLocationInfo().getLast_location())) {
                localtionS = getSelectDeviceInfo().getLocationInfo().getLast_location();
            }
            deviceLocation.setText(localtionS);
            // Status drawing is shared with code 0 refreshes.
            refreshDeviceInfoStatus();
        }
    }

    // 停止动画
    public void stopAnimation() {
        // Hides the inner ring and stops the outer one; both references must exist.
        if (iv_image_inner == null || iv_image_outer == null) {
            return;
        }
        iv_image_inner.setVisibility(View.INVISIBLE);
        iv_image_outer.clearAnimation();
    }

    // 开始画圈动画
    public void showCircleAnimation() {
        // Any running animation is cleared first so the rotation restarts from zero; the inner
        // ring's visibility is left as it is.
        if (iv_image_outer == null) {
            return;
        }
        iv_image_outer.clearAnimation();
        iv_image_outer.startAnimation(findDeviceAnimation);
    }

    // 开始双击动画
    public void showDoubleClickAnimation() {
        // Makes the inner ring visible and swaps the outer ring to the double-click animation.
        if (iv_image_inner == null || iv_image_outer == null) {
            return;
        }
        iv_image_inner.setVisibility(View.VISIBLE);
        iv_image_outer.clearAnimation();
        iv_image_outer.startAnimation(doubleClickAnimation);
    }

    // 刷新当前设备的信息
    private void refreshDeviceInfoStatus() {
        // Maps the selected device's status to a ring colour and motion: DEVICE_DISCONNECTED grey
        // and still, DEVICE_CONNECTED blue and still, DEVICE_FIND green and spinning,
        // DEVICE_DOUBLE_ALARM purple with the double-click animation, DEVICE_DISCONNECT_ALARM red
        // and spinning. Any other status leaves the rings unchanged.
        if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
            if (getSelectDeviceInfo() == null || iv_image_inner == null || iv_image_outer == null) {
                return;
            }
            switch (getSelectDeviceInfo().getStatus()) {
                case BleDeviceInfo.DEVICE_DISCONNECTED:    //未连接
                    stopAnimation();
                    iv_image_outer.setImageResource(R.mipmap.detail_graycircle);
                    iv_image_inner.setImageResource(R.mipmap.detail_graycircle);
                    break;
                case BleDeviceInfo.DEVICE_CONNECTED:    //离线
                    stopAnimation();
                    iv_image_outer.setImageResource(R.mipmap.detail_bluecircle);
                    iv_image_inner.setImageResource(R.mipmap.detail_bluecircle);
                    break;
                case BleDeviceInfo.DEVICE_FIND:     // 在线
                    showCircleAnimation();
                    iv_image_outer.setImageResource(R.mipmap.detail_greencircle);
                    iv_image_inner.setImageResource(R.mipmap.detail_greencircle);
                    break;
                case BleDeviceInfo.DEVICE_DOUBLE_ALARM:    //在线 离线报警
                    showDoubleClickAnimation();
                    iv_image_outer.setImageResource(R.mipmap.detail_purplecircle);
                    iv_image_inner.setImageResource(R.mipmap.detail_purplecircle);
                    break;
                case BleDeviceInfo.DEVICE_DISCONNECT_ALARM:     // 在线 防丢亲报警
                    showCircleAnimation();
                    iv_image_outer.setImageResource(R.mipmap.detail_redcircle);
                    iv_image_inner.setImageResource(R.mipmap.detail_redcircle);
                    break;
            }
        }
    }

    // 显示删除
    private void showDeleteDialog(BleDeviceInfo bleDeviceInfo) {
        // One confirmation dialog serves every delete request.
        if (deleteDialog == null) {
            // 加载弹窗
            deleteDialog = new CenterDialog(MainActivity.this, R.layout.dialog_prompt,
                    new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        // The listener is replaced on each call, so confirming deletes the device passed to the
        // latest call, whether it came from a swipe or from the detail dialog.
        deleteDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.tv_cancel:
                        deleteDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        deleteDevice(bleDeviceInfo);
                        deleteDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        deleteDialog.show();

        // The message is set after show() so the shared prompt layout shows the delete text.
        TextView tv_1 = deleteDialog.findViewById(R.id.tv_1);
        tv_1.setText(MyApplication.getInstance().getString(R.string.delete_device));
    }

    // 删除设备
    private void deleteDevice(BleDeviceInfo bleDeviceInfo) {
        // Teardown runs in a fixed order: handler work for the address goes first, then the
        // service disconnects, alarms stop, the Wi-Fi reminder list drops the address, and the
        // device leaves the list last.
        String address = bleDeviceInfo.getDevice_address();
        // 删除消息处理再断开连接前
        removeHandler(address);
        if (getMService() != null) {
            getMService().disConnectAndClose(address);
        }
        // Alarm sound and vibration are stopped only when the device was in one of the two alarm
        // states.
        if (bleDeviceInfo.getStatus() == BleDeviceInfo.DEVICE_DISCONNECT_ALARM || bleDeviceInfo.getStatus() == BleDeviceInfo.DEVICE_DOUBLE_ALARM) {
            // 设备报警停止报警
            AlarmSoundAndVibration.stopAlarm(address);
        }
        // The stored Wi-Fi reminder list is rewritten only if it held this address.
        List<String> wifiDisDeviceList = SettingSP.getInstance().getWifiDisDeviceList();
        if (wifiDisDeviceList.contains(address)) {
            wifiDisDeviceList.remove(address);
            SettingSP.getInstance().setWifiDisDeviceList(wifiDisDeviceList);
        }
        // Deleting the selected device closes its detail dialog; the selection object itself is
        // not cleared here.
        if (getSelectDeviceInfo() != null && getSelectDeviceInfo().getDevice_address().equals(address)) {
            if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
                deviceInfoDialog.dismiss();
            }
        }
        // An address not found in the list (-1) skips the removal, but code 2 is still issued.
        int i = getDeviceInfoListToAddress(address);
        if (i != -1) {
            getDeviceInfoList().remove(i);
        }
        updateViewOrData(address, 2);
    }

    // 显示改名
    private void showChangeNameDialog() {
        // A confirm with an empty name shows a toast and returns before dismiss, leaving the
        // dialog open for another try; a name of only spaces passes this check.
        if (changeNameDialog == null) {
            // 加载弹窗
            changeNameDialog = new CenterDialog(MainActivity.this, R.layout.dialog_enter,
                    new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        changeNameDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.tv_cancel:
                        changeNameDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        EditText et = changeNameDialog.findViewById(R.id.et_content);
                        String name = et.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            MyToast.showToast(MainActivity.this, MyApplication.getInstance().getString(R.string.name_null), Toast.LENGTH_LONG);
                            return;
                        }
                        // The new name is written to the list entry, the selected object and the
                        // service's copy, then code 1 is issued.
                        getDeviceInfoList().get(getDeviceInfoListToAddress(getSelectDeviceInfo().getDevice_address())).setDevice_name(name);
                        getSelectDeviceInfo().setDevice_name(name);
                        if (getMService() != null) {
                            getMService().updateToBleDeviceListName(getSelectDeviceInfo().getDevice_address(), name);
                        }
                        updateViewOrData(getSelectDeviceInfo().getDevice_address(), 1);
                        changeNameDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        changeNameDialog.show();
        TextView tv_title = changeNameDialog.findViewById(R.id.tv_title);
        tv_title.setText(MyApplication.getInstance().getString(R.string.name_change));
        // Each opening clears the field and shows the current name as a hint.
        EditText et = changeNameDialog.findViewById(R.id.et_content);
        et.setText("");
        et.setHint(getSelectDeviceInfo().getDevice_name());
    }

    // 显示或者关闭加载动画
    private void showLoading(boolean boo) {
        // Needs the loading views, which only exist while the detail dialog is open.
        if (ivLoading == null || relLoading == null) {
            return;
        }
        if (boo) {
            ivLoading.startAnimation(loadingAnimation);
            relLoading.setVisibility(View.VISIBLE);
        } else {
            ivLoading.clearAnimation();
            relLoading.setVisibility(View.GONE);
        }
    }

    // 设备点击

    /**
     * 设备操作
     */
    private void deviceIconCheck() {
        // Resolves the command set for the selected device from its address. When none is found
        // the method returns at once for every status, including DEVICE_DISCONNECTED, so no
        // reconnect is tried either.
        int code = BleCodeToDataUtil.getBleUUIDInfoForAddress(getSelectDeviceInfo().getDevice_address());
        BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(code);
        if (bleUUIDInfo == null) {
            return;
        }
        // A tap on the icon steps the status: DEVICE_DISCONNECTED starts a connect,
        // DEVICE_CONNECTED sends the check command and becomes DEVICE_FIND on success, DEVICE_FIND
        // sends cancel-alarm and becomes DEVICE_CONNECTED on success. The two alarm states are
        // handled locally without sending anything.
        switch (getSelectDeviceInfo().getStatus()) {
            case BleDeviceInfo.DEVICE_DISCONNECTED:    //未连接
                if (getMService() != null) {
                    getMService().connect(getSelectDeviceInfo().getDevice_address());
                    MyToast.showToast(MainActivity.this, MyApplication.getInstance().getString(R.string.connning), Toast.LENGTH_SHORT);
                }
                break;
            case BleDeviceInfo.DEVICE_CONNECTED:    //离线
                // 查询设备状态
                sendBleServiceData(bleUUIDInfo.getSend_check(), "", BleDeviceInfo.DEVICE_FIND);
                break;
            case BleDeviceInfo.DEVICE_FIND:     // 在线
                sendBleServiceData(bleUUIDInfo.getSend_cancel_alarm(), "", BleDeviceInfo.DEVICE_CONNECTED);
                break;
            // A double alarm is silenced and the device drops back to DEVICE_CONNECTED in both the
            // selection and the list; the service is not told.
            case BleDeviceInfo.DEVICE_DOUBLE_ALARM:    //在线 离线报警
                AlarmSoundAndVibration.stopAlarm(getSelectDeviceInfo().getDevice_address());
                getSelectDeviceInfo().setStatus(BleDeviceInfo.DEVICE_CONNECTED);
                getDeviceInfoList().get(getDeviceInfoListToAddress(getSelectDeviceInfo().getDevice_address())).setStatus(BleDeviceInfo.DEVICE_CONNECTED);
                updateViewOrData(getSelectDeviceInfo().getDevice_address(), 0);
                break;
            // A disconnect alarm is silenced and marked DEVICE_DISCONNECTED, and here the
            // service's copy is updated too.
            case BleDeviceInfo.DEVICE_DISCONNECT_ALARM:     // 在线 防丢亲报警
                AlarmSoundAndVibration.stopAlarm(getSelectDeviceInfo().getDevice_address());
                getSelectDeviceInfo().setStatus(BleDeviceInfo.DEVICE_DISCONNECTED);
                getDeviceInfoList().get(getDeviceInfoListToAddress(getSelectDeviceInfo().getDevice_address())).setStatus(BleDeviceInfo.DEVICE_DISCONNECTED);
                updateViewOrData(getSelectDeviceInfo().getDevice_address(), 0);
                if (getMService() != null) {
                    getMService().updateToBleDeviceListStatus(getSelectDeviceInfo().getDevice_address(), BleDeviceInfo.DEVICE_DISCONNECTED);
                }
                break;
        }

    }

    // 发送数据
    private void sendBleServiceData(String sendData, String address, int newStatus) {
        // Only one send callback is held at a time. It is installed after the write is handed to
        // the service, reacts only to the selected device's address, compared ignoring case, and
        // clears itself once that address reports success or error.
        if (getMService() != null) {
            showLoading(true);
            getMService().sendDataToDevice(BleService.WRITE_CODE, sendData, getSelectDeviceInfo().getDevice_address());
            // 回调
            setSendCallBack(new SendCallBack() {
                @Override
                public void sendErr(String address_) {
                    // On error only the spinner is hidden; the status is left unchanged.
                    if (getSelectDeviceInfo().getDevice_address().equalsIgnoreCase(address_)) {
                        showLoading(false);
                        setSendCallBack(null);
                    }
                }

                @Override
                public void sendSuc(String address_) {
                    // On success the new status is written to both the selection and the list
                    // entry before code 0 is issued.
                    if (getSelectDeviceInfo().getDevice_address().equalsIgnoreCase(address_)) {
                        showLoading(false);
                        getSelectDeviceInfo().setStatus(newStatus);
                        getDeviceInfoList().get(getDeviceInfoListToAddress(getSelectDeviceInfo().getDevice_address())).setStatus(newStatus);
                        updateViewOrData(getSelectDeviceInfo().getDevice_address(), 0);
                        setSendCallBack(null);
                    }
                }
            });
        }
    }

    /**
     * 显示跳转Map
     **/
    private void showJumpMapDialog(double mLatitude, double mLongitude, String areaName) {
        // The chooser is reused, but its listener is rebuilt on each call so the entries use the
        // coordinates and name from the latest request.
        if (jumpMapDialog == null) {
            // 加载弹窗
            jumpMapDialog = new BottomDialog(MainActivity.this, R.layout.dialog_jump_map,
                    new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.rel_cancel});
        }
        jumpMapDialog.setOnCenterItemClickListener(new BottomDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(BottomDialog dialog, View view) {
                int viewId = view.getId();
                switch (viewId) {
                    // Each entry tries its map app and, through the JumpToInstall callback, opens
                    // the install prompt with its own index from 0 to 3; the chooser closes either
                    // way.
                    case R.id.layout1:
                        MapJumpUtils.jumpGaoDeMap(MainActivity.this, mLatitude, mLongitude, areaName, new MapJumpUtils.JumpToInstall() {
                            @Override
                            public void jumpToInstall() {
                                showInstallDialog(0);
                            }
                        });
                        jumpMapDialog.dismiss();
                        break;
                    case R.id.layout2:
                        MapJumpUtils.jumpBaiduMap(MainActivity.this, mLatitude, mLongitude, areaName, new MapJumpUtils.JumpToInstall() {
                            @Override
                            public void jumpToInstall() {
                                showInstallDialog(1);
                            }
                        });
                        jumpMapDialog.dismiss();
                        break;
                    case R.id.layout3:
                        MapJumpUtils.jumpQQMap(MainActivity.this, mLatitude, mLongitude, areaName, new MapJumpUtils.JumpToInstall() {
                            @Override
                            public void jumpToInstall() {
                                showInstallDialog(2);
                            }
                        });
                        jumpMapDialog.dismiss();
                        break;
                    case R.id.layout4:
                        // The fourth entry passes only the coordinates, without the area name.
                        MapJumpUtils.jumpGoogleMap(MainActivity.this, mLatitude, mLongitude, new MapJumpUtils.JumpToInstall() {
                            @Override
                            public void jumpToInstall() {
                                showInstallDialog(3);
                            }
                        });
                        jumpMapDialog.dismiss();
                        break;
                    case R.id.rel_cancel:
                        jumpMapDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        jumpMapDialog.show();
    }

    /**
     * 显示安装地图弹窗
     **/
    private void showInstallDialog(int mapId) {
        // The install prompt shares the dialog_prompt layout with the delete dialog but is a
        // separate instance.
        if (installDialog == null) {
            installDialog = new CenterDialog(MainActivity.this, R.layout.dialog_prompt,
                    new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        installDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        installDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        // mapId picks the store page for the app that failed to open, using the
                        // same 0 to 3 indexes as the map chooser; any other value opens nothing
                        // and just closes the dialog.
                        Uri uri = null;
                        if (mapId == 0) {
                            uri = Uri.parse("market://details?id=com.autonavi.minimap");//高德
                        } else if (mapId == 1) {
                            uri = Uri.parse("market://details?id=com.baidu.BaiduMap");//百度
                        } else if (mapId == 2) {
                            uri = Uri.parse("market://details?id=com.tencent.map");//腾讯
                        } else if (mapId == 3) {
                            uri = Uri.parse("market://details?id=com.google.android.apps.maps");//谷歌
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        installDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        installDialog.show();
        TextView tv_1 = installDialog.findViewById(R.id.tv_1);
        tv_1.setText(MyApplication.getInstance().getString(R.string.map_app_null));
    }

    /**
     * 显示跟换地图
     **/
    private void showChangeMapDialog() {
        // Map chooser for the main screen; a choice is stored before refreshActivityView swaps the
        // fragment.
        if (changeMapDialog == null) {
            changeMapDialog = new BottomDialog(MainActivity.this, R.layout.dialog_change_map,
                    new int[]{R.id.layout_baidu, R.id.layout_tengxun, R.id.layout_gaode, R.id.layout_google, R.id.rel_cancel});
        }
        changeMapDialog.setOnCenterItemClickListener(new BottomDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(BottomDialog dialog, View view) {
                switch (view.getId()) {
                    // These two entries only close the dialog and leave the map setting unchanged.
                    case R.id.layout_baidu:
                        changeMapDialog.dismiss();
                        break;
                    case R.id.layout_tengxun:
                        changeMapDialog.dismiss();
                        break;
                    // Choosing GaoDe stores the setting and applies it at once through code 7.
                    case R.id.layout_gaode:
                        SettingSP.getInstance().setMapSet(SettingSP.MAP_GAODE);
                        refreshActivityView(null, 7);
                        changeMapDialog.dismiss();
                        break;
                    // Google is stored only when Play Services reports SUCCESS; otherwise a toast
                    // is shown and the setting is kept.
                    case R.id.layout_google:
                        // 检查是否存在谷歌服务
                        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApplication.getInstance());
                        if (com.google.android.gms.common.ConnectionResult.SUCCESS == state) {
                            //有谷歌服务
                            SettingSP.getInstance().setMapSet(SettingSP.MAP_GOOGLE);
                            refreshActivityView(null, 7);
                        } else {
                            //无谷歌服务
                            MyToast.showToast(MainActivity.this, MyApplication.getInstance().getString(R.string.no_have_google), Toast.LENGTH_LONG);
                        }
                        changeMapDialog.dismiss();
                        break;
                    case R.id.rel_cancel:
                        changeMapDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // show() is called only when the chooser is not already on screen.
        if (!changeMapDialog.isShowing()) {
            changeMapDialog.show();
        }
    }

}
