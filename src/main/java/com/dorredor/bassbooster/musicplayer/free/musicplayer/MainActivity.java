/*
 * Runs the player's main screen: it starts the music service, shows the current song and progress,
 * and drives a four-page pager that holds three audio visualizers and a spinning disc. Play-bar
 * state follows callbacks from PlayerEventDispatcher, which the activity gets only between onStart
 * and onStop, while PlaylistPlayer does the actual work on user actions. A volume knob and the
 * system music stream are kept in step both ways, through AudioManager and a volume broadcast
 * receiver. One Handler serves two message codes: one hides the pager arrows after a pause, and
 * one repeats showBanner while the screen is started. onCreate must run its steps in order,
 * because later steps use fields that earlier steps set.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.PlayerListDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.SystemDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.TimerDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AdPolicy;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image.ImageLoader;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.HttpClientHolder;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.screen.ScreenUtils;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.VisualizerEngine;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.VisualizerView;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer.BarRenderer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer.CircleRenderer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer.GlowRenderer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.renderer.LineRenderer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.croller.Croller;

import java.util.ArrayList;

/**
 * Acts as the click listener for the mode and play/pause buttons, and as the PlayerListener that
 * gets status, song and progress callbacks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
        , PlayerEventDispatcher.PlayerListener {
    // 侧边栏布局对象
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    // 歌曲标题、歌手，侧边栏原生广告容器
    private TextView titleView, subtitleView;
    private FrameLayout navigationContainer;
    // 播放栏布局对象
    private ImageView playerModeButton, playerStatusButton;
    private ImageView leftButton, rightButton;
    /**
     * playerMode holds one of the three mode tokens that initPlayerMode loads. playerStatus is
     * null until onStart reads it, and refreshPlayState and togglePlayback call equals on it, so
     * neither may run before that.
     */
    private String playerMode, playerStatus;
    private TextView currentProgressView, maxProgressView;
    private SeekBar playerSeekBar;
    /**
     * The -1 start value differs from the first max that onProgress receives, so that first call
     * always sets the seek bar range and the total-time label. Later calls redo this only when max
     * changes, for example when a new song starts.
     */
    private int lastMax = -1;
    // 播放页布局对象
    private ViewPager viewPager;
    // 音量调节布局对象
    private Croller soundCroller;
    // 自动隐藏控件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                setControlsVisible(false);
            } else if (msg.what == 100) {
                // 加载Banner广告
                showBanner();
                // 延迟加载
                handler.sendEmptyMessageDelayed(100, 45000L);
            }
        }
    };
    private AudioManager audioManager = null;
    /**
     * Copies changes to the system music volume, made by hardware keys or other apps, into the
     * knob. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                try {
                    // audioManager is null before initVolume runs and after onDestroy clears it,
                    // so a broadcast that arrives at either time is ignored.
                    if (audioManager == null) return;
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    soundCroller.setProgress(volume);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }
    };

    /**
     * Binds every view field. This must run before setupViews and every init step, because they
     * dereference these fields without checks.
     */
    @Override
    public void bindViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        soundCroller = findViewById(R.id.soundCroller);
        playerModeButton = findViewById(R.id.button_player_mode);
        playerStatusButton = findViewById(R.id.button_player_status);
        currentProgressView = findViewById(R.id.current_progress);
        maxProgressView = findViewById(R.id.max_progress);
        playerSeekBar = findViewById(R.id.player_seekBar);
        viewPager = findViewById(R.id.viewPager);
        // This id comes from the support library's R class, not the app's. If the layout has no
        // view with it, titleView is null and updateSongInfo skips the title.
        titleView = findViewById(android.support.v4.R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        leftButton = findViewById(R.id.button_left);
        rightButton = findViewById(R.id.button_right);
    }

    /**
     * Wires the play-bar listeners. Requires bindViews to have run first.
     */
    @Override
    public void setupViews() {
        playerModeButton.setOnClickListener(this);
        playerStatusButton.setOnClickListener(this);
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgress sets the progress in code, which also calls this method with fromUser
                // false. The check makes sure only a user drag seeks the player, so progress
                // updates never cause a seek.
                if (fromUser)
                    PlaylistPlayer.getInstance().seekTo(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Any touch on the pager shows the arrows and restarts the hide timer. The method returns
        // false so the pager still gets the touch and can swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (handler != null) {
                    // The pending hide is removed before a new one is posted, so the arrows
                    // disappear 2000 ms after the last touch, not the first.
                    handler.removeMessages(10);
                    handler.sendEmptyMessageDelayed(10, 2000L);
                }
                setControlsVisible(true);
                return false;
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden arrows take no layout space and get no taps.
     */
    public void setControlsVisible(boolean visible) {
        if (leftButton != null) {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (rightButton != null) {
            rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Wraps around: from page 0 it goes to page 3, the last of the four entries in pageViews.
     * setCurrentItem(index, false) jumps with no scroll animation, and the hide timer restarts as
     * it does on a touch.
     */
    public void onLeft(View v) {
        int index = viewPager.getCurrentItem() - 1;
        if (index < 0) index = 3;
        viewPager.setCurrentItem(index, false);
        if (handler != null) {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 2000L);
        }
    }

    /**
     * Wraps forward: from page 3 the index becomes 4, which equals the page count, so it goes back
     * to 0.
     */
    public void onRight(View v) {
        int index = viewPager.getCurrentItem() + 1;
        if (index >= 4) index = 0;
        viewPager.setCurrentItem(index, false);
        if (handler != null) {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, 2000L);
        }
    }

    public void onPlayerPre(View v) {
        PlaylistPlayer.getInstance().previous();
    }

    public void onPlayerNext(View v) {
        PlaylistPlayer.getInstance().next();
    }

    /**
     * If the playlist is empty, no dialog opens and the tap does nothing.
     */
    public void onPlayerList(View v) {
        if (PlaylistPlayer.getInstance().getPlaylist().size() <= 0) {
            return;
        }
        new PlayerListDialog(this).show();
    }

    /**
     * 初始化侧边栏
     */
    private void initNavigation() {
        // The layout is inflated with no parent and then becomes the only child of navigationView.
        // navigationContainer is set only on this path, and showNativeAd later adds a view to it
        // without a null check.
        View navigation = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
        if (navigationView == null) return;
        navigationView.removeAllViews();
        navigationView.addView(navigation);
        navigationContainer = navigation.findViewById(R.id.navigation_native_container);
    }

    /**
     * 本地音乐
     */
    public void onNavigationLocalMusic(View v) {
        Intent intent = new Intent(this, LocalMusicActivity.class);
        startActivity(intent);
        // overridePendingTransition must be called right after startActivity to apply to that
        // transition. The same pattern is used for the equalizer, settings and search screens.
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    /**
     * 定时对话框
     */
    public void onNavigationTimer(View v) {
        new TimerDialog(this).show();
    }

    /**
     * 设置均衡器
     */
    public void onNavigationEqualizer(View v) {
        Intent intent = new Intent(this, EqualizerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    /**
     * 打开关注页面
     */
    public void onNavigationAttention(View v) {
        // startActivity throws ActivityNotFoundException when no installed app can handle
        // ACTION_VIEW for this uri. The exception is caught, so the tap then just does nothing.
        try {
            Uri uri = Uri.parse("https://social.example/player");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * 应用设置
     */
    public void onNavigationSetting(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onSideBar(View v) {
        openDrawer();
    }

    public void onSearch(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    private void openDrawer() {
        if (drawerLayout == null) return;
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * 初始化音量调节控件
     */
    private void initVolume() {
        // The knob range is set from the music stream's maximum and its position from the current
        // volume. For example, a max of 15 and a volume of 7 put the knob at 7 of 15. This must
        // run before registerVolumeReceiver, so the receiver finds audioManager set.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundCroller.setMax(maxVolume);
        soundCroller.setProgress(currentVolume);
        soundCroller.setOnProgressChangedListener(new Croller.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int volume) {
                if (audioManager != null) {
                    // FLAG_PLAY_SOUND plays a short feedback tone. Changing the volume here also
                    // fires the volume broadcast, which sets the knob to the value it already
                    // shows.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    /**
     * 显示“喜欢APP，点赞吧”对话框
     */
    private void showPraiseDialog() {
        // With both flags defaulting to true, the first call only clears praise_1. The second call
        // clears praise_2 and shows the dialog. Later calls do nothing, so the dialog appears at
        // most once, on the second onCreate.
        if (SettingsStore.getInstance().getBoolean(App.getInstance(), "praise_1", true)) {
            SettingsStore.getInstance().put(App.getInstance(), "praise_1", false);
        } else if (SettingsStore.getInstance().getBoolean(App.getInstance(), "praise_2", true)) {
            SettingsStore.getInstance().put(App.getInstance(), "praise_2", false);
            new SystemDialog(this, true, new SystemDialog.Callback() {
                @Override
                public void onPositive() {
                    // 跳转应用商店
                    AdPolicy.openStore(App.getInstance(), getPackageName());
                }
                @Override
                public void onCancel() {}
                @Override
                public void onNegative() {}
            }).show();
        }
    }

    /**
     * Banner广告
     */
    private void showBanner() {
        com.android.client.b.a("banner", 4);
    }

    /**
     * 原生广告
     */
    private void showNativeAd() {
        // The returned view may still be attached to an earlier parent. Android throws
        // IllegalStateException when a view that has a parent is added again, so that parent is
        // emptied first. navigationContainer is also emptied, so it holds only this one view.
        View view = com.android.client.b.a("native", null);
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }
            navigationContainer.removeAllViews();
            navigationContainer.addView(view);
        }
    }

    /**
     * Order matters. Views are bound before any listener or init step uses them. initVolume sets
     * audioManager before the receiver can fire. initVisualizers creates visualizerEngine and
     * the disc views that onStart's refreshPlayState touches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // 启动播放服务
        Intent playerService = new Intent(this, MusicPlayerService.class);
        // startService starts the player service rather than binding to it, so the service is not
        // tied to this activity's lifetime.
        startService(playerService);
        // 初始化控件并注册事件
        bindViews();
        setupViews();
        // 初始化侧边栏
        initNavigation();
        // 初始化音量调节控件
        initVolume();
        // 注册音量广播
        registerVolumeReceiver();
        // 初始化播放模式（上次使用的播放模式）
        initPlayerMode();
        // 初始化桌面播放页
        initVisualizers();
        // 显示“喜欢APP，点赞吧”对话框
        showPraiseDialog();
        // 加载Native Ad
        showNativeAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 添加播放状态监听
        PlayerEventDispatcher.getInstance().addListener(this);
        // 完成播放状态初始化
        playerStatus = PlaylistPlayer.getInstance().getStatus();
        // 刷新播放按钮
        refreshPlayState();
        // 刷新当前播放歌曲信息
        Music current = PlaylistPlayer.getInstance().getCurrentSong();
        updateSongInfo(current);
        // Sends message 100 with no delay, so showBanner runs at once and then repeats every 45000
        // ms until onStop.
        handler.sendEmptyMessage(100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerEventDispatcher.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeMessages(100);
        }
    }

    @Override
    protected void onDestroy() {
        // The visualizer engine is released first, while the views that use it still exist.
        if (visualizerEngine != null) {
            visualizerEngine.release();
        }
        super.onDestroy();

        // Clearing audioManager makes any volume broadcast that is still pending exit early. The
        // handler is set to null after its messages are removed, so later null checks skip posting
        // to it.
        audioManager = null;
        // 注销音量广播
        unregisterVolumeReceiver();
        // 取消自动隐藏控件消息
        if (handler != null) {
            handler.removeMessages(10);
            handler.removeMessages(100);
            handler = null;
        }
        AppConfig.getInstance().reset();
        HttpClientHolder.getInstance().release();
    }

    /**
     * 注册音量动作广播
     */
    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * 注销音量动作广播
     */
    private void unregisterVolumeReceiver() {
        unregisterReceiver(volumeReceiver);
    }

    /**
     * When playing, the play button is selected, the cached disc rotation starts, and the engine
     * attaches to the player's visualizer. Any other status unselects the button and stops the
     * disc. A NullPointerException or IndexOutOfBoundsException in these steps is caught, so the
     * button state is still applied.
     */
    private void refreshPlayState() {
        if (playerStatus.equals("_music_player_status_playing_")) {
            playerStatusButton.setSelected(true);
            try {
                if (plasticDishBody != null) {
                    plasticDishBody.startAnimation(createDiscAnimation());
                }
                visualizerEngine.attach(PlaylistPlayer.getInstance().getVisualizer());
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
            }
        } else {
            playerStatusButton.setSelected(false);
            try {
                plasticDishBody.clearAnimation();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Maps each of the three known statuses to one player call. Any other status value does
     * nothing. The button and disc change only later, when onStatusChanged reports the new status.
     */
    private void togglePlayback() {
        if (playerStatus.equals("_music_player_status_playing_")) {
            PlaylistPlayer.getInstance().pause();
        } else if (playerStatus.equals("_music_player_status_paused_")) {
            PlaylistPlayer.getInstance().resume();
        } else if (playerStatus.equals("_music_player_status_stopped_")) {
            PlaylistPlayer.getInstance().playCurrent();
        }
    }

    /**
     * A null song leaves the previous title, singer and cover in place. The cover goes into
     * plasticDishCover, which initVisualizers sets up.
     */
    private void updateSongInfo(Music current) {
        if (current != null) {
            if (titleView != null) {
                titleView.setText(current.getTitle());
            }
            if (subtitleView != null) {
                subtitleView.setText(current.getSinger());
                subtitleView.setVisibility(View.VISIBLE);
            }
            // 加载唱片封面
            ImageLoader.loadCircleImage(App.getInstance(), plasticDishCover, current.getCover());
        }
    }

    /**
     * 初始化播放顺序
     */
    private void initPlayerMode() {
        // Falls back to the cycle mode when nothing is stored. A stored value that matches none of
        // the three tokens leaves the button with the icon from its layout.
        playerMode = SettingsStore.getInstance().getString(App.getInstance(), "_player_mode_", "_music_player_mode_cycle_");
        if (playerMode.equals("_music_player_mode_cycle_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_cycle);
        } else if (playerMode.equals("_music_player_mode_single_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_single);
        } else if (playerMode.equals("_music_player_mode_random_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_random);
        }
    }

    /**
     * 切换播放模式
     */
    private void cyclePlayerMode() {
        // Moves through the modes in a loop: cycle, then single, then random, then cycle. Each
        // step changes the icon, saves the new mode, and passes it to the player.
        if (playerMode.equals("_music_player_mode_cycle_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_single);
            playerMode = "_music_player_mode_single_";
            SettingsStore.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_single_");
        } else if (playerMode.equals("_music_player_mode_single_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_random);
            playerMode = "_music_player_mode_random_";
            SettingsStore.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_random_");
        } else if (playerMode.equals("_music_player_mode_random_")) {
            playerModeButton.setImageResource(R.mipmap.player_mode_cycle);
            playerMode = "_music_player_mode_cycle_";
            SettingsStore.getInstance().put(App.getInstance(), "_player_mode_", "_music_player_mode_cycle_");
        }
        PlaylistPlayer.getInstance().setMode(playerMode);
    }

    @Override
    public void onStatusChanged(String status) {
        // The new status is stored before refreshPlayState runs, because that method reads the
        // field, not an argument.
        playerStatus = status;
        refreshPlayState();
    }

    @Override
    public void onSongChanged(Music current) {
        updateSongInfo(current);
    }

    @Override
    public void onProgress(int current, int max) {
        if (currentProgressView != null) {
            currentProgressView.setText(AdPolicy.formatTime(current));
        }
        if (playerSeekBar != null) {
            playerSeekBar.setProgress(current);
        }
        if (lastMax != max) {
            lastMax = max;
            if (playerSeekBar != null) {
                playerSeekBar.setMax(max);
            }
            if (maxProgressView != null) {
                maxProgressView.setText(AdPolicy.formatTime(max));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the mode and play/pause buttons use this listener. Other views call their own
        // public onX(View) methods.
        switch (v.getId()) {
            case R.id.button_player_mode:
                cyclePlayerMode();
                break;
            case R.id.button_player_status:
                togglePlayback();
                break;
        }
    }

    /***********************************************************
     * VISUALIZER MAIN CLASS AND MANAGEMENT OF ALL Renderer
     ***********************************************************/
    // 桌面播放页布局对象
    private VisualizerEngine visualizerEngine = null;
    private RotateAnimation discAnimation = null;
    private FrameLayout plasticDishBody = null;
    private ImageView plasticDishCover = null;

    /**
     * Builds the animation once and returns the same object every time after that. It turns 360
     * degrees around the view's centre every 5000 ms, at constant speed, without end. The
     * onLayoutChange listener in initVisualizers checks this same object to see whether the
     * rotation has started.
     */
    private RotateAnimation createDiscAnimation() {
        if (discAnimation != null) {
            return discAnimation;
        }
        discAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        discAnimation.setDuration(5000);
        discAnimation.setRepeatMode(-1);
        discAnimation.setInterpolator(new LinearInterpolator());
        discAnimation.setRepeatCount(Animation.INFINITE);
        discAnimation.setFillAfter(true);
        return discAnimation;
    }

    /**
     * Pages are views built ahead of time in pageViews. instantiateItem adds the one at the given
     * position and returns it, and isViewFromObject compares by identity, so the page object and
     * the key are the same view.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }
        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView((View)object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Page order is bar, disc, line, circle. onPageSelected and the wrap limits in onLeft and
     * onRight depend on these indices and on there being four pages.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Must run after bindViews, because it uses viewPager, and before onStart, because
     * refreshPlayState and updateSongInfo use the disc views and the engine set here.
     */
    private void initVisualizers() {
        // 1.创建控制类
        visualizerEngine = new VisualizerEngine();
        // 2.初始化布局
        View plasticDishLayout = LayoutInflater.from(this).inflate(R.layout.layout_animation_plastic_dish, null);
        final VisualizerView barView = (VisualizerView) LayoutInflater.from(this)
                .inflate(R.layout.layout_animation_visualizer, null);
        final VisualizerView lineView = (VisualizerView) LayoutInflater.from(this)
                .inflate(R.layout.layout_animation_visualizer, null);
        final VisualizerView circleView = (VisualizerView) LayoutInflater.from(this)
                .inflate(R.layout.layout_animation_visualizer, null);
        // 4.添加数据源
        pageViews.add(barView);
        pageViews.add(plasticDishLayout);
        pageViews.add(lineView);
        pageViews.add(circleView);
        // 5.CD
        plasticDishBody = plasticDishLayout.findViewById(R.id.plastic_dish_body);
        plasticDishCover = plasticDishLayout.findViewById(R.id.plastic_dish_cover);
        // When the disc's size or position changes while the rotation is running, the animation is
        // cleared and started again. This makes it begin anew with the new bounds instead of
        // keeping the old ones.
        plasticDishBody.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (discAnimation != null && discAnimation.hasStarted()) {
                    if (plasticDishBody.getAnimation() != null) {
                        plasticDishBody.clearAnimation();
                        plasticDishBody.startAnimation(discAnimation);
                    }
                }
            }
        });
        // 6.添加音频的Renderer
        configureBarVisualizer(barView);
        configureLineVisualizer(lineView);
        configureCircleVisualizer(circleView);
        // 7.音频开启
        barView.bindEngine(visualizerEngine);
        lineView.bindEngine(visualizerEngine);
        circleView.bindEngine(visualizerEngine);
        // 8.draw first
        barView.setShouldDraw(true);
        // 9.ViewPager
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ViewPagerAdapter());
        // 10.滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                try {
                    // At most one visualizer draws at a time. The disc page, position 1, turns all
                    // three off.
                    if (position == 0) {
                        barView.setShouldDraw(true);
                        lineView.setShouldDraw(false);
                        circleView.setShouldDraw(false);
                    } else if (position == 1) {
                        barView.setShouldDraw(false);
                        lineView.setShouldDraw(false);
                        circleView.setShouldDraw(false);
                    } else if (position == 2) {
                        barView.setShouldDraw(false);
                        lineView.setShouldDraw(true);
                        circleView.setShouldDraw(false);
                    } else if (position == 3){
                        barView.setShouldDraw(false);
                        lineView.setShouldDraw(false);
                        circleView.setShouldDraw(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The paint draws 1 dp outlines only, in blue at alpha 200 of 255. dp2px turns dp into pixels,
     * so the stroke width scales with screen density.
     */
    private void configureCircleVisualizer(VisualizerView circleView) {
        try {
            circleView.setTag(false);
            Paint paint = new Paint();
            paint.setStrokeWidth(ScreenUtils.dp2px(this, 1));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.argb(200, 56, 138, 252));
            CircleRenderer circleRenderer = new CircleRenderer(6, paint, false);
            circleView.addRenderer(circleRenderer);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * A 1 dp pink line is added first, then a 3 dp glow in the same colour. The glow paint uses
     * PorterDuff LIGHTEN, which keeps the lighter of its own pixel and the pixel under it, channel
     * by channel.
     */
    private void configureLineVisualizer(VisualizerView visualizerView) {
        try {
            visualizerView.setTag(true);
            Paint paint = new Paint();
            paint.setStrokeWidth(ScreenUtils.dp2px(this, 1));
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(255, 222, 92, 143));
            LineRenderer lineRenderer = new LineRenderer(paint, true);
            visualizerView.addRenderer(lineRenderer);
            Paint glowPaint = new Paint();
            glowPaint.setStrokeWidth(ScreenUtils.dp2px(this, 3));
            glowPaint.setAntiAlias(true);
            glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            glowPaint.setColor(Color.argb(255, 222, 92, 143));
            GlowRenderer glowRenderer = new GlowRenderer(glowPaint, 32, true);
            visualizerView.addRenderer(glowRenderer);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * A 20 dp stroke in the same blue used by the circle visualizer. Every size given to
     * BarRenderer is converted from dp, so it scales with screen density.
     */
    private void configureBarVisualizer(VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);
            Paint paint = new Paint();
            paint.setStrokeWidth(ScreenUtils.dp2px(this, 20));
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(200, 56, 138, 252));
            BarRenderer barRenderer = new BarRenderer(16, paint, false
                    , new float[]{ScreenUtils.dp2px(this, 2), ScreenUtils.dp2px(this, 1)}, 0.0f);
            visualizerView.addRenderer(barRenderer);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }
}
