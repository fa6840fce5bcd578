/*
 * Loads NMEA sentences from a local file, a plain HTTP connection or an OkHttp download, turns
 * each position event into a GpsPoint plus a Baidu-coordinate LatLng, and draws them on a Baidu
 * map. Every loader detaches the previous PositionProvider and clears fixes, points and the map
 * before starting a new SentenceReader whose events arrive in providerUpdate. providerUpdate hands
 * each fix to the main thread and drops events from any provider other than the current one, so
 * the two lists hold only the latest load. Callers then use drawTrack for the whole route and
 * drawProgressIndex for the part already played. fixes and points grow together, so index i in one
 * matches index i in the other.
 */
package com.dramedor.auto.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.GpsLogger;
import com.dramedor.auto.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.provider.PositionProvider;
import net.sf.marineapi.provider.event.PositionEvent;
import net.sf.marineapi.provider.event.PositionListener;

import okhttp3.Call;

public class TrackMapController implements PositionListener {
    /**
     * Takes the map from the given view, sets the normal map type and the my-location layer, and
     * loads the start and end icons once so that every marker built later reuses them.
     */
    public TrackMapController(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        if (baiduMap != null) {
            baiduMap.clear();
        }
        baiduMap = this.mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        //图标
        startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
    }




    /**
     * Raw fixes in arrival order, kept the same length as points because providerUpdate adds to
     * both or to neither.
     */
    ArrayList<GpsPoint> fixes = new ArrayList<GpsPoint>();
    public static final int MAX_VISIBLE_COUNT = 5;
    /**
     * Baidu-converted coordinates; public because the activity passes this list to drawTrack and
     * scales playback progress against its size.
     */
    public List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Only events whose source is this provider are stored; each load replaces it, which makes
     * events still queued from an earlier load stale.
     */
    PositionProvider positionProvider;

    /**
     * Bound to the main looper, so fixes are added to the lists on the UI thread whatever thread
     * the reader delivers them on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Context context;
    //地图和地图管理器
    private MapView mapView;
    private BaiduMap baiduMap;


    //覆盖层参数
    OverlayOptions trackOptions;
    OverlayOptions startMarkerOptions;
    OverlayOptions endMarkerOptions;
    OverlayOptions progressMarkerOptions;
    MapStatusUpdate boundsUpdate;
    OverlayOptions circleOptions;
    OverlayOptions pathOptions;

    //定位标记
    private Marker positionMarker;
    private Marker startMarker;
    private Marker endMarker;
    private Marker progressMarker;

    //覆盖层图标
    BitmapDescriptor startIcon;
    BitmapDescriptor endIcon;


    /**
     * 重新调整中点
     */
    public void focusTrackMidpoint(List<LatLng> re) {
        // The heading of the first fix chooses the map rotation; 180 is used when there are no
        // fixes.
        Double gps_rotate = 180.00;
        if (getFixes() != null && getFixes().size() > 0) {
            gps_rotate = getFixes().get(0).getCourse();
        }

        // Takes the middle element, e.g. index 3 of a 7-point list; re must not be empty.
        LatLng midPT = new LatLng(re.get(re.size() / 2).latitude, re.get(re.size() / 2).longitude);

        MapStatusUpdate u = null;
        // Rotation buckets: 270 or more gives 270, 180 to below 270 gives 180, 90 to below 180
        // gives 90, anything under 90 also gives 180. A course of 100 rotates 90, a course of 45
        // rotates 180; zoom is always 18.
        if (gps_rotate >= 270.00) {
            u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(midPT).zoom(18f).rotate(270).build());
        } else if (gps_rotate >= 180.00 && gps_rotate < 270.00) {
            u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(midPT).zoom(18f).rotate(180).build());
        } else if (gps_rotate >= 90.00 && gps_rotate < 180.00) {
            u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(midPT).zoom(18f).rotate(90).build());
        } else {
            u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(midPT).zoom(18f).rotate(180).build());
        }
        if (u != null) {
            baiduMap.animateMapStatus(u);
        }

    }


    /**
     * 清理覆盖层
     */
    public void clearOverlays() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
    }

    /**
     * Draws the played part of the route as a red polyline from points[0] through
     * points[progress]; indexes at or past the end are ignored.
     */
    public void drawProgressIndex(int progress) {
        if (progress >= points.size()) {
            return;
        }

        LatLng currentLatLng = points.get(progress);
        progressMarkerOptions = new MarkerOptions().position(currentLatLng).icon(endIcon).zIndex(9).draggable(true);

        List<LatLng> subPTS = new ArrayList<>();
        subPTS.clear();
        // For progress 0 or 1 the sub-path stays empty; progress 2 copies three points, which is
        // the smallest path that gets drawn.
        if (progress > 1) {
            for (int m = 0; m <= progress; m++) {
                subPTS.add(points.get(m));
            }
        }
        if (progressMarker != null) {
            progressMarker.remove();
        }
        circleOptions = new CircleOptions().center(currentLatLng)
                .radius(2)
                .fillColor(0xAAFFFF00)
                .stroke(new Stroke(5, 0xAA00FF00));

        if (subPTS.size() > 2) {
            //声明polylineOption对象
            pathOptions = new PolylineOptions().width(10).color(Color.RED).points(subPTS);
        }

        //绘制覆盖层
        if (pathOptions != null && subPTS.size() > 2) {
            baiduMap.addOverlay(pathOptions);
        }
    }

    /**
     * Clears the map, centres on the given point at zoom 18 with rotation 180 and places the start
     * marker; the coordinates are used as given, without convertToBaidu.
     */
    public void showLocation(double lat, double lng) {
        baiduMap.clear();
        LatLng mlatLng = new LatLng(lat, lng);
        startMarkerOptions = new MarkerOptions().position(mlatLng).icon(startIcon).zIndex(9).draggable(true);
        //定位显示缩放级别18
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mlatLng).zoom(18f).rotate(180).build());
        if (u != null) {
            baiduMap.animateMapStatus(u);
        }
        if (startMarkerOptions != null) {
            startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
        }
    }

    private static final int MAX_ZOOM_PADDING = 80;
    private static final double COORD_EPSILON = 0.0001;

    /**
     * Converts a raw GPS (WGS-84) coordinate into Baidu's coordinate system with a fresh SDK
     * converter on each call.
     */
    public LatLng convertToBaidu(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }


    public void drawTrack(List<LatLng> re) {
        // Clearing comes first, so a null, empty or single-point list leaves a blank map.
        baiduMap.clear();
        if (re == null) {
            return;
        }
        if (re.size() == 0) {
            return;
        }
        if (re.size() > 1) {
            // Writes the collected fixes through GpsLogger before anything is drawn.
            GpsLogger.getInstance().writeGpsPoints(context, fixes);
            LatLng pFirstPt = re.get(0);
            LatLng pLastPT = re.get(re.size() - 1);
            // The bounds include only the first and last points, so a detour in the middle can lie
            // outside the view.
            LatLngBounds lbounds = new LatLngBounds.Builder().include(pFirstPt).include(pLastPT).build();
            boundsUpdate = MapStatusUpdateFactory.newLatLngBounds(lbounds);

            // Starts the animation toward the middle of points using the first fix's heading; the
            // bounds update below is applied after it.
            focusTrackMidpoint(points);



            startMarkerOptions = new MarkerOptions().position(re.get(0)).icon(startIcon).zIndex(9).draggable(true);
            endMarkerOptions = new MarkerOptions().position(re.get(0)).icon(endIcon).zIndex(9).draggable(true);
            // A dark grey polyline, width 8, through every point of re.
            trackOptions = new PolylineOptions().width(8).color(Color.parseColor("#ff42454D")).points(re);



            if (boundsUpdate != null) {
                baiduMap.setMapStatus(boundsUpdate);
            }
            if (startMarkerOptions != null) {
                startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
            }
            if (trackOptions != null) {
                baiduMap.addOverlay(trackOptions);
            }
        }

    }

    public void loadNmeaFromUrl(final String url) {
        LogUtils.logVerbose(url + "----------readNmeaFileHttp");
        // Detaching the old provider before clearing the lists keeps its late events from
        // refilling them.
        if (positionProvider != null) {
            positionProvider.removeListener(this);
            positionProvider = null;
        }
        fixes.clear();
        points.clear();
        baiduMap.clear();

        // Network reads must stay off the main thread. Fixes then arrive on that thread and are
        // handed to the main thread before they go into the lists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    in = urlConnection.getInputStream();
                    SentenceReader reader = new SentenceReader(in);
                    // The field is set on the background thread; providerUpdate compares each
                    // event's source with it on the main thread.
                    TrackMapController.this.positionProvider = new PositionProvider(reader);
                    positionProvider.addListener(TrackMapController.this);
                    reader.start();
                } catch (MalformedURLException e) {
                    // Failures are only printed, so the lists and the map stay empty.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    public void loadNmeaViaOkHttp(String url) {
        if (positionProvider != null) {
            positionProvider.removeListener(this);
            positionProvider = null;
        }
        fixes.clear();
        points.clear();
        baiduMap.clear();
        // The flag stays true until onAfter, which runs after either success or error.
        DvrApp.isDownloadActive = true;
        // Cancels any earlier request tagged "gps_file", so only the latest download can start a
        // provider.
        OkHttpUtils.getInstance().cancelTag("gps_file");
        String gpsFileName = FileUtils.getFileName(url);
        LogUtils.logVerbose("this is ----readNmeaFileOkHttp--" + url);
        OkHttpUtils.get().url(url)
                .tag("gps_file")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                        // The whole body is held in memory and turned into bytes with the platform
                        // default charset before the reader parses it.
                        InputStream in = new ByteArrayInputStream(response.getBytes());
                        SentenceReader reader = new SentenceReader(in);
                        TrackMapController.this.positionProvider = new PositionProvider(reader);
                        positionProvider.addListener(TrackMapController.this);
                        reader.start();

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.isDownloadActive = false;
                    }
                });
    }

    /**
     * 读取本地nmea 文件
     */
    public void loadNmeaFile(String filepath) {
        // A missing file returns after the reset, leaving empty lists and a blank map.
        LogUtils.logVerbose(filepath + "-----readNmeaFile");
        if (positionProvider != null) {
            positionProvider.removeListener(this);
            positionProvider = null;
        }
        fixes.clear();
        points.clear();
        baiduMap.clear();

        File nmeaFile = new File(filepath);
        if (!nmeaFile.exists()) {
            return;
        }

        FileInputStream nmeaStream = null;
        try {
            nmeaStream = new FileInputStream(nmeaFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        SentenceReader reader = new SentenceReader(nmeaStream);
        positionProvider = new PositionProvider(reader);
        positionProvider.addListener(this);
        reader.start();

    }

    public ArrayList<GpsPoint> getFixes() {
        return fixes;
    }


    @Override
    public void providerUpdate(final PositionEvent positionEvent) {

        // Copies course, speed, altitude, latitude, longitude, date and time from the event on the
        // reader's thread before posting.
        final GpsPoint gpsPoint = new GpsPoint();
        gpsPoint.setCourse(positionEvent.getCourse());
        gpsPoint.setSpeed(positionEvent.getSpeed());
        gpsPoint.setAltitude(positionEvent.getPosition().getAltitude());
        gpsPoint.setLatitude(positionEvent.getPosition().getLatitude());
        gpsPoint.setLongitude(positionEvent.getPosition().getLongitude());
        gpsPoint.setDate(positionEvent.getDate());
        gpsPoint.setTime(positionEvent.getTime());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops events from a provider that a newer load has replaced.
                if (positionEvent.getSource() != positionProvider) {
                    return;
                }
        // Duplicates, as judged by GpsPoint equality, are skipped in both lists so their indexes
        // stay aligned.
        if (!fixes.contains(gpsPoint)) {
            fixes.add(gpsPoint);

            //将gps转换为百度坐标系
            LatLng latlng = new LatLng(positionEvent.getPosition().getLatitude(), positionEvent.getPosition().getLongitude());
            // Stored already converted, so points can go straight into overlays.
            points.add(convertToBaidu(latlng));
        }
            }
        });


    }
}
