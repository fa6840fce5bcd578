package libsscratch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bigkoo.svprogresshud.SVProgressHUD;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibsScratchTest {
    @Test
    public void all() throws Exception {
        final List<BDLocation> got = new ArrayList<>();
        LocationClient lc = new LocationClient(RuntimeEnvironment.getApplication());
        lc.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation l) { got.add(l); }
        });
        lc.start();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("Beijing", got.get(0).getCity());
        lc.stop();

        final String[] content = new String[1];
        PushAgent pa = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        final String[] tok = new String[1];
        pa.enable(t -> tok[0] = t);
        pa.setMessageHandler(new UmengMessageHandler() {
            @Override public void dealWithCustomMessage(android.content.Context c, com.umeng.message.a.a m) { content[0] = m.custom; }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tok[0]);
        assertTrue(pa.deliver(new com.umeng.message.a.a(new JSONObject("{\"msg_id\":\"1\",\"display_type\":\"custom\",\"body\":{\"custom\":\"hi\"}}"))));
        assertEquals("hi", content[0]);

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Intent i = new Intent();
        Bundle b = new Bundle();
        SendAuth.Resp r = new SendAuth.Resp(); r.errCode = 0; r.code = "C1"; r.toBundle(b); i.putExtras(b);
        final BaseResp[] rr = new BaseResp[1];
        assertTrue(WXAPIFactory.createWXAPI(act, "wx", false).handleIntent(i, new IWXAPIEventHandler() {
            public void onReq(BaseReq q) {}
            public void onResp(BaseResp p) { rr[0] = p; }
        }));
        assertEquals("C1", ((SendAuth.Resp) rr[0]).code);

        MapView mv = new MapView(act);
        Marker mk = (Marker) mv.getMap().addOverlay(new MarkerOptions().position(new LatLng(1, 2)).icon(BitmapDescriptorFactory.fromResource(1)));
        assertEquals(1, mv.getMap().getOverlays().size());
        mk.remove();
        assertEquals(0, mv.getMap().getOverlays().size());

        JCVideoPlayerStandard p = new JCVideoPlayerStandard(act);
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(p);
        String path = "/tmp/x.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        p.a(path, 0, "title");
        p.A();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, p.currentState);
        assertEquals(View.INVISIBLE, p.aj.getVisibility());
        p.fullscreenButton.performClick();
        assertTrue(JCVideoPlayer.p());
        JCVideoPlayer.v();
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, p.currentState);

        XRecyclerView x = new XRecyclerView(act);
        x.setLayoutManager(new GridLayoutManager(act, 2));
        x.addHeaderView(new TextView(act));
        x.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup g, int t) { return new RecyclerView.ViewHolder(new TextView(act)) {}; }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {}
            public int getItemCount() { return 3; }
        });
        assertEquals(6, x.getAdapter().getItemCount());
        SVProgressHUD hud = new SVProgressHUD(act);
        hud.showWithProgress("x", SVProgressHUD.SVProgressHUDMaskType.Black);
        assertTrue(hud.isShowing());
        hud.dismiss();
    }
}
