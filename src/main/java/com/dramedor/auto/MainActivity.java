/*
 * Runs the app's main screen: a bottom bar of four icon and text pairs switches between four
 * fragments by hiding all of them and showing one. On creation it also uploads stored
 * article-click records, registers for EventBus events, creates storage folders once storage
 * permission is granted, and either refreshes a stored login or falls back to an anonymous login.
 * It also sets up push messages with an optional night-time filter. A share button opens a
 * full-screen popup whose entries start media selection or a traffic activity. A tab's fragment,
 * tag, icon and text all sit at the same index in their lists, so those lists must keep the same
 * order.
 */
package com.dramedor.auto;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.QueryImp;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.ArticleClicksDao;
import com.dramedor.auto.event.BooleanHolder;
import com.dramedor.auto.event.CounterHolder;
import com.dramedor.auto.event.TextPairHolder;
import com.dramedor.auto.misc.PushNotifier;
import com.dramedor.auto.model.ArticleClicks;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.activity.MediaSelectActivity;
import com.dramedor.auto.ui.activity.ShareArticleActivity;
import com.dramedor.auto.ui.activity.TrafficCarManagerActivity;
import com.dramedor.auto.ui.fragment.AlbumFragment;
import com.dramedor.auto.ui.fragment.BaseChosenFragment;
import com.dramedor.auto.ui.fragment.DeviceFragment;
import com.dramedor.auto.ui.fragment.MeFragment;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.GradientIconView;
import com.dramedor.auto.ui.widget.GradientTextView;
import com.dramedor.auto.ui.widget.JCVideoPlayer;
import com.dramedor.auto.utils.ActivityStack;
import com.dramedor.auto.utils.AppInitializer;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.GpsLogger;
import com.dramedor.auto.utils.LocationHelper;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.ShareListener;
import com.dramedor.auto.utils.SlideAnimations;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dramedor.auto.constant.AppConstants;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.api.provide.IUserProvide;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;
import com.tencent.tauth.Tencent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;

import fm.jiecao.jcvideoplayer_lib.f;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,//
        OnFragmentInteractionListener {

  /**
   * Request code for the storage and location permission group. It differs from
   * phoneStatePermissionCode (8), so onRequestPermissionsResult can pick out the phone-state
   * result in its switch.
   */
  private final int requestCode = 100;

  private List<Fragment> fragments = new ArrayList<>();
  /**
   * Index-matched with fragments: tag i names fragment i. The tags are used to find fragments the
   * FragmentManager restored after recreation, so the same tab is never added twice.
   */
  private String[] fragmentTags = new String[]{
          "chosen", "device", "album", "me"
  };
  /**
   * Filled by initViews in tab order 0 to 3. onClick and onNewIntent index it by tab position, as
   * they do textViews.
   */
  private List<GradientIconView> iconViews = new ArrayList<>();
  private List<GradientTextView> textViews = new ArrayList<>();
  /**
   * Set from the "isReconnect" extra in onNewIntent. It keeps its value until the next new intent,
   * and selectTab reads it each time tab 1 is shown.
   */
  private boolean reconnecting = false;
  private View shareAddItem;
  private GradientIconView chatIcon, friendIcon, discoverIcon, meIcon;
  private GradientTextView chatsText, contactsText, discoverText, aboutMeText;
  private View dvrItem, discoverItem, shareAddButton, albumItem, meItem;
  /**
   * Each of these four holds either the fragment found by tag in the FragmentManager or a new
   * instance made in initFragments.
   */
  private BaseChosenFragment chosenFragment;
  private DeviceFragment deviceFragment;
  private AlbumFragment albumFragment;
  private MeFragment meFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers this activity with the shared stack; onDestroy removes it again.
    ActivityStack.getInstance().addActivity(this);
    // Hides the support action bar with the hide animation turned off, so it is gone at once
    // before the layout is set.
    ActionBar bar = f.c(this).getSupportActionBar();
    if (bar != null) {
      bar.setShowHideAnimationEnabled(false);
      bar.hide();
    }
    setContentView(R.layout.activity_main);

    // Registering with EventBus here is matched by the unregister in onDestroy, which releases the
    // subscription when the activity goes away.
    uploadClicksArticles();
    EventBus.getDefault().register(this);
    GpsLogger.getInstance().uploadAllLogs(this);
    initViews();
    initAppServices();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityStack.getInstance().removeActivity(this);
    // Without this unregister, EventBus would keep a reference to the destroyed activity and keep
    // delivering events to it.
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  /**
   * Sends every stored click record in one request. The stored records are deleted on success and
   * on failure, but kept on a network error, so they are sent again the next time the activity is
   * created.
   */
  private void uploadClicksArticles() {

    final ArticleClicksDao dao = ArticleClicksDao.getInstance();
    List<ArticleClicks> list = dao.getAll(this);
    // With no stored records, no request is made.
    if (list.size() > 0) {
      ArticleImpl.getInstance().uploadClicksArticle(this, list, new HttpCallback() {
        @Override
        public void onBefore() {

        }

        @Override
        public void onAfter() {

        }

        @Override
        public void onSuccess(Object object) {
          dao.deleteAll(MainActivity.this);
        }

        @Override
        public void onFailure(Object code, Object msg) {
          dao.deleteAll(MainActivity.this);
        }

        @Override
        public void onNetWorkError() {

        }
      });
    }
  }

  private void initViews() {

    chatIcon = (GradientIconView) findViewById(R.id.id_iconfont_chat);
    chatIcon.setOnClickListener(this);
    iconViews.add(chatIcon);
    // Tab 0 starts highlighted to match the selectTab(0) call in initFragments; the other icons
    // keep whatever alpha they start with.
    chatIcon.setIconAlpha(1.0f);
    friendIcon = (GradientIconView) findViewById(R.id.id_iconfont_friend);
    friendIcon.setOnClickListener(this);
    iconViews.add(friendIcon);
    discoverIcon = (GradientIconView) findViewById(R.id.id_iconfont_faxian);
    discoverIcon.setOnClickListener(this);
    iconViews.add(discoverIcon);
    meIcon = (GradientIconView) findViewById(R.id.id_iconfont_me);
    meIcon.setOnClickListener(this);
    iconViews.add(meIcon);
    chatsText = (GradientTextView) findViewById(R.id.id_chats_tv);
    chatsText.setOnClickListener(this);
    textViews.add(chatsText);
    // Highlights the first tab's label for the same reason as its icon above.
    chatsText.setTextViewAlpha(1.0f);
    contactsText = (GradientTextView) findViewById(R.id.id_contacts_tv);
    contactsText.setOnClickListener(this);
    textViews.add(contactsText);
    discoverText = (GradientTextView) findViewById(R.id.id_discover_tv);
    discoverText.setOnClickListener(this);
    textViews.add(discoverText);
    aboutMeText = (GradientTextView) findViewById(R.id.id_about_me_tv);
    aboutMeText.setOnClickListener(this);
    textViews.add(aboutMeText);
    // Each tab's container item gets the same click listener as its icon and text, so a tap
    // anywhere in a tab reaches onClick.
    discoverItem = findViewById(R.id.item_discover);
    discoverItem.setOnClickListener(this);
    dvrItem = findViewById(R.id.item_dvr);
    dvrItem.setOnClickListener(this);
    albumItem = findViewById(R.id.item_album);
    albumItem.setOnClickListener(this);
    meItem = findViewById(R.id.item_me);
    meItem.setOnClickListener(this);
    shareAddItem = findViewById(R.id.item_share_add);
    shareAddItem.setOnClickListener(this);
    shareAddButton = findViewById(R.id.ib_share_add);
    shareAddButton.setOnClickListener(this);


    // After the activity is recreated, the FragmentManager has already restored the tagged
    // fragments. Looking them up first lets initFragments reuse them instead of creating second
    // copies.
    FragmentManager fm = getSupportFragmentManager();
    chosenFragment = (BaseChosenFragment) fm.findFragmentByTag(fragmentTags[0]);
    deviceFragment = (DeviceFragment) fm.findFragmentByTag(fragmentTags[1]);
    albumFragment = (AlbumFragment) fm.findFragmentByTag(fragmentTags[2]);
    meFragment = (MeFragment) fm.findFragmentByTag(fragmentTags[3]);
    initFragments();
    new AppInitializer(this).init(false);
  }

  private void initFragments() {

    // Clearing first keeps the list at exactly four entries even if this method runs again.
    fragments.clear();
    if (chosenFragment == null)
      chosenFragment = BaseChosenFragment.newInstance("", "");

    fragments.add(chosenFragment);

    if (deviceFragment == null)
      deviceFragment = DeviceFragment.newInstance("", "");

    fragments.add(deviceFragment);

    if (albumFragment == null)
      albumFragment = AlbumFragment.newInstance("", "");

    fragments.add(albumFragment);

    if (meFragment == null)
      meFragment = MeFragment.newInstance("", "");

    fragments.add(meFragment);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    for (int i = 0; i < fragments.size(); i++) {
      Fragment fragment = fragments.get(i);
      String tag = fragmentTags[i];
      // Only fragments not yet attached under their tag are added, so a restored fragment is not
      // added a second time.
      if (fragmentManager.findFragmentByTag(tag) == null) {
        transaction.add(R.id.id_tab_content, fragment, tag);
      }
    }
    // commitAllowingStateLoss commits even after the instance state has been saved. The cost is
    // that the change can be lost if that saved state is later restored.
    transaction.commitAllowingStateLoss();
    // Hides the three other fragments so that only tab 0 is visible at start.
    selectTab(0);
  }

  /**
   * Sets every icon and label to alpha 0; callers then set alpha 1 on the chosen index.
   */
  private void resetTabs() {
    resetIconAlpha();
    resetTextAlpha();
  }

  private void resetIconAlpha() {
    for (int i = 0; i < iconViews.size(); i++) {
      iconViews.get(i).setIconAlpha(0.0f);
    }
  }

  private void resetTextAlpha() {
    for (int i = 0; i < textViews.size(); i++) {
      textViews.get(i).setTextViewAlpha(0.0f);
    }
  }


  @Override
  public void onClick(View v) {

    // Each group maps a container, an icon and a text to one tab index. For example,
    // item_discover, id_iconfont_chat and id_chats_tv all select index 0, and item_album,
    // id_iconfont_faxian and id_discover_tv select index 2. The share entries open the popup and
    // leave the current highlight unchanged.
    switch (v.getId()) {
      case R.id.item_discover:
      case R.id.id_iconfont_chat:
      case R.id.id_chats_tv:
        resetTabs();
        iconViews.get(0).setIconAlpha(1.0f);
        textViews.get(0).setTextViewAlpha(1.0f);
        selectTab(0);
        break;
      case R.id.item_dvr:
      case R.id.id_iconfont_friend:
      case R.id.id_contacts_tv:
        resetTabs();
        iconViews.get(1).setIconAlpha(1.0f);
        textViews.get(1).setTextViewAlpha(1.0f);
        selectTab(1);
        break;
      case R.id.item_share_add:
      case R.id.ib_share_add:
        showSharePopup();
        break;
      case R.id.item_album:
      case R.id.id_iconfont_faxian:
      case R.id.id_discover_tv:
        resetTabs();
        iconViews.get(2).setIconAlpha(1.0f);
        textViews.get(2).setTextViewAlpha(1.0f);
        selectTab(2);
        break;
      case R.id.item_me:
      case R.id.id_iconfont_me:
      case R.id.id_about_me_tv:
        resetTabs();
        iconViews.get(3).setIconAlpha(1.0f);
        textViews.get(3).setTextViewAlpha(1.0f);
        selectTab(3);
        break;
    }
  }


  /**
   * Hides every fragment and shows the chosen one in a single transaction, so two tabs are never
   * visible at once. position must be between 0 and 3.
   */
  private void selectTab(int position) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    hideAllFragments(transaction);
    // The device fragment gets true only when tab 1 is shown while reconnecting is set; switching
    // to any other tab sets it back to false. initFragments makes sure deviceFragment is not null
    // here.
    if (position == 1 && reconnecting) {
      deviceFragment.setReconnecting(true);
    } else {
      deviceFragment.setReconnecting(false);
    }
    transaction.show(fragments.get(position));
    transaction.commitAllowingStateLoss();

    // Stops any video player on every tab switch, so playback does not continue behind a hidden
    // tab.
    JCVideoPlayer.releaseAllVideos();
  }

  private void hideAllFragments(FragmentTransaction transaction) {
    for (Fragment fragment : fragments) {
      transaction.hide(fragment);
    }
  }

  /**
   * Runs when this already running activity receives a new intent. It picks the tab from the
   * intent's extras.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    resetTabs();
    // Defaults to tab 0. A value outside 0 to 3 makes the list get calls throw
    // IndexOutOfBoundsException.
    int position = intent.getIntExtra("fragment_num", 0);
    // Assigned before selectTab so it takes effect for this switch. It also stays in effect for
    // later taps on tab 1.
    reconnecting = intent.getBooleanExtra("isReconnect", false);
    iconViews.get(position).setIconAlpha(1.0f);
    textViews.get(position).setTextViewAlpha(1.0f);
    selectTab(position);

    String from = intent.getStringExtra("from");
    // Calling equals on the class name means a missing "from" extra (null) simply fails the test.
    if (ShareArticleActivity.class.getSimpleName().equals(from)) {
      // These two events are posted only when the intent came back from ShareArticleActivity.
      EventBus.getDefault().post(new CounterHolder(1));
      EventBus.getDefault().post(new BooleanHolder(true));
    }
  }

  private void showSharePopup() {
    // Inflated with a null parent, so the popup's size comes from the PopupWindow constructor: it
    // fills the screen and is focusable.
    View contentView = getLayoutInflater().inflate(R.layout.popup_custome_view, null);
    final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, true);
    // Giving the popup a background is what lets touches outside it and the back key dismiss it on
    // older platform versions.
    popup.setBackgroundDrawable(new BitmapDrawable());
    popup.setFocusable(true);
    popup.setOutsideTouchable(true);


    // After 200 ms the status bar is made transparent, on Lollipop and later only; the dismiss
    // listener sets it back to colorPrimaryDark.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
      }
    }, 200);

    View btnClose = contentView.findViewById(R.id.btn_close);
    // Turns the close button from 0 to 45 degrees about its centre in 100 ms; fillAfter keeps it
    // at 45. When this ends, the share button gets the same turn, and restoreShareButton later
    // turns it back from 45 to 0.
    RotateAnimation ra = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    ra.setDuration(100);
    ra.setFillAfter(true);
    ra.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        RotateAnimation ra = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(100);
        ra.setFillAfter(true);
        shareAddItem.startAnimation(ra);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    btnClose.startAnimation(ra);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        popup.dismiss();
        // popup.dismiss also runs the dismiss listener, which calls restoreShareButton too, so the
        // reverse turn is started from both places.
        restoreShareButton();
      }
    });
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

          getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        restoreShareButton();
      }
    });

    RelativeLayout pop_root_layout = (RelativeLayout) contentView.findViewById(R.id.pop_root_view);
    // Any touch that reaches the root layout closes the popup and is consumed. The clickable
    // entries below receive their own clicks before this.
    pop_root_layout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        popup.dismiss();
        return true;
      }
    });

    RelativeLayout sharePhoto = (RelativeLayout) contentView.findViewById(R.id.rl_share_photo);
    sharePhoto.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
        restoreShareButton();

        // With no images in the share folder (null or an empty list), a toast is shown instead of
        // opening the picker. share_type is 2 for photos here and 1 for videos below.
        ArrayList<FileBrowser> fileBrowsers = LocalFileProvider.getInstance().listImages(AppConfig2.SHARE_PIC_DIR);
        if (fileBrowsers == null || fileBrowsers.isEmpty()) {
          ToastUtils.showToast(MainActivity.this, getString(R.string.ren_no_photo_to_share), Toast.LENGTH_SHORT);
        } else {
          Intent intent = new Intent(MainActivity.this, MediaSelectActivity.class);
          intent.putExtra("share_type", 2);
          startActivity(intent);
        }
      }
    });
    // Each entry is given its slide-up entrance in turn, in the order photo, video, report,
    // traffic.
    SlideAnimations.slideUp(contentView, sharePhoto);
    RelativeLayout shareVideo = (RelativeLayout) contentView.findViewById(R.id.rl_share_video);
    shareVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
        restoreShareButton();
        ArrayList<FileBrowser> fileBrowsers = LocalFileProvider.getInstance().listVideos(AppConfig2.SHARE_VIDEO_DIR);
        if (fileBrowsers == null || fileBrowsers.isEmpty()) {
          ToastUtils.showToast(MainActivity.this, getString(R.string.ren_no_video_to_share), Toast.LENGTH_SHORT);
        } else {
          Intent intent = new Intent(MainActivity.this, MediaSelectActivity.class);
          intent.putExtra("share_type", 1);
          startActivity(intent);
        }
      }
    });
    SlideAnimations.slideUp(contentView, shareVideo);
    RelativeLayout shareReport = (RelativeLayout) contentView.findViewById(R.id.rl_share_report);
    shareReport.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The report entry only closes the popup and turns the button back.
        popup.dismiss();
        restoreShareButton();

      }
    });
    SlideAnimations.slideUp(contentView, shareReport);
    RelativeLayout rl_traffic_query = (RelativeLayout) contentView.findViewById(R.id.rl_traffic_query);
    rl_traffic_query.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
        restoreShareButton();
        Intent intent = new Intent(MainActivity.this, TrafficCarManagerActivity.class);
        startActivity(intent);
      }
    });
    SlideAnimations.slideUp(contentView, rl_traffic_query);
    // Shown at the bottom, anchored to the share item. update() applies the settings made after
    // construction.
    popup.showAtLocation(shareAddItem, Gravity.BOTTOM, 0, 0);
    popup.update();
  }

  /**
   * Reverses the 45-degree turn from showSharePopup over the same 100 ms; fillAfter keeps the
   * button at 0.
   */
  private void restoreShareButton() {
    RotateAnimation ra = new RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    ra.setDuration(100);
    ra.setFillAfter(true);
    shareAddItem.startAnimation(ra);
  }

  private void initAppServices() {

    // Asks for storage and coarse location under requestCode. Per the notes on the callbacks, the
    // first callback runs on grant and the second on denial. The results arrive through the
    // forwarding call in onRequestPermissionsResult.
    com.unistrong.yang.zb_permission.c.a(this).a(requestCode)
            .a(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .a(new com.unistrong.yang.zb_permission.c.a() {
              /**
               * 授予SD权限回调
               */
              @Override
              public void a(int req) {
                Log.i("MainActivity", "permissionSuccess: " + "成功授予SD权限");
                // The thumbnail folder is deleted and then recreated, so every start with the
                // permission granted begins with an empty thumbnail cache.
                FileUtils.deleteRecursively(AppConstants.THUMBNAIL_DIR, true);
                FileUtils.makeDirs(AppConstants.APP_ROOT_DIR);
                FileUtils.makeDirs(AppConstants.THUMBNAIL_DIR);
                FileUtils.makeDirs(AppConfig2.CYCLE_DIR);
                FileUtils.makeDirs(AppConfig2.EVENT_DIR);
                FileUtils.makeDirs(AppConfig2.SHARE_PIC_DIR);
                FileUtils.makeDirs(AppConfig2.SHARE_VIDEO_DIR);
                FileUtils.makeDirs(AppConfig2.NMEA_DIR);
                FileUtils.deleteApkFile();
              }

              /**
               * 授予SD权限失败回调
               */
              @Override
              public void b(int req) {
                Log.i("MainActivity", "permissionSuccess: " + "失败授予SD权限");
              }
            });

    // A stored user with a non-empty token sets loginState to 1 and tries a token refresh.
    // Otherwise loginState becomes 2 and the phone-state permission path may lead to an anonymous
    // login.
    final CurrentLoginUser user = CurrentUserDao.getInstance().getCurrentUser(this);
    if (user != null && user.token != null && !"".equals(user.token)) {
      DvrApp.getInstance().loginState = 1;
      refreshLogin(user);
    } else {
      DvrApp.getInstance().loginState = 2;
      checkPhonePermission();
    }


    PushAgent mPushAgent = PushAgent.getInstance(this);
    mPushAgent.enable(new IUmengRegisterCallback() {
      @Override
      public void onRegistered(String deviceToken) {
        // The device token from push registration is kept in preferences under "umToken".
        PreferenceUtils.putValue(MainActivity.this, "umToken", deviceToken);
      }
    });
    PushAgent.getInstance(this).onAppStart();
    mPushAgent.setMessageHandler(new UmengMessageHandler() {

      /**
       * 自定义消息的回调方法
       */
      @Override
      public void dealWithCustomMessage(final Context context, final com.umeng.message.a.a msg) {
        // Posts to the main looper because the push callback may arrive on another thread. The
        // click tracking below runs even when the notification is then filtered out.
        new Handler(getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            //自定义消息的点击统计
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

            // 全天接收
            if ((Boolean) PreferenceUtils.getValue(MainActivity.this, "set_receive_all", true)) {

              // 白天接收 晚上22:00-8:00
              if ((Boolean) PreferenceUtils.getValue(MainActivity.this, "set_receive_at_day", true)) {
                // Reached only when "set_receive_all" is true. When it is false, no notification
                // is shown at all.
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // Filters out hours 22, 23 and 0 to 7. For example, hour 7 is filtered, while hour
                // 8 and hour 21 are shown.
                if (!((22 <= hour && hour <= 23) || (0 <= hour && hour < 8))) {
                  PushNotifier.getInstance(MainActivity.this).handleMessage(msg);
                }
              } else {
                // With the daytime-only setting off, a message is shown at any hour.
                PushNotifier.getInstance(MainActivity.this).handleMessage(msg);
              }
            }
          }
        });
      }
    });

    // 请求权限机构
    QueryImp.getInstance().requestSupportCarOrg(DvrApp.getInstance().getApplicationContext(), new HttpCallback() {

      // All results of this request are ignored here.
      @Override
      public void onSuccess(Object object) {
      }

      @Override
      public void onFailure(Object code, Object msg) {
      }

      @Override
      public void onBefore() {
      }

      @Override
      public void onAfter() {
      }

      @Override
      public void onNetWorkError() {

      }
    });
  }

  /**
   * 刷新登陆
   */
  private void refreshLogin(final CurrentLoginUser user) {

    // Uses the stored refresh token. On success the result is read as a comma-separated tag
    // string; the login state is set, the user is reloaded from storage with name and head
    // picture, and the position is uploaded after a delay.
    IUserProvide userProvide = UserProvide.getInstance();
    userProvide.refreshUserToken(this, user.refreshToken, new ResultCallback() {

      @Override
      public void onSuccess(Object result) {
        final String tagString = (String) result;
        if (!TextUtils.isEmpty(tagString)) {
          final String[] tags = tagString.split(",");
          // The push tags are replaced on a background thread: all tags are cleared first and then
          // the new ones are added. Any exception is only printed.
          new Thread(new Runnable() {

            @Override
            public void run() {
              try {
                PushAgent.getInstance(MainActivity.this).getTagManager().a();
                PushAgent.getInstance(MainActivity.this).getTagManager().a(tags);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).start();
        }

        DvrApp.getInstance().loginState = 1;

        // Re-read from storage after the refresh, so loginUser holds the stored user record.
        DvrApp.getInstance().loginUser = CurrentUserDao.getInstance().getCurrentUser(MainActivity.this);
        // Name and head picture are copied only when a matching user record exists; otherwise they
        // keep the stored values.
        User userInfo = UserDao.getInstance().getUserById(MainActivity.this, DvrApp.getInstance().loginUser.userId);
        if (userInfo != null) {

          DvrApp.getInstance().loginUser.username = userInfo.nickname;
          DvrApp.getInstance().loginUser.userHeadPic = userInfo.headpic;
        }

        // 延迟三秒上传位置
        new Handler().postDelayed(new Runnable() {

          // Runs 3000 ms after a successful refresh and sends whatever location values DvrApp
          // holds at that moment.
          @Override
          public void run() {
            uploadPosition();
          }
        }, 3000);

      }

      @Override
      public void onResult(Object code, Object msg) {

        // Only this message value clears the stored user and sets loginState to 2. Other failures
        // leave loginState at 1 from initAppServices.
        if ("010101".equals(msg)) {

          CurrentUserDao.getInstance().clear(MainActivity.this);
          DvrApp.getInstance().loginState = 2;
        }
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * 开始定位
   */
  private void startLocation() {

    LocationHelper.requestLocation(new BDLocationListener() {

      @Override
      public void onReceiveLocation(BDLocation location) {

        DvrApp app = DvrApp.getInstance();
        // The client is stopped on the first result, so each call yields a single location fix.
        app.locationClient.stop();
        app.latitude = location.getLongitude();
        app.longitude = location.getLatitude();
        app.radius = location.getRadius();
        app.city = location.getAddrStr();
        // Logs the stored values separated by the literal text "/t".
        Logger.log(app.latitude + "/t" + app.longitude + "/t" + app.city);
      }
    });
  }

  /**
   * 上传位置
   */
  private void uploadPosition() {

    IUserProvide userProvide = UserProvide.getInstance();
    DvrApp app = DvrApp.getInstance();
    // Numeric fields are sent as strings; a location that was never set goes out as DvrApp's
    // default value turned into text.
    userProvide.uploadPositionUser(this, app.loginUser.userId, app.loginUser.token, app.latitude + "", app.longitude + "", app.city, app.radius + "", new ResultCallback() {

      @Override
      public void onSuccess(Object result) {
        Logger.log("uploadPosition#onSuccess");
      }

      @Override
      public void onResult(Object code, Object msg) {
        Logger.log("uploadPosition#onFailure" + code + msg);
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * 申请手机状态权限
   */
  private void checkPhonePermission() {

    // There are three outcomes. If already granted, the anonymous login runs at once. If a
    // rationale is due, a dialog offers the app's settings page and no login happens in this run.
    // Otherwise the permission is requested with code 8.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.READ_PHONE_STATE)) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.permission_tip)).setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
          }
        }).setNegativeButton(getString(R.string.cancel), null)
                .create().show();
      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                phoneStatePermissionCode);
      }
    } else {
      anonymousLogin();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards every result to the permission helper, which is how its grant and denial callbacks
    // in initAppServices get called.
    com.unistrong.yang.zb_permission.c.a(this, requestCode, permissions, grantResults);
    switch (requestCode) {
      case phoneStatePermissionCode:
        // Logs in anonymously only on grant. An empty result array, which comes from a cancelled
        // request, is ignored.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          anonymousLogin();
        }
        break;
    }
  }

  /**
   * Request code for the phone-state permission; it must stay different from requestCode (100).
   */
  public static final int phoneStatePermissionCode = 8;

  private void anonymousLogin() {
    IUserProvide userProvide = UserProvide.getInstance();
    // The device identifier is used as the address and is also stored on DvrApp.
    String address = SystemUtils.getDeviceId2(this);
    final DvrApp app = (DvrApp) getApplication();
    app.address = address;
    userProvide.anonLogin(this, address, "", app.latitude + "", app.longitude + "", app.city, new ResultCallback() {

      @Override
      public void onSuccess(Object result) {

        // loginState stays at 2 after an anonymous login succeeds; failures are ignored.
        app.loginState = 2;
      }

      @Override
      public void onResult(Object code, Object msg) {

      }

      @Override
      public void onComplete() {

      }
    });
  }

  @Override
  public void onBackPressed() {
    // When the video player consumes the back press, the activity does not handle it.
    if (JCVideoPlayer.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Releases all video players whenever the activity leaves the foreground.
    JCVideoPlayer.releaseAllVideos();
  }

  /**
   * Runs on the main thread. When the primary text is "gps_dvr", it deletes the file whose path is
   * the secondary text; the null check keeps a missing primary text from throwing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventUser(TextPairHolder holder) {

    if (holder.getPrimaryText() != null && holder.getPrimaryText().equals("gps_dvr")) {

      File gpsDvrFile = new File(holder.getSecondaryText());
      if (gpsDvrFile.exists()) {
        gpsDvrFile.delete();
      }
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {

  }

  /**
   * 腾讯分享结果回调
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Every result is first passed to the Tencent SDK with the shared listener. For request 10100
    // with one of the three listed result codes, the data is also handed to handleResultData.
    Tencent.onActivityResultData(requestCode, resultCode, data, ShareListener.getInstance(this));
    if (requestCode == 10100) {
      if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
        Tencent.handleResultData(data, ShareListener.getInstance(this));
      }
    }
  }
}
