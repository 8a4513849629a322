/*
 * Shows Bluetooth devices as markers on a Google map inside the main activity and keeps them in
 * step with the activity's device list and selected device. The map arrives asynchronously in
 * onMapReady, which creates the location client, centres the camera and builds the markers. From
 * then on the activity pushes numeric update codes through refreshChildView, and marker or map
 * taps report back to it with code 5. While resumed, passive location fixes are reverse-geocoded
 * on a background task and handed to the activity as the phone's location, which is then copied
 * onto nearby devices. Marker icons are built asynchronously by GoogleMapMarkerUtil, so every
 * marker change happens later, inside a load callback.
 */
package com.sylatia.TTag.ui.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.base.BaseBindingFragment;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.databinding.FragmentGoogleMapBinding;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.dialog.MyDialog;
import com.sylatia.TTag.util.GaodeMap.GaoDeMapUtil;
import com.sylatia.TTag.util.GoogleMap.GoogleMapMarkerUtil;
import com.sylatia.TTag.util.GoogleMap.GoogleMapUtil;
import com.sylatia.TTag.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The three listener interfaces take effect only once onMapReady registers this fragment with the
 * map.
 */
public class GoogleMapFragment extends BaseBindingFragment<FragmentGoogleMapBinding> implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {
    private static final String TAG = "GoogleMapFragment";
    /**
     * Null until onMapReady and again after onDestroyView; the asynchronous callbacks below test
     * it before touching the map.
     */
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    /**
     * Created in onMapReady, so it is null before the map is ready.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Replaced on every startLocationUpdates; stopLocationUpdates removes whichever callback is
     * held at that moment.
     */
    private LocationCallback locationCallback;
    private LocationRequest request;

    /**
     * Maps a device address to its marker, so there is at most one marker per address. Entries are
     * added only in addCustomMarker's icon callback, removed by code 2 and refreshMarkerNumber,
     * and all cleared in onDestroyView.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

  /*
   * Cập nhật bản đồ theo mã cập nhật từ Activity
   * */
    @Override
    protected void refreshChildView(String address, int type) {
        // Codes 0 and 6 restyle and move one device's marker, 1 does nothing, 2 removes a marker,
        // 3 adds the selected device's marker, 4 clears the selection and recentres, and 5 selects
        // or deselects. Any other code is ignored.
        switch (type) {
            case 0:
            case 6:
                //Cập nhật bên ngoài trạng thái Marker
                refreshMarkerStatus(address);
                break;
            case 1:
                break;
            case 2:
                //Xóa Marker của thiết bị
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                if (getMarkerToMarkerMap(address) != null) {
                    getMarkerToMarkerMap(address).remove();
                    // The entry is dropped from markerMap as well, so a later code 3 or
                    // refreshMarkerNumber can create a fresh marker for this address.
                    markerMap.remove(address);
                }
                break;
            case 3:
                // The activity must have a selected device here, because its address is read
                // without a null check. Because adding is asynchronous, a repeat code 3 before the
                // icon loads is stopped by the containsKey check inside addCustomMarker.
                if (getMarkerToMarkerMap(getMainActivity().getSelectDeviceInfo().getDevice_address()) == null) {
                    addCustomMarker(getMainActivity().getSelectDeviceInfo());
                }
                break;
            case 4:
                // The selected marker is restored to its normal icon before the camera moves back
                // to the phone's last known location.
                cancelSelectMarker();
                initMyLocation();
                break;
            case 5:
                // An empty address is the deselect form of code 5, the same code that
                // onMarkerClick and onMapClick send to the activity.
                if (TextUtils.isEmpty(address)) {
                    cancelSelectMarker();
                } else {
                    confirmSelection(address);
                }
                break;
        }
    }

    /*
     * Hỏi xác nhận trước khi thoát ứng dụng
     * */
    @Override
    protected void toComeBack() {
        // Tapping OK ends the whole app process; cancelling leaves everything as it was.
        MyDialog.getInstance().showPromptSelectDialog(
                getMainActivity(),
                MyApplication.getInstance().getString(R.string.backapp_title),
                MyApplication.getInstance().getString(R.string.backapp),
                new MyDialog.DialogCallBack() {
                    @Override
                    public void okCallBack(String value) {
                        getMainActivity().killAppProcess();

                    }

                    @Override
                    public void cancelCallBack() {
                    }
                });
    }

    @Override
    protected void refreshView() {
    }

 /*
  * khởi tạo chế độ xem
  * */
    @Override
    protected void setUpView() {
        // The map fragment is nested in this fragment's layout, and getMapAsync calls onMapReady
        // on this fragment once the map exists.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void setUpData() {
    }

  @Override
    public void onMapReady(GoogleMap googleMap) {
      // The reference is stored first so that the location and marker callbacks started below can
      // reach the map.
      this.googleMap = googleMap;
      googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      googleMap.setMyLocationEnabled(true);
        googleMap.setOnMapClickListener(this);
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
        googleMap.setOnMarkerClickListener(this);
        // The client is created only once the map is ready, so location calls made before then see
        // a null client; updates asked for by onResume before then start here.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        // If onResume ran before the map was ready, its startLocationUpdates found no client and
        // registered nothing, so updates start here. If the fragment is not resumed, the next
        // onResume starts them.
        if (isResumed()) {
            startLocationUpdates();
        }
        // Only the built-in zoom and my-location buttons are hidden; the my-location dot enabled
        // above stays on the map.
        uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // Both calls depend on the assignments above: initMyLocation uses the client, and
        // refreshMarker's icon callbacks add markers to googleMap.
        initMyLocation();
        refreshMarker();
    }

   /*
    * Giải phóng bản đồ
    * */

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // commitAllowingStateLoss lets the child map fragment be removed even if the fragment
        // state has already been saved.
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.google_map)).commitAllowingStateLoss();

        //Xóa
        if (googleMap != null) {
            // clear() takes every marker off the map, which is why markerMap is emptied below and
            // a new view rebuilds markers through refreshMarkerNumber.
            googleMap.clear();
            googleMap = null;
        }

        /*Xoá bộ đệm điểm đánh dấu*/
        markerMap.clear();
    }

   /*
    * Nhấp vào
    * */
    @Override
    public void onMapClick(LatLng latLng) {
        // The selection is cleared only after the notification, so anything that handles code 5
        // synchronously still sees the old selected device.
        getMainActivity().refreshActivityView(null, 5);
        getMainActivity().setSelectDeviceInfo(null);
    }

 /*
  * khởi tạo vị trí
  *
  * */
    private void initMyLocation() {
        try {
            // getLastLocation returns a cached fix. A successful task may still yield null, and in
            // that case the camera is left where it is.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // The view, and with it the map, may be gone by the time the task completes.
                    if (googleMap == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        Location currentLocation = task.getResult();
                        if (currentLocation != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), BaseConfig.MAP_ZOOM));
                        }
                    } else {
                        // When the task fails, the camera falls back to the last location kept by
                        // GaoDeMapUtil, if it has one.
                        Log.d(TAG, "Current location is null. Using defaults.");
                        Log.e(TAG, "Exception: %s", task.getException());
                        if (GaoDeMapUtil.getLastLocation() != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(GaoDeMapUtil.getLastLocation().getLatitude(), GaoDeMapUtil.getLastLocation().getLongitude()), BaseConfig.MAP_ZOOM));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception here, including one raised when the client does not exist yet, is only
            // logged and the camera is not moved.
            Log.e("Exception: %s", e.getMessage(), e);
        }
    }

 /*
  * cập nhật vị trí
  * */
    private void startLocationUpdates() {
        try {
            // A new request is built on each call. With no-power priority the app gets only fixes
            // that other apps request, and the fastest interval caps how often those arrive. The
            // regular interval is 15 × 60 × 1000 = 900000 ms.
            request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_NO_POWER);
            request.setInterval(15 * 60 * 1000); // Request a location update every 15 minutes.
            request.setFastestInterval(BaseConfig.POSITIONING_INTERVAL);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location lastLocation = locationResult.getLastLocation();
                    // The activity is passed as the task's Context because the Geocoder needs one.
                    // Each result starts its own task.
                    new GetAddressTask(GoogleMapFragment.this.getActivity()).execute(lastLocation);
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                }
            };
            // Before onMapReady the client is null, so nothing is registered, although
            // locationCallback has already been replaced.
            if (fusedLocationProviderClient != null) {
                // Results are delivered on the main looper, so onLocationResult runs on the UI
                // thread, where AsyncTask.execute has to be called.
                fusedLocationProviderClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /*
   * Dừng vị trí
   * */
    private void stopLocationUpdates() {
        try {
            // Both checks are needed because onPause can come before the client exists or before
            // any callback was created.
            if (fusedLocationProviderClient != null && locationCallback != null) {
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /*
   * Chuyển đổi vị trí thành một địa chỉ cụ thể
   * */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        private Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these one after the
         * other, so the value is set by the time it is read.
         */
        private Location mLoLocation;

        /* Lấy địa chỉ */
        @Override
        protected String doInBackground(Location... locations) {
            // Geocoder.getFromLocation blocks, often on a network lookup, which is why it runs in
            // doInBackground. Results follow the device locale.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Lấy vị trí được chuyển vào
            mLoLocation = locations[0];
            List<Address> addresses = null;
            String addressText = null;
            try {

                /*
                 * Trả về gói địa chỉ
                 * */
                addresses = geocoder.getFromLocation(
                        mLoLocation.getLatitude(), mLoLocation.getLongitude(),

                        // Chỉ trả về phần tử Address đầu tiên
                        1);
                // Nếu có địa chỉ được trả về
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    StringBuilder addressBuilder = new StringBuilder();
                    // Lấy dòng dưới địa chỉ trả về
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        try {
                            //getAddressLine có thể ném ra ngoại lệ không hợp lệ
                            return address.getAddressLine(i);
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (GoogleMapUtil.isNotEmpty(address.getCountryName())) {
                                addressBuilder.append(address.getCountryName());
                            }
                            if (GoogleMapUtil.isNotEmpty(address.getAdminArea())) {
                                addressBuilder.append(address.getAdminArea());
                            }
                            if (GoogleMapUtil.isNotEmpty(address.getLocality())) {
                                addressBuilder.append(address.getLocality());
                            }
                            if (GoogleMapUtil.isNotEmpty(address.getSubLocality())) {
                                addressBuilder.append(address.getSubLocality());
                            }
                            if (GoogleMapUtil.isNotEmpty(address.getThoroughfare())) {
                                addressBuilder.append(address.getThoroughfare());
                            }
                        }
                    }

                    addressText = addressBuilder.toString();
                }
            } catch (Exception exception) {
                // A failed lookup, for example with no network, leaves addressText null, so this
                // fix is dropped.
                exception.printStackTrace();
            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String address) {
            // With no address, neither the activity's own location nor any device is updated.
            if (TextUtils.isEmpty(address)) {
                return;
            }
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude(mLoLocation.getLatitude());
            locationInfo.setLongitude(mLoLocation.getLongitude());
            locationInfo.setLast_location(address);
            // The timestamp is the time the address was resolved, formatted with BaseConfig's
            // pattern, not the time of the fix.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(BaseConfig.SIMPLE_DATE_FORMAT);
            String dateString = simpleDateFormat.format(new Date());
            locationInfo.setLast_time(dateString);
            Log.e("\u5b9a\u4f4d\u6210\u529f", address);
            // The phone's own location is recorded before any device, so it is set even when the
            // device list is empty.
            getMainActivity().setMyLocation(locationInfo);
            if (getMainActivity().getDeviceInfoList() == null || getMainActivity().getDeviceInfoList().size() == 0) {
                //Không có thiết bị nên không cần cập nhật địa điểm MARKER.
                getMainActivity().refreshActivityView(null, 6);
                return;
            }

            //Cập nhật vị trí của các thiết bị
            for (int i = 0; i < getMainActivity().getDeviceInfoList().size(); i++) {
                // Only devices whose status is none of connecting, disconnected or disconnect
                // alarm take the phone's location and have their markers moved. For example, a
                // DEVICE_DISCONNECTED device keeps its previous LocationInfo and marker position.
                if (getMainActivity().getDeviceInfoList().get(i).getStatus() != BleDeviceInfo.DEVICE_CONNECTING && getMainActivity().getDeviceInfoList().get(i).getStatus() != BleDeviceInfo.DEVICE_DISCONNECTED && getMainActivity().getDeviceInfoList().get(i).getStatus() != BleDeviceInfo.DEVICE_DISCONNECT_ALARM) {
                    getMainActivity().getDeviceInfoList().get(i).setLocationInfo(locationInfo);
                    refreshMarkerStatus(getMainActivity().getDeviceInfoList().get(i).getDevice_address());
                }
            }
            // Sent once after all nearby devices have been updated, not once per device.
            getMainActivity().refreshActivityView(null, 6);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with the stop in onPause, so location updates run only while the fragment is
        // resumed.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

 /*
  * Cập nhật trạng thái điểm đánh dấu
  * */
    private void refreshMarker() {
        // The markers are synced with the device list before the selection is styled.
        // addCustomMarker puts markers into markerMap only from its icon callback, so a marker
        // created by this call may not yet be found by refreshSelectMarker.
        refreshMarkerNumber();
        refreshSelectMarker();
    }

 /*
  * Làm mới và cập nhật trạng thái điểm đánh dấu
  * */
    private void refreshMarkerStatus(final String address) {
        // An index of -1 means the address is not in the device list, so there is nothing to
        // restyle.
        final int index = getMainActivity().getDeviceInfoListToAddress(address);
        if (index == -1) {
            return;
        }
        // The selected device gets the selected layout and its selected status background; every
        // other device gets the plain pair.
        int markBgRes = R.layout.marker_bg;
        int mapBgRes = getMainActivity().getDeviceInfoList().get(index).getMapBgToStatus();
        if (getMainActivity().getSelectDeviceInfo() != null && getMainActivity().getSelectDeviceInfo().getDevice_address().equals(address)) {
            markBgRes = R.layout.marker_select_bg;
            mapBgRes = getMainActivity().getDeviceInfoList().get(index).getSelectMapBgToStatus();
        }

        GoogleMapMarkerUtil.customizeMarkerIcon(getMainActivity(), markBgRes, mapBgRes,
                ImageUtil.getImages(getMainActivity().getDeviceInfoList().get(index).getCustomize_icon()), new GoogleMapMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor markerIcon) {
                        // The marker is looked up when the icon arrives, not before, because it
                        // may have been added or removed while the icon was loading. Both icon and
                        // position come from the device's current LocationInfo.
                        Marker marker = getMarkerToMarkerMap(address);
                        if (marker != null) {
                            marker.setIcon(markerIcon);
                            marker.setPosition(new LatLng(getMainActivity().getDeviceInfoList().get(index).getLocationInfo().getLatitude(), getMainActivity().getDeviceInfoList().get(index).getLocationInfo().getLongitude()));
                        }
                    }
                });
    }

 /*
  * Cập nhật Marker đang được chọn
  * */
    private void refreshSelectMarker() {
        // With no selection, cancelSelectMarker itself returns at once for a null selection, so
        // nothing changes.
        if (getMainActivity().getSelectDeviceInfo() == null) {
            cancelSelectMarker();
        } else {
            Marker selectMarker = getMarkerToMarkerMap(getMainActivity().getSelectDeviceInfo().getDevice_address());
            if (selectMarker != null) {
                selectSelectMarker(selectMarker);
            }
        }
    }

 /*
  * Cập nhật hiển thị marker
  * */
    private void refreshMarkerNumber() {
        /*Nếu có điểm đánh dấu bị xóa trước đó, hãy dọn dẹp nó*/
        Set<Map.Entry<String, Marker>> entrySet = markerMap.entrySet();
        Iterator<Map.Entry<String, Marker>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Marker> entry = iterator.next();
            boolean isClear = false;
            // The activity's device list must be non-null here; unlike onPostExecute, this loop
            // does not check for null.
            for (int j = 0; j < getMainActivity().getDeviceInfoList().size(); j++) {
                if (entry.getKey().equals(getMainActivity().getDeviceInfoList().get(j).getDevice_address())) {
                    isClear = true;
                }
            }
            if (!isClear) {
                entry.getValue().remove();
                iterator.remove();
            }
        }
        /*Tạo và thêm một điểm đánh dấu mới*/
        List<BleDeviceInfo> newMarkerList = new ArrayList<>();
        for (int i = 0; i < getMainActivity().getDeviceInfoList().size(); i++) {
            if (!markerMap.containsKey(getMainActivity().getDeviceInfoList().get(i).getDevice_address())) {
                newMarkerList.add(getMainActivity().getDeviceInfoList().get(i));
            }
        }
        if (newMarkerList.size() != 0) {
            for (BleDeviceInfo info : newMarkerList) {
                addCustomMarker(info);
            }
        }
    }

    /*
  * Sự kiện nhấp vào dấu hiệu
  * */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //Lấy Mac thiết bị
        String address = (String) marker.getTag();
        if (TextUtils.isEmpty(address)) {
            return true;
        }
        // The selection is applied locally before the activity is told, so the activity already
        // sees the new selected device.
        confirmSelection(address);
        getMainActivity().refreshActivityView(address, 5);
        return true;
    }

  /*
  * Hãy chọn marker cụ thể
  * */
    private void confirmSelection(String address) {
        // An unknown address is ignored. For a listed device the selection is recorded even if its
        // marker is not on the map yet.
        int index = getMainActivity().getDeviceInfoListToAddress(address);
        if (index == -1) {
            return;
        }
        getMainActivity().setSelectDeviceInfo(getMainActivity().getDeviceInfoList().get(index));
        Marker selectMarker = getMarkerToMarkerMap(address);
        if (selectMarker != null) {
            selectSelectMarker(selectMarker);
        }
    }

  /*
   * Nhận Marker
   * */
    private Marker getMarkerToMarkerMap(String address) {
        // Linear scan by key; returns null when the address has no marker.
        Set<Map.Entry<String, Marker>> entrySet = markerMap.entrySet();
        Iterator<Map.Entry<String, Marker>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Marker> entry = iterator.next();
            if (entry.getKey().equals(address)) {
                return entry.getValue();
            }
        }
        return null;
    }

 /*
  * Tạo Marker cho một địa điểm cụ thể
  * */
    private void addCustomMarker(final BleDeviceInfo bleDeviceInfo) {
        // The options object is captured by the icon callback below. Its position comes from the
        // device's LocationInfo at call time, which must be non-null.
        final MarkerOptions markerOptions = new MarkerOptions();
        /*Không cho phép kéo*/
        markerOptions.draggable(false);

        /*Thêm vị trí của Marker*/
        markerOptions.position(new LatLng(bleDeviceInfo.getLocationInfo().getLatitude(), bleDeviceInfo.getLocationInfo().getLongitude()));

        /*Thêm biểu tượng Marker*/
        GoogleMapMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg, bleDeviceInfo.getMapBgToStatus(),
                ImageUtil.getImages(bleDeviceInfo.getCustomize_icon()), new GoogleMapMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor markerIcon) {
                        markerOptions.icon(markerIcon);
                        // This runs only when the icon has loaded, so the marker appears in
                        // markerMap later than this call returns; a second add for the same
                        // address before then, or a view destroyed meanwhile, adds nothing.
                        if (googleMap == null || markerMap.containsKey(bleDeviceInfo.getDevice_address())) {
                            return;
                        }
                        Marker marker = googleMap.addMarker(markerOptions);
                        // The tag lets onMarkerClick map a tapped marker back to its device.
                        marker.setTag(bleDeviceInfo.getDevice_address());
                        markerMap.put(bleDeviceInfo.getDevice_address(), marker);
                    }
                });
    }

 /*
  * Chọn Marker
  * */
    private void selectSelectMarker(final Marker marker) {
        // The device stored through setLaseDeviceInfo at the end of this method is the previous
        // selection. If it differs from the current one, its marker goes back to the plain
        // background. Selecting the same device again skips that step.
        final BleDeviceInfo laseDeviceInfo = getMainActivity().getLaseDeviceInfo();
        // The activity's selected device must be set before this is called; confirmSelection and
        // refreshSelectMarker both ensure that.
        if (laseDeviceInfo != null && !getMainActivity().getSelectDeviceInfo().getDevice_address().equals(laseDeviceInfo.getDevice_address())) {
            //Cập nhật điểm đánh dấu tương ứng thiết bị trước đó
            //Cài hình nền Marker và biểu tượng có thể tùy chỉnh
            GoogleMapMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg, laseDeviceInfo.getMapBgToStatus(),
                    ImageUtil.getImages(laseDeviceInfo.getCustomize_icon()), new GoogleMapMarkerUtil.OnMarkerIconLoadListener() {
                        @Override
                        public void markerIconLoadingFinished(BitmapDescriptor markerIcon) {
                            //Lấy dấu đã chọn trước đó
                            Marker unselectMarker = getMarkerToMarkerMap(laseDeviceInfo.getDevice_address());
                            if (unselectMarker != null) {
                                unselectMarker.setIcon(markerIcon);
                            }

                        }
                    });
        }
        // The newly selected marker gets the selected layout and background once its icon has
        // loaded.
        GoogleMapMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_select_bg, getMainActivity().getSelectDeviceInfo().getSelectMapBgToStatus(),
                ImageUtil.getImages(getMainActivity().getSelectDeviceInfo().getCustomize_icon()), new GoogleMapMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor markerIcon) {
                        marker.setIcon(markerIcon);
                    }
                });
        /*Di chuyển máy ảnh xung quanh Marker đã chọn*/
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(marker.getPosition().latitude - BaseConfig.LATITUDE_OFFSET, marker.getPosition().longitude), BaseConfig.MAP_ZOOM, 0f, 0f));
        googleMap.animateCamera(cameraUpdate, 600, null);
        // Remembered as the previous selection so the next selection can restore this marker's
        // plain icon.
        getMainActivity().setLaseDeviceInfo(getMainActivity().getSelectDeviceInfo());
    }

  /*
   * Hủy chọn Marker
   * */
    private void cancelSelectMarker() {
        // The device is captured before the asynchronous load, so the callback restores this
        // device's marker even if the selection changes meanwhile.
        final BleDeviceInfo selectDeviceInfo = getMainActivity().getSelectDeviceInfo();
        if (selectDeviceInfo == null) {
            return;
        }
        GoogleMapMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg, selectDeviceInfo.getMapBgToStatus(),
                ImageUtil.getImages(selectDeviceInfo.getCustomize_icon()), new GoogleMapMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor markerIcon) {
                        //Lấy dấu đang được chọn
                        Marker selectMarker = getMarkerToMarkerMap(selectDeviceInfo.getDevice_address());
                        if (selectMarker != null) {
                            selectMarker.setIcon(markerIcon);
                        }
                        // The selection and the previous selection are cleared only after the icon
                        // loads, so until then the activity still reports this device as selected.
                        getMainActivity().setSelectDeviceInfo(null);
                        getMainActivity().setLaseDeviceInfo(null);
                    }
                });
    }
}
