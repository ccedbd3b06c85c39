/*
 * Shows a Tencent map inside a React Native screen. It places cabinet markers from JSON sent by
 * JavaScript, a single bike marker, the user's location, and a cycling route to a tapped cabinet.
 * It reports clicks, location fixes, camera stops, reverse-geocode results and the permission
 * outcome back to JavaScript as events. Location display starts only once coarse location
 * permission is held, either at construction or later when a local broadcast reports the grant.
 * SRLocationSource feeds fixes to the map, which calls onMyLocationChange; that records
 * currentLocation, which onMarkerClick uses as the route start.
 */
package com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.BicyclingParam;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.selbetra.roadbit.R;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own marker-click, my-location and camera listener, so the map callbacks below all
 * run on this view and share its fields.
 */
public class SRTencentMapView extends TextureMapView implements TencentMap.OnMarkerClickListener, TencentMap.OnMyLocationChangeListener, TencentMap.OnCameraChangeListener {

    private ThemedReactContext context;
    /**
     * Keyed by map marker id; lets onMarkerClick find the cabinet behind a tapped marker.
     */
    private HashMap<String, SRTencentMapCabinet> cabinetIdMap;
    private RCTEventEmitter eventEmitter;
    /**
     * The single route line on the map; removed before a new route is drawn and whenever markers
     * are reloaded.
     */
    private Polyline polyline;
    private TencentSearch tencentSearch;
    /**
     * Set from the JavaScript prop; when true, the first location fix recentres the camera.
     */
    private boolean moveCameraWhenFirstGetLocation;
    /**
     * Cleared only when the camera has actually been moved for a fix, so if the prop is turned on
     * after fixes have arrived, the next fix still recentres once.
     */
    private boolean isFirstLocation = true;
    /**
     * Latest fix from onMyLocationChange; stays null until the first fix, and while null no route
     * search is made.
     */
    private Location currentLocation;
    private LocalBroadcastManager localBroadcastManager;
    private SRTencentMapBroadcastReceiver receiver;
    /**
     * Keyed by cabinet id, the reverse of cabinetIdMap; updateBatteryBox uses it to find an
     * existing marker.
     */
    private HashMap<String, Marker> markerIdMap;
    /**
     * At most one bike marker exists, because setBikeLocation removes the previous one first.
     */
    private Marker bikeMarker;


    /**
     * Starts and resumes the map at once; onDestroy, called from the manager when the view is
     * dropped, is the matching teardown.
     */
    public SRTencentMapView(ThemedReactContext context) {
        super(context);
        this.context = context;
        this.onStart();
        this.onResume();
        UiSettings uiSettings = this.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleViewEnabled(false);
        uiSettings.setLogoPosition(1);
        this.getMap().setOnCameraChangeListener(this);
        this.getMap().setOnMarkerClickListener(this);
        eventEmitter = this.context.getJSModule(RCTEventEmitter.class);
        tencentSearch = new TencentSearch(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, location is not started here; the result is expected back as
            // a local broadcast with the action registered below, whose receiver calls
            // initLocation on a grant.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //申请权限ACCESS_COARSE_LOCATION
                ActivityCompat.requestPermissions(context.getCurrentActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,}, SRTencentUtils.REQUESTCODE_SRTencentUtils_ACCESS_COARSE_LOCATION);
            } else {
                this.initLocation();
            }
        } else {
            this.initLocation();
        }

        //注册本地广播
        IntentFilter filter = new IntentFilter();
        // Registered whether or not permission was already held, so a grant reported later still
        // reaches this view.
        filter.addAction(SRTencentUtils.BROADCAST_SRTencentUtils_ACCESS_COARSE_LOCATION_PERMISSIONSUCCESS);
        receiver = new SRTencentMapBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, filter);

    }

    /**
     * Drops the permission receiver, so the process-wide broadcast manager no longer holds this
     * view, then destroys the map.
     */
    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Swaps the map's built-in location source for SRLocationSource and styles the my-location dot
     * with a custom icon and a transparent accuracy circle. Runs only once permission is held:
     * from the constructor, or from the broadcast receiver after a grant.
     */
    private void initLocation() {

        getMap().setLocationSource(new SRLocationSource(this.context));
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_local));
        myLocationStyle.anchor(0.5f, 0.5769f);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.fillColor(Color.TRANSPARENT);
        myLocationStyle.myLocationType(1);
        getMap().setMyLocationStyle(myLocationStyle);
        getMap().setMyLocationEnabled(true);//设置true,进入时直接显示我的位置信息
        getMap().setOnMyLocationChangeListener(this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.i("srtest", "onMyLocationChange: latitude:" + location.getLatitude() + ", longitude:" + location.getLongitude());
        currentLocation = location;
        // The camera follows only the first fix, and only when the prop asks for it; later fixes
        // just update currentLocation and the event.
        if (isFirstLocation && moveCameraWhenFirstGetLocation) {
            isFirstLocation = false;
            LatLng latLng = SRTencentUtils.locationToLatLng(location);
            getMap().moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        // Every fix, first or not, is sent to JavaScript as onLocationChange with longitude and
        // latitude.
        WritableMap params = Arguments.createMap();//创建参数 Map
        params.putDouble("longitude", location.getLongitude());
        params.putDouble("latitude", location.getLatitude());
        emit(getId(), "onLocationChange", params);
    }

    /**
     * Adapts the Tencent location manager to the map's LocationSource: the map calls activate to
     * start updates and deactivate to stop them, and each good fix is copied into an android
     * Location and passed to the listener the map supplied.
     */
    class SRLocationSource implements LocationSource, TencentLocationListener {
        private TencentLocationManager locationManager;
        private OnLocationChangedListener mChangedListener;
        private TencentLocationRequest locationRequest;

        public SRLocationSource(Context context) {
            locationManager = TencentLocationManager.getInstance(context);
            locationRequest = TencentLocationRequest.create();
            // Asks for a fix every 10000 ms, that is every 10 seconds.
            locationRequest.setInterval(10000);
        }

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Fixes with an error, or arriving after deactivate has cleared the listener, are
            // dropped.
            if (error == TencentLocation.ERROR_OK && (null != mChangedListener)) {
                Location loc = new Location(tencentLocation.getProvider());
                //设置经纬度以及精度
                loc.setLatitude(tencentLocation.getLatitude());
                loc.setLongitude(tencentLocation.getLongitude());
                loc.setAccuracy(tencentLocation.getAccuracy());
                loc.setBearing(tencentLocation.getBearing());
                mChangedListener.onLocationChanged(loc);// 将新的定位结果通知给底图
            }
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mChangedListener = onLocationChangedListener;
            // The returned code is only logged; fixes then arrive in onLocationChanged on this
            // object.
            int err = locationManager.requestLocationUpdates(locationRequest, this);
            Log.i("srtest", "activate: err:" + err);
        }

        @Override
        public void deactivate() {
            locationManager.removeUpdates(this);
            mChangedListener = null;
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }

    }

    /**
     * Jumps with no padding to bounds built from a centre and span; SRTencentUtils shows how the
     * corners are derived.
     */
    public void setRegion(ReadableMap region) {
        this.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(SRTencentUtils.readableMapToLatLngBounds(region), 0));
    }

    /**
     * Every call replaces the bike marker of the previous call.
     */
    public void setBikeLocation(LatLng latLng) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.marker_bike);
        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(bitmap).zIndex(-1);
        if (bikeMarker != null) {
            bikeMarker.remove();
        }
        bikeMarker = getMap().addMarker(markerOption);

    }

    public void setMoveCameraWhenFirstGetLocation(boolean moveCameraWhenFirstGetLocation) {
        this.moveCameraWhenFirstGetLocation = moveCameraWhenFirstGetLocation;
    }

    /**
     * Asks the Tencent search service for a cycling route from src to dest and draws only the
     * first route returned. The reply arrives later through the listener, so several clicks can
     * have requests in flight at once.
     */
    private void searchRouteResult(LatLng src, LatLng dest) {
        BicyclingParam param = new BicyclingParam(src, dest);

        tencentSearch.getRoutePlan(param, new HttpResponseListener<BicyclingResultObject>() {

            public void onSuccess(int statusCode, BicyclingResultObject obj) {
                // Only status 0 counts as success; other codes, a null result or an empty route
                // list leave the map without a route.
                if (statusCode == 0) {
                    try {
                        BicyclingResultObject.Result result = obj.result;
                        if (result != null && result.routes.size() > 0) {
                            BicyclingResultObject.Route route = result.routes.get(0);
                            PolylineOptions options = new PolylineOptions();
                            options.addAll(route.polyline);
                            options.color(Color.parseColor("#66ccff")).width(18);
                            // An earlier click's route may have arrived since this click removed one.
                            if (SRTencentMapView.this.polyline != null) {
                                SRTencentMapView.this.polyline.remove();
                            }
                            SRTencentMapView.this.polyline = getMap().addPolyline(options);

                        }
                    } catch (Exception e) {
                        Log.i("srtesta", "searchRouteResult-Exception:" + e);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                Log.i("srtesta", "searchRouteResult-onFailure: i:" + statusCode + ", s:" + message);
            }
        });


    }

    /**
     * Expects args[0] as a map with optional latitude and longitude and args[1] as the duration in
     * milliseconds. A missing coordinate keeps the current target, and zoom, tilt and bearing are
     * always kept, so only the centre animates. Errors are logged and swallowed.
     */
    public void animateTo(@Nullable ReadableArray args) {
        try {
            if (args != null && args.size() > 0) {
                ReadableMap map = args.getMap(0);
                CameraPosition cameraPosition = this.getMap().getCameraPosition();
                int duration = args.getInt(1);
                LatLng latLng = cameraPosition.target;
                if (map.hasKey("latitude") && map.hasKey("longitude")) {
                    latLng = new LatLng(map.getDouble("latitude"), map.getDouble("longitude"));
                }
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
                this.getMap().animateCamera(cameraUpdate, duration, null);
            }
        } catch (Exception e) {
            Log.i("srtesta", "animateTo-exception: " + e);
        }
    }

    /**
     * Replaces all cabinet markers: old markers and any route are removed first, even when args is
     * empty. args[0] is a JSON array string parsed into cabinets, each getting a marker with its
     * battery count drawn into the icon. Synchronized because the manager runs each call on its
     * own new thread, so two reloads cannot interleave.
     */
    public synchronized void addMarkers(@Nullable ReadableArray args) {
        try {
            if (markerIdMap != null) {
                for (Marker marker : markerIdMap.values()) {
                    marker.remove();
                }
            }
            if (polyline != null) {
                polyline.remove();
            }
            if (args != null && args.size() > 0) {
                List<SRTencentMapCabinet> cabinets = JSONArray.parseArray(args.getString(0), SRTencentMapCabinet.class);
                // Fresh maps are built for each non-empty load, so ids from an earlier load no
                // longer resolve afterwards.
                cabinetIdMap = new HashMap<>();
                markerIdMap = new HashMap<>();
                for (SRTencentMapCabinet cabinet : cabinets) {

                    LatLng latLng = new LatLng(cabinet.getLatitude(), cabinet.getLongitude());
                    BitmapDescriptor bitmap = getCabinetIcon(cabinet.getBatteryNum());

                    MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(bitmap).anchor(0.44f, 1.0f).zIndex(-1);
                    Marker marker = getMap().addMarker(markerOption);
                    // Both directions are stored: marker id to cabinet for clicks, cabinet id to
                    // marker for later updates.
                    cabinetIdMap.put(marker.getId(), cabinet);
                    markerIdMap.put(cabinet.getId(), marker);

                }
            }
        } catch (Exception e) {
            Log.i("srtesta", "addMarkers-exception: " + e);
        }

    }

    /**
     * Only cabinet markers are handled; returning false for any other marker, such as the bike
     * marker, leaves it to the map's default click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (cabinetIdMap != null && cabinetIdMap.containsKey(marker.getId())) {
            if (polyline != null) {
                polyline.remove();
            }
            // Before the first location fix there is no start, so no route is searched.
            if (currentLocation != null) {
                searchRouteResult(SRTencentUtils.locationToLatLng(currentLocation), marker.getPosition());
            }
            // The id sent is the cabinet's own id, not the map marker's id.
            WritableMap params = Arguments.createMap();//创建参数 Map
            params.putString("id", cabinetIdMap.get(marker.getId()).getId());
            emit(getId(), "onMarkerClick", params);
            return true;
        }
        return false;
    }

    /**
     * args[0] is one cabinet as a JSON string. A known cabinet keeps its marker and position and
     * only gets a new icon; an unknown one gets a fresh marker with default anchor and z-index.
     * Either way it is then recorded in both maps like those from addMarkers.
     */
    public void updateBatteryBox(@Nullable ReadableArray args) {
        try {
            if (args != null && args.size() > 0) {
                SRTencentMapCabinet cabinet = JSONObject.parseObject(args.getString(0), SRTencentMapCabinet.class);
                Marker marker = markerIdMap.get(cabinet.getId());

                LatLng latLng = new LatLng(cabinet.getLatitude(), cabinet.getLongitude());
                BitmapDescriptor bitmap = getCabinetIcon(cabinet.getBatteryNum());

                if (marker == null) {
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmap);
                    marker = getMap().addMarker(markerOption);
                } else {
                    marker.setIcon(bitmap);

                }
                cabinetIdMap.put(marker.getId(), cabinet);
                markerIdMap.put(cabinet.getId(), marker);

            }
        } catch (Exception e) {
            Log.i("srtesta", "updateBatteryBox-exception: " + e);
        }
    }

    /**
     * args[0] is a JSON string parsed into a LatLng and then reverse-geocoded. Once the request is
     * sent, the answer comes back as onRegeocodeSearched carrying the same latlonJson, with flag 1
     * plus adCode on success, or flag 0 when the request fails or the reply lacks the expected
     * fields.
     */
    public void searchAddress(@Nullable ReadableArray args) {
        try {
            if (args != null && args.size() > 0) {
                String latlonJson = args.getString(0);
                LatLng latLng = JSONObject.parseObject(latlonJson, LatLng.class);
                Log.i("srtesta", "searchAddress: latlng"+latLng);
                Geo2AddressParam param = new Geo2AddressParam(latLng);
                tencentSearch.geo2address(param, new com.tencent.map.tools.net.http.HttpResponseListener<Geo2AddressResultObject>() { //回调

                    public void onSuccess(int statusCode, Geo2AddressResultObject obj) { //成功

                        try {
                            // A null result or ad_info throws here and is reported as flag 0 by
                            // the catch below.
                            Geo2AddressResultObject.ReverseAddressResult result = obj.result;
                            AdInfo info = result.ad_info;
                            Log.i("srtesta", "geo2address: adress" + result.address);
                            Log.i("srtesta", "geo2address: adCode" + info.adcode);
                            Log.i("srtesta", "geo2address: name" + info.name);
                            WritableMap params = Arguments.createMap();
                            params.putString("flag", "1");
                            params.putString("latlonJson", latlonJson);
                            params.putString("adCode", info.adcode);
                            emit(getId(), "onRegeocodeSearched", params);
                        } catch (Exception e) {
                            Log.i("srtesta", "geo2address-Exception:" + e);
                            WritableMap params = Arguments.createMap();
                            params.putString("flag", "0");
                            params.putString("latlonJson", latlonJson);
                            emit(getId(), "onRegeocodeSearched", params);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable throwable) {
                        Log.i("srtesta", "geo2address-onFailure: i:" + statusCode + ", s:" + message);
                        WritableMap params = Arguments.createMap();
                        params.putString("flag", "0");
                        params.putString("latlonJson", latlonJson);
                        emit(getId(), "onRegeocodeSearched", params);
                    }
                });

            }
        } catch (Exception e) {
            Log.i("srtesta", "searchAddress-exception: " + e);
        }
    }

    /**
     * Builds a marker icon by inflating the battery layout, writing the count into its text view
     * with the bundled font, and rendering the view into a bitmap. Each call inflates a new view
     * and loads the font from assets again.
     */
    private BitmapDescriptor getCabinetIcon(String batteryNum) {

        View view = LayoutInflater.from(context).inflate(R.layout.map_marker_battery_layout, null);
        TextView tvNum = view.findViewById(R.id.tv_num);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AlibabaPuHuiTi-Regular.ttf");
        tvNum.setText(batteryNum);
        tvNum.setTypeface(typeface);
        return BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("srtest", "onCameraChange: cameraPosition: " + cameraPosition);
    }

    /**
     * Reports the camera centre to JavaScript once movement stops; onCameraChange above only logs.
     */
    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        Log.d("srtest", "onCameraChangeFinished: cameraPosition: " + cameraPosition);

        WritableMap params = Arguments.createMap();//创建参数 Map
        params.putDouble("longitude", cameraPosition.target.getLongitude());
        params.putDouble("latitude", cameraPosition.target.getLatitude());
        emit(getId(), "onCameraChangeFinished", params);
    }


    /**
     * Sends an event to JavaScript for the given view id; each name used here must appear among
     * those exported by SRTencentMapViewManager to reach a JavaScript handler.
     */
    private void emit(int id, String eventName, WritableMap params) {

        eventEmitter.receiveEvent(id, eventName, params);
    }

    /**
     * Receives the permission outcome as a grantResults int array and checks only the first entry.
     * getId here resolves to the enclosing view's id, since BroadcastReceiver has no such method.
     */
    public class SRTencentMapBroadcastReceiver extends BroadcastReceiver {

        // 复写onReceive方法。onReceive方法用来处理接收到的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            int[] grantResults = intent.getIntArrayExtra("grantResults");
            if (grantResults.length > 0) {
                // 判断是否具有权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, location display starts now and JavaScript gets
                    // onLocationPermissionBack with flag 1; a denial sends flag 0 and leaves
                    // location off.
                    SRTencentMapView.this.initLocation();
                    WritableMap params = Arguments.createMap();//创建参数 Map
                    params.putString("flag", "1");
                    emit(getId(), "onLocationPermissionBack", params);
                } else {
                    WritableMap params = Arguments.createMap();//创建参数 Map
                    params.putString("flag", "0");
                    emit(getId(), "onLocationPermissionBack", params);
                }
            }
        }
    }

}
