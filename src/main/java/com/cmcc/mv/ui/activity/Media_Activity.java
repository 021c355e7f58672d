/*
 * Runs a player screen for local files, on-demand videos and live program lists through an IPlayer
 * taken from the controller. onCreate builds the window, surface and control panel, then setupView
 * reads the Player arguments carried in the intent's CacheIndex. Playback begins when
 * surfaceCreated or onResume finds STATE_INIT and calls open, which may first wait for a
 * data-connection event. Player callbacks arrive on playerHandler and move the shared status field
 * and the progress bar. Program switches go out through sendRequest and come back in
 * doHttpComplete, keyed by flushType. onPause records history and parks status so surfaceCreated
 * and onResume can restore playback.
 */
package com.cmcc.mv.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Multi;
import com.cmcc.mv.cs.model.Player;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.port.IPlayer;
import com.cmcc.mv.ui.adapter.MediaPlayListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 播放器主页面
 */
public class Media_Activity extends ParentActivity implements
		SurfaceHolder.Callback, SystemEventListener {

	/**
	 * Delay in milliseconds before the FADE_OUT message hides the landscape control panel after
	 * show.
	 */
	private static final int sDefaultTimeout = 5000;
	public static final int FADE_OUT = 1;
	public static final int CHANGE_VIEW = 3;
	/**
	 * Player states kept in status. onPause parks a paused session as STATE_OUTPUASE and any other
	 * session that is not finished or errored as STATE_UNPAUSE. surfaceCreated and onResume read
	 * these to decide whether to resume paused, resume playing or open from scratch; STATE_INIT
	 * means nothing has been opened yet.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_BUFFER = 3;
	private static final int STATE_FINISH = 4;
	private static final int STATE_ERROR = 5;
	private static final int STATE_REPLAY = 6;
	private static final int STATE_UNPAUSE = 7;
	private static final int STATE_OUTPUASE = 8;
	private static final int STATE_PREPARED = 10;

	private boolean isLandScreen = false;// 是否是横屏

	private boolean mShowing = true; // 控制面板是否显示

	/**
	 * Set when open finds the data connection up. It is cleared before the connection is
	 * requested, so the first "connected" event in handleSystemEvent starts playback only once.
	 */
	private boolean ifDataConnOpened = false; // 流量是否开通完成

	/**
	 * liveSeekFlag is true while a live program plays from a back-seek URL instead of the live
	 * point. liveSeekBuff is false between buffering-begin and buffering-complete, so the seek
	 * offset is not advanced while playback is stalled.
	 */
	private boolean liveSeekFlag = false; // 直播seek标识
	private boolean liveSeekBuff = true;

	private int status = STATE_INIT; // 播放器状态

	/**
	 * trueStart and trueEnd hold epoch milliseconds of the current live program's start and end on
	 * today's date. liveTimeChange sets them, and their span maps onto the whole progress bar.
	 */
	private long trueEnd = 0l; // 直播开始的结束值

	private long trueStart = 0l; // 直播开始的开始值

	/**
	 * -1 means no start offset; playVideo passes this value to the player as the start position.
	 */
	private long currentPlayPosition = -1l; // 当前播放时间或者播放偏移值（本地播放是开始时间，直播播放是当前时间，直播点播是当前时间）

	/**
	 * Parsed from the "contentPosition" entry of the map changeLivePlayUrl returns, then increased
	 * by one on each position callback while seeking and not buffering.
	 */
	private long currentSeekLivePlayPosition = 0l; // 点直播seek时的偏移值

	private long mDuration = 0l; // 直播的总时间值

	/**
	 * Last bar value the user dragged to, on the 0..SEEK_LENGTH scale. It stays negative until
	 * playVideo resets it to 0, and onStopTrackingTouch ignores negative values.
	 */
	private float currentProgress = -1f; // 当前进度条的位置,用于直播的seek

	/**
	 * Index of currentLive inside contentLiveList; setProgress advances it when the live clock
	 * passes the program's end.
	 */
	private int currentLivePostion = -1;

	private Player playerArgs = null; // 播放器参数

	/**
	 * 0 is local playback and 1 is on-demand. 2 and 3 use the live lists, and doHttpComplete sets
	 * 2 after a live-channel switch.
	 */
	private int playType = 0; // 直播 点播 本地播放

	private String playLiveSeekUrl = null; // 直播回看播放url

	private String playUrl = null; // 播放url

	private String playName = null; // 播放节目名字

	/**
	 * Copied from Video.videoOrMusic or from the response's "videoOrMusic" entry. 0 means audio:
	 * the picture flipper is filled, and onResume takes its own resume path.
	 */
	private int videoOrMusic = 1;

	private MediaPlayListAdapter adapter = null;

	private List<Video> chooseVideoList = null; // 选择列表视频
	/**
	 * After initChooseLiveAndLiveBack, only entries of type 2 remain. The list stays null when the
	 * Player has no liveParamUrl, and that blocks previous/next and the play list for live types.
	 */
	private List<Multi> chooseLiveAndLiveBackList = null; // 选择列表直播直播回看
	private List<Live> contentLiveList = null;

	private Video currentVideo = null; // 当前视频

	private Live currentLive = null; // 当前直播

	/**
	 * Request/response record this screen was opened with; each successful switch replaces it with
	 * the new response.
	 */
	private CacheIndex playIndex = null;

	private DisplayMetrics dm = null;

	private AudioManager audioMgr = null;

	/** 播放界面 **/
	private IPlayer myplayer;

	public SurfaceHolder mSurfaceHolder;

	private SurfaceView mPlayView;

	/** 音频 **/
	private ViewFlipper pinpu;

	/** 播放控制面版 **/
	private RelativeLayout mTitleLayout;
	private LinearLayout mVeticalControlLayout;
	private RelativeLayout mLandSeekBarLayout;
	private LinearLayout mLandControlPadLayout;

	private TextView mCurrentTime;

	private TextView mTotalTime;

	private ImageView mChoosePro;

	private ProgressBar mProgress;

	public ImageView mPauseButton;

	public ImageView mFfwdButton;

	public ImageView mRewButton;

	private TextView updatePercent = null;

	/** 切换节目请求 **/
	private ArrayList<Live> liveListTemp = null;
	/**
	 * The program list, chosen program and chosen video are held between a switch request and its
	 * doHttpComplete branch. currentChooseFlag is true while a video switch is pending, and during
	 * that time the control buttons only show a message.
	 */
	private Live liveContentTemp = null;
	private Video videoContentTemp = null;
	private int currentChoosePosition = 0;
	boolean currentChooseFlag = false;

	/** 视屏标题显示 **/
	public ImageView logo = null;
	public TextView title = null;
	public ImageView backicon = null;

	/** surface是否已创建 **/
	private boolean surfaceIfValid = false;

	// 切换节目前的选择位置，切换失败时用于恢复currentChoosePosition
	private int tempCurrentChoosePositionLive = 0;

	/** 视频宽度高度 **/
	private int mVideoWidth = 0;
	/**
	 * mVideoWidth and mVideoHeigth stay 0 until the player reports a size through message 1009.
	 * While both are 0, resizeVideoSize keeps the box without aspect fitting.
	 */
	private int mVideoHeigth = 0;

	/**
	 * Only the back icon is wired to this listener. It closes the screen, and the finish override
	 * also cancels the pending request and releases the player.
	 */
	View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_icon) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {

		// status is reset before init because init ends in setupView, and the surface callbacks
		// read status to decide the first open.
		super.onCreate(icicle);
		logger.v("on create");
		status = STATE_INIT;
		init(R.layout.p_player); // 页面布局文件
		audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void init(int layoutRid) {

		initActivity();

		/**
		 * 初始化播放框的大小 ,用于后面适配横竖屏显示
		 */
		dm = new DisplayMetrics();
		// Orientation is decided here by comparing pixel sizes. onConfigurationChanged re-measures
		// dm later, and setViewVisible and the size callback rely on that.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > dm.heightPixels) { // 横屏
			isLandScreen = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// requestWindowFeature has to run before setContentView, which is why the title removal
		// comes ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/***
		 * 设置播放的layout
		 */

		setContentView(layoutRid);
		context = this;
		// initMediaPage must run before setupView, because setupView writes the title and, for
		// audio, fills the flipper; both views are found by initMediaPage.
		initMediaPage();
		setupData();
		setupView();
	}

	/**
	 * 
	 * initMediaPage(初始化 surfaceview的显示效果)
	 */
	private void initMediaPage() {

		pinpu = (ViewFlipper) findViewById(R.id.pinpu);
		pinpu.setOnClickListener(mPlayViewListener);
		mPlayView = (SurfaceView) findViewById(R.id.playsurface);
		mPlayView.setOnClickListener(mPlayViewListener);
		mSurfaceHolder = mPlayView.getHolder();

		// Push buffers and a translucent format are set only when ifDisplayOutside is false;
		// otherwise the holder keeps its defaults.
		if (!GlobalSetting.ifDisplayOutside) {
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		}

		// This activity receives the surface callbacks; surfaceCreated is where the first open
		// happens.
		mSurfaceHolder.addCallback(this);
		myplayer = controller.getPlayer(GlobalSetting.PLAYER_PROVIDER);

		// Provider 2 takes the longer initPlayer with an extra null argument, and providers 0 and
		// 1 take the shorter one. For any other provider value, initPlayer is not called here.
		if (GlobalSetting.PLAYER_PROVIDER == 2) {
			myplayer.initPlayer(mPlayView, null, pinpu, playerHandler, this);
		} else if ((GlobalSetting.PLAYER_PROVIDER == 1)
				|| (GlobalSetting.PLAYER_PROVIDER == 0)) {

			myplayer.initPlayer(mPlayView, pinpu, playerHandler, this);
		}

		/** 获取播放控制面板 **/
		mTitleLayout = (RelativeLayout) findViewById(R.id.title);
		mVeticalControlLayout = (LinearLayout) findViewById(R.id.vetical_control_layout);
		mLandSeekBarLayout = (RelativeLayout) findViewById(R.id.land_control_layout);
		mLandControlPadLayout = (LinearLayout) findViewById(R.id.contralpad_land);

		// Each branch finds its own progress bar, time labels and buttons. Those fields therefore
		// point at the views of whichever orientation was initialised last.
		if (isLandScreen) {
			initLand();
		} else {
			initVetical();
		}

		if (mProgress != null) {
			mProgress.setEnabled(false);
		}
	}

	/**
	 * 
	 * @param view
	 *            the view resize
	 * @param mWidth
	 *            set the view width (-1 for screen width)
	 * @param mHeight
	 *            set the view height (-1 for screen height)
	 *            resizeVideoSize(按视频比例设置播放框大小)
	 */
	private void resizeVideoSize(View view, int mWidth, int mHeight) {
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mPlayView
				.getLayoutParams();

		logger.e("----resizeVideoSize-----mWidth: " + mWidth + "  mHeight: "
				+ mHeight);

		// 获取当前手机大小
		if (mWidth == -1) {
			mWidth = dm.widthPixels;
		}

		if (mHeight == -1) {
			mHeight = dm.heightPixels;
		}

		// Fits the video inside the box at its aspect ratio by shrinking one side. Example: box
		// 480x384 and video 320x240 give 320*384=122880 > 240*480=115200, so the height becomes
		// 240*480/320 = 360 and the box is 480x360.
		if (mVideoWidth != 0 || mVideoHeigth != 0) { // 视频size有效
			if (mVideoWidth * mHeight > mVideoHeigth * mWidth) {
				mHeight = mVideoHeigth * mWidth / mVideoWidth;
			} else if (mVideoWidth * mHeight < mVideoHeigth * mWidth) {
				mWidth = mVideoWidth * mHeight / mVideoHeigth;
			}
		}
		logger.e("----resizeVideoSize-----mWidth: " + mWidth + "  mHeight: "
				+ mHeight);

		rl.width = mWidth;
		rl.height = mHeight;
		view.setLayoutParams(rl);
		// setFixedSize makes the surface buffer match the box. It is skipped in external-display
		// mode and for non-surface views such as the flipper.
		if (!GlobalSetting.ifDisplayOutside && view instanceof SurfaceView) {
			SurfaceView surfaceView = (SurfaceView) view;
			SurfaceHolder holder = surfaceView.getHolder();
			holder.setFixedSize(mWidth, mHeight);
		}

	}

	/**
	 * 
	 * initVetical(竖屏显示的初始化设置)
	 */
	private void initVetical() {

		logger.d("initVetical");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏
		mLandSeekBarLayout.setVisibility(View.GONE);
		mLandControlPadLayout.setVisibility(View.GONE);

		mTitleLayout.setVisibility(View.VISIBLE);
		mVeticalControlLayout.setVisibility(View.VISIBLE);

		// Width -1 becomes the screen width in resizeVideoSize. Height is four fifths of the
		// listed screen widths, e.g. 480 gives 384; for any other width, height stays 0 and is
		// passed on as is.
		int width = LayoutParams.FILL_PARENT;
		int height = 0;

		if (dm.widthPixels == 320) {
			height = 256;
		} else if (dm.widthPixels == 480) {
			height = 384;
		} else if (dm.widthPixels == 240) {
			height = 192;
		} else if (dm.widthPixels == 360) {
			height = 288;
		} else if (dm.widthPixels == 540) {
			height = 432;
		} else if (dm.widthPixels == 640) {
			height = 512;
		}

		resizeVideoSize(mPlayView, width, height);
		resizeVideoSize(pinpu, width, height);

		logo = (ImageView) findViewById(R.id.left_text);
		title = (TextView) findViewById(R.id.right_text_title);
		backicon = (ImageView) findViewById(R.id.back_icon);
		backicon.setOnClickListener(myListener);

		// On the first init playName is still null, because setupView runs after initMediaPage and
		// sets the title itself.
		if (playName != null) {
			setTitle(playName);
		}

		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mTotalTime = (TextView) findViewById(R.id.total_time);
		mProgress = (ProgressBar) findViewById(R.id.mediacontroller_progress);
		mProgress.setEnabled(false);
		// The bar maximum is BARLENGTH, the same 10000 scale that setProgress and the seek
		// listener compute with.
		mProgress.setMax(BARLENGTH);
		mPauseButton = (ImageView) findViewById(R.id.pause);
		// Picks the play or pause drawable from the player's state and status, so a rebuilt panel
		// shows the right button after rotation.
		flushPauseView();

		mChoosePro = (ImageView) findViewById(R.id.choosePro);
		mFfwdButton = (ImageView) findViewById(R.id.ffwd);
		mRewButton = (ImageView) findViewById(R.id.rew);
		mFfwdButton.setOnClickListener(playerClickListener);
		mPauseButton.setOnClickListener(playerClickListener);
		mRewButton.setOnClickListener(playerClickListener);
		mChoosePro.setOnClickListener(playerClickListener);

		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		// Clears the previous view's text before the field is pointed at the portrait view, so a
		// switching message is not left on the landscape view.
		if (updatePercent != null) { // 清空切换频道字样
			updatePercent.setText("");
		}
		updatePercent = (TextView) findViewById(R.id.update_percent);
	}

	/**
	 * 
	 * initLand(横屏显示的初始化设置)
	 */
	private void initLand() {

		logger.d("initLand");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		mTitleLayout.setVisibility(View.GONE);
		mVeticalControlLayout.setVisibility(View.GONE);
		mLandSeekBarLayout.setVisibility(View.VISIBLE);
		mLandControlPadLayout.setVisibility(View.VISIBLE);
		// Both sides are -1, so the box becomes the full screen, still shrunk to the video's
		// aspect once its size is known.
		resizeVideoSize(mPlayView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		resizeVideoSize(pinpu, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mCurrentTime = (TextView) findViewById(R.id.time_current_land);
		mTotalTime = (TextView) findViewById(R.id.total_time_land);
		mProgress = (ProgressBar) findViewById(R.id.mediacontroller_progress_land);
		mProgress.setEnabled(false);
		mProgress.setMax(BARLENGTH);
		mPauseButton = (ImageView) findViewById(R.id.pause_land);
		flushPauseView();
		mChoosePro = (ImageView) findViewById(R.id.choosePro_land);
		mFfwdButton = (ImageView) findViewById(R.id.ffwd_land);
		mRewButton = (ImageView) findViewById(R.id.rew_land);
		mFfwdButton.setOnClickListener(playerClickListener);
		mPauseButton.setOnClickListener(playerClickListener);
		mRewButton.setOnClickListener(playerClickListener);
		mChoosePro.setOnClickListener(playerClickListener);

		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		updatePercent = (TextView) findViewById(R.id.update_percent_land);
		updatePercent.setVisibility(View.VISIBLE);
		// Landscape starts with the panel shown and schedules its fade-out.
		show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The three account menu items only reach the parent handler; any other item closes the
		// player first.
		if (item.getItemId() == R.id.menu_logout_id
				|| item.getItemId() == R.id.menu_myfavorite_id
				|| item.getItemId() == R.id.menu_myorder_id) {

		} else {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * setupView(根据传入的播放参数初始化播放信息)
	 */
	@Override
	public void setupView() {

		// Requires the "intent_to_next_page" extra and its "player_Args" entry. A missing extra
		// fails here with a NullPointerException before anything plays.
		playIndex = ((CacheIndexParcelable) getIntent().getParcelableExtra(
				"intent_to_next_page")).getInfo();
		playerArgs = (Player) playIndex.mustRemmenberInfo.get("player_Args");

		if (playerArgs != null) {

			playType = playerArgs.playType;
			// Without a History entry, the start item is contentPosition inside the list that
			// matches playType. A History entry means the screen was opened from the history list.
			if (playerArgs.history == null) {

				currentChoosePosition = playerArgs.contentPosition;

				if (playType == 0) { // local play path type

					currentVideo = playerArgs.videoList
							.get(currentChoosePosition);
					playName = currentVideo.name;
					chooseVideoList = playerArgs.videoList;
					playUrl = currentVideo.paramUrl;
					videoOrMusic = currentVideo.videoOrMusic;

				} else if (playType == 1) {

					// If parsing fails, videoOrMusic keeps its previous value, which is 1 on first
					// entry.
					try {
						videoOrMusic = Integer.parseInt((String) playIndex.dataMap
								.get("videoOrMusic"));
					} catch (Exception e) {
						logger.e(e);
					}

					playUrl = (String) playIndex.dataMap.get("playOrDownUrl");
					currentVideo = playerArgs.videoList
							.get(currentChoosePosition);
					chooseVideoList = playerArgs.videoList;
					if (currentVideo != null) {
						currentPlayPosition = currentVideo.currentPlayPosition;
						playName = currentVideo.name;
					} else {
						currentPlayPosition = -1;
					}
					// Records a history entry as soon as on-demand playback is set up, so the item
					// appears even if playback never starts.
					savePlayPosition(false);
				} else if ((playType == 3) || (playType == 2)) {

					playUrl = (String) playIndex.dataMap.get("playOrDownUrl");

					// Starts as the channel index. initChooseLiveAndLiveBack may then move
					// currentChoosePosition to the matching entry of the filtered list, while this
					// stays the program index.
					currentLivePostion = currentChoosePosition;
					currentLive = playerArgs.liveList
							.get(playerArgs.contentPosition);
					contentLiveList = playerArgs.liveList;
					initChooseLiveAndLiveBack(playerArgs);
					if (currentLive != null) {
						playName = currentLive.name;
					}
					// History is saved before currentPlayPosition is set to -1, so it stores the
					// value held at this moment.
					savePlayPosition(false);
					currentPlayPosition = -1;
				}

			} else { // click mHistory video play

				if (playType == 1) { // history play

					try {
						videoOrMusic = Integer.parseInt((String) playIndex.dataMap
								.get("videoOrMusic"));
					} catch (Exception e) { // history play the videoOrMusic
						logger.e(e);
					}
					// start vodeo paying from history
					currentVideo = playerArgs.history.video;
					playUrl = (String) playIndex.dataMap.get("playOrDownUrl");

					playName = playerArgs.history.name;

					// start vidoe paying position from history 播放的源偏移位置记录(点播)
					if (playerArgs.history.playPosition != -3) {
						currentPlayPosition = playerArgs.history.playPosition;
					} else {
						currentPlayPosition = -1;
					}

					savePlayPosition(false);
				} else { // history play live(live or liveback)
							// start live paying from history;
					playUrl = (String) playIndex.dataMap.get("playOrDownUrl");
					currentLive = playerArgs.liveList
							.get(playerArgs.contentPosition);
					contentLiveList = playerArgs.liveList;
					if (currentLive != null) {
						playName = currentLive.name;
					}
					currentLivePostion = playerArgs.contentPosition;
					initChooseLiveAndLiveBack(playerArgs);
					currentPlayPosition = -1;
				}
			}
		}

		setTitle(playName);
		if (videoOrMusic == 0) {
			// Audio content gets the picture flipper instead of video frames.
			musicGetPicture(playIndex);
		}
		logger.d("--play url---:" + playUrl);
	}

	@Override
	public void setTitle(int titleId) { //播放名字

		// title is null until initVetical finds it, so calls made before that are ignored;
		// landscape keeps writing to the portrait title view.
		if (title != null) {
			title.setText(titleId);
		}
	}

	@Override
	public void setTitle(String playName) {

		if (title != null) {
			title.setText(playName);
		}
	}

	/**
	 * 
	 * musicGetPicture(加载音频播放时显示的图片)
	 */
	private void musicGetPicture(CacheIndex index) {

		if (pinpu != null) {
			pinpu.removeAllViews();
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.music);
			// The built-in music image is added only when there is no default picture list; the
			// default list's images are added after it.
			if (GlobalSetting.PLAYER_PIC_DEFAULT_LIST == null
					|| GlobalSetting.PLAYER_PIC_DEFAULT_LIST.size() <= 0) {
				pinpu.addView(iv);
			}

			initViewFlipper(GlobalSetting.PLAYER_PIC_DEFAULT_LIST);
		}

		if (index != null) {

			if (index.dataMap == null) {
				return;
			}

			String picUrl = (String) index.dataMap.get("content_play_picurl");
			List<String> picList = (List<String>) index.dataMap
					.get("content_play_picList");

			if (picUrl != null) {

				if (picList != null) {

					// When isExist reports the content images absent, a download request is sent,
					// and doHttpComplete's flushType 46 branch adds the images on return.
					// Otherwise they are shown at once.
					if (!isExist(picList)) { // file No Existed, set content
												// default picList

						CacheIndex picIndex = new CacheIndex(picUrl, 3, -1, 46,
								"file");
						picIndex.mustRemmenberInfo.put("content_play_picList",
								picList);
						sendRequest(picIndex);

					} else {
						initViewFlipper(picList);
					}

				}
			}

		}
	}

	/***
	 * 
	 * 播放记录保存
	 * */
	public void savePlayPosition(boolean isover) {

		logger.d("-----savePlayPosition----" + currentPlayPosition);

		// Creates a new record when the screen was not opened from history; otherwise the History
		// passed in is updated in place.
		if (playerArgs.history == null) { // no such play history
			if (playType == 1) {
				if (currentVideo != null) {
					History his = new History();
					his.name = currentVideo.name;
					his.historyType = 1;
					// URLs are built from the video root's base URL, then the detail or play root,
					// then the item's paramUrl.
					his.detailUrl = currentVideo.root.baseUrl
							+ currentVideo.root.detailRoot
							+ currentVideo.paramUrl;
					his.playUrl = currentVideo.root.baseUrl
							+ currentVideo.root.playRoot + currentVideo.paramUrl;
					his.paramUrl = currentVideo.paramUrl;
					// TIME_DIFFERENCE is added so the stored time follows the same adjusted clock
					// used for live program times.
					his.playTime = System.currentTimeMillis()
							+ GlobalSetting.TIME_DIFFERENCE;
					// -3 marks finished playback, and setupView maps it back to -1 when that
					// history entry is reopened.
					if (isover) {
						his.playPosition = -3l;
					} else {
						his.playPosition = currentPlayPosition;
					}

					his.video = currentVideo;
					database.saveOrUpdateHistory(his);
				}
			} else if ((playType == 3) || (playType == 2)) {

				// Live history is written only when currentChoosePosition points at an entry of
				// the filtered choice list. The record uses that Multi's name and URLs together
				// with currentLive's base URL.
				if ((chooseLiveAndLiveBackList != null)
						&& (currentChoosePosition < chooseLiveAndLiveBackList.size())
						&& (chooseLiveAndLiveBackList.get(currentChoosePosition) != null)) {
					Multi m = chooseLiveAndLiveBackList
							.get(currentChoosePosition);
					History his = new History();
					his.name = m.name;
					his.historyType = 2;
					his.detailUrl = currentLive.root.baseUrl
							+ m.root.channelRoot + playerArgs.channelDetailRoot;
					his.playUrl = currentLive.root.baseUrl + m.root.liveRoot
							+ m.paramUrl;
					his.paramUrl = m.paramUrl;
					his.playTime = System.currentTimeMillis()
							+ GlobalSetting.TIME_DIFFERENCE;

					his.playPosition = currentPlayPosition;

					database.saveOrUpdateHistory(his);
				}
			}
		} else { // update last play content history
			History h = playerArgs.history;
			if (isover) {
				h.playPosition = -3l;
			} else {
				h.playPosition = currentPlayPosition;
			}

			h.playTime = System.currentTimeMillis()
					+ GlobalSetting.TIME_DIFFERENCE;
			database.saveOrUpdateHistory(h);
		}
	}

	// 开始播放时定位播放列表，否则切换回退时位置不对
	private void initChooseLiveAndLiveBack(Player player) {

		if (player.liveParamUrl == null) {

			logger.d("----not---favorite---liveparamurl ---isnull---");
		} else {

			// Keeps only choice entries of type 2. temp is never null, so after this the list is
			// empty at worst.
			chooseLiveAndLiveBackList = player.chooseList;
			List<Multi> temp = new ArrayList<Multi>();
			if (chooseLiveAndLiveBackList != null
					&& chooseLiveAndLiveBackList.size() > 0) {

				for (Multi c : chooseLiveAndLiveBackList) {

					if (c.type == 2) {
						temp.add(c);
					}
				}
			}

			chooseLiveAndLiveBackList = temp;

			if (chooseLiveAndLiveBackList != null
					&& chooseLiveAndLiveBackList.size() > 0) {

				// Keeps the last index whose paramUrl equals liveParamUrl. With no match,
				// currentChoosePosition keeps the value setupView set. Example: filtered [A, B, C]
				// with liveParamUrl equal to B's gives 1.
				for (int i = 0; i < chooseLiveAndLiveBackList.size(); i++) {
					if (player.liveParamUrl
							.equals(chooseLiveAndLiveBackList.get(i).paramUrl)) {
						currentChoosePosition = i;
					}
				}
			} else {
				currentChoosePosition = 0;
			}
		}

	}

	public void initViewFlipper(List<String> picList) {

		if (picList != null) {
			// Each id is looked up through UIUtils.addImageById, and the result is added only when
			// it is non-null; a null list adds nothing.
			for (int i = 0; i < picList.size(); i++) {
				if (UIUtils.addImageById(context, picList.get(i)) != null) {
					pinpu.addView(UIUtils.addImageById(context, picList.get(i)));
				}
			}

		}

	}

	/**
	 * 
	 * @param i
	 *            (true show;false invisible)
	 */
	private void setViewVisible(boolean i) {

		if (i == true) {

			// Only the landscape panels are toggled, because portrait keeps its controls visible
			// all the time.
			if (dm.widthPixels > dm.heightPixels) {

				mLandSeekBarLayout.setVisibility(View.VISIBLE);
				mLandControlPadLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (dm.widthPixels > dm.heightPixels) {

				mLandSeekBarLayout.setVisibility(View.INVISIBLE);
				mLandControlPadLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 选择上一个和下一个视频
	private void choosePreviousAndNext(boolean pOrN) {

		liveSeekFlag = false;
		// Remembers the current index so that doHttpFail, or a failed program-list lookup, can
		// restore it when an asynchronous switch fails.
		tempCurrentChoosePositionLive = currentChoosePosition;

		if (pOrN) { //上一个视频
			currentChoosePosition = currentChoosePosition - 1;
		} else { //下一个视频
			currentChoosePosition = currentChoosePosition + 1;
		}

		if (playType == 0) {

			// For local playback without a list the buttons do nothing and show no message.
			if (chooseVideoList != null) {
				
				// A switch happens only inside the list bounds. Out of range, the index is clamped
				// and a message is shown: e.g. size 3 at index 2 with "next" gives 3, which is
				// clamped back to 2 with the "no next" text.
				if (currentChoosePosition >= 0
						&& currentChoosePosition < chooseVideoList.size()) {
					chooseLocal(currentChoosePosition);
				}

				if (currentChoosePosition < 0) {

					currentChoosePosition = 0;
					showMsg(R.string.no_choose_play_list_prev);
				} else if (currentChoosePosition > chooseVideoList.size() - 1) {

					currentChoosePosition = chooseVideoList.size() - 1;
					showMsg(R.string.no_choose_play_list_next);
				}
			}
		} else if (playType == 1) {

			if (chooseVideoList != null) {

				if (currentChoosePosition >= 0
						&& currentChoosePosition < chooseVideoList.size()) {
					chooseVideo(currentChoosePosition);
				}

				if (currentChoosePosition < 0) {

					currentChoosePosition = 0;
					showMsg(R.string.no_choose_play_list_prev);
				} else if (currentChoosePosition > chooseVideoList.size() - 1) {

					currentChoosePosition = chooseVideoList.size() - 1;
					showMsg(R.string.no_choose_play_list_next);
				}
			} else {

				showMsg(R.string.can_not_switch_program);
			}

		} else if ((playType == 2) || (playType == 3)) {

			if (chooseLiveAndLiveBackList != null) {

				if (currentChoosePosition >= 0
						&& currentChoosePosition < chooseLiveAndLiveBackList
								.size()) {

					chooseLive(currentChoosePosition);
				}

				if (currentChoosePosition < 0) {

					currentChoosePosition = 0;
					showMsg(R.string.no_choose_play_list_prev);
				} else if (currentChoosePosition > chooseLiveAndLiveBackList
						.size() - 1) {

					currentChoosePosition = chooseLiveAndLiveBackList.size() - 1;
					showMsg(R.string.no_choose_play_list_next);
				}
			} else {

				showMsg(R.string.can_not_switch_program);
			}
		}

	}

	/**
	 * 
	 * @param position
	 *            chooseLocal(切换本地播放内容)
	 */
	private void chooseLocal(int position) {

		logger.d("release in chooseLocal()");
		// The current player is released before the URL changes. mDuration is zeroed so the next
		// position callback reads the new duration.
		myplayer.release();
		// reset mediacontroller view
		mDuration = 0;
		currentPlayPosition = -1;
		currentVideo = chooseVideoList.get(position);
		videoOrMusic = currentVideo.videoOrMusic;
		logger.d("-----local----" + videoOrMusic);
		playUrl = chooseVideoList.get(position).paramUrl;
		playName = chooseVideoList.get(position).name;
		setTitle(playName);
		// The flipper is reset to the built-in music image plus the default list, then shown for
		// the new item.
		if (pinpu != null) {
			pinpu.removeAllViews();
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.music);
			pinpu.addView(iv);
			initViewFlipper(GlobalSetting.PLAYER_PIC_DEFAULT_LIST);
			pinpu.setVisibility(View.VISIBLE);
		}
		// 重新播放
		open();
	}

	/**
	 * 
	 * @param position
	 *            chooseLive(切换直播频道，先获取节目单)
	 */
	private void chooseLive(int position) {

		liveSeekFlag = false;
		// Requests the channel's program list. doHttpComplete's flushType 41 branch picks the
		// program on air and then requests its play URL.
		UIUtils.changeLiveTabToGetProgramList(
				chooseLiveAndLiveBackList.get(position), 1, 41, this);
	}

	/**
	 * 
	 * @param position
	 *            chooseVideo(切换点播内容，请求播放地址)
	 */
	private void chooseVideo(int position) {

		logger.d("-----dianbo----");
		videoContentTemp = chooseVideoList.get(position);
		String mCacheUrl;
		// Play URL is the base URL plus play root, paramUrl and the shared PLAYER_ARGS_END suffix.
		mCacheUrl = videoContentTemp.root.baseUrl
				+ videoContentTemp.root.playRoot + videoContentTemp.paramUrl
				+ GlobalSetting.PLAYER_ARGS_END;

		// flushType 16 is the value doHttpComplete's video-switch branch matches; the Player
		// carried along keeps the list and the new position.
		CacheIndex index = new CacheIndex(mCacheUrl, 3, 8, 16, "action");
		Player player = new Player();
		player.playType = 1;
		player.contentPosition = position;
		player.videoList = chooseVideoList; //视频列表切换
		index.mustRemmenberInfo.put("player_Args", player);

		super.sendRequest(index);
		// Blocks the control buttons until doHttpComplete or doHttpFail clears the flag.
		currentChooseFlag = true;

		// CHANGE_VIEW puts the "switching" text into updatePercent on the handler thread.
		mHandler.sendMessage(mHandler.obtainMessage(CHANGE_VIEW,
				R.string.switching_program));
	}

	// 点播就是chooseVideoList
	// 直播就列出当天直播节目单
	/**
	 * 
	 * 点击播放列表 showPlayList
	 */
	private void showPlayList() {

		if (playType == 0 || playType == 1) {

			// A list with one entry or none has nothing to switch to, so a message is shown
			// instead of the dialog.
			if (chooseVideoList == null || chooseVideoList.size() <= 1) {
				showMsg(R.string.can_not_switch_program);
				return;
			}
			adapter = new MediaPlayListAdapter(this, chooseVideoList, playType);

		} else if ((playType == 2) || (playType == 3)) {

			if (chooseLiveAndLiveBackList == null
					|| chooseLiveAndLiveBackList.size() <= 1) {
				showMsg(R.string.can_not_switch_program);
				return;
			}

			adapter = new MediaPlayListAdapter(this, chooseLiveAndLiveBackList,
					playType);
		}

		if (adapter != null) {

			playListDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.player_list)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							// Tapping the entry already playing does nothing. Otherwise the old
							// index is saved for rollback and the switch matching playType is
							// started.
							ifPlayListDialogShow = false;
							tempCurrentChoosePositionLive = currentChoosePosition;
							if (currentChoosePosition != which) {
								currentChoosePosition = which;

								if (playType == 0) {
									chooseLocal(which);
								} else if ((playType == 2)
										|| (playType == 3)) {
									chooseLive(which);
								} else if (playType == 1) {
									chooseVideo(which);
								}
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							ifPlayListDialogShow = false;
						}
					}).create();

			if (playListDialog != null) {
				// The flag prevents a second dialog while one is open; onPause dismisses the
				// dialog and clears the flag.
				if (!ifPlayListDialogShow) {
					if ((currentChoosePosition >= 0)
							&& (currentChoosePosition < adapter.getCount())) {
						playListDialog.getListView().setSelection(
								currentChoosePosition);
					}
					ifPlayListDialogShow = true;
					playListDialog.show();
				}
			}
		}
	}

	private AlertDialog playListDialog = null;

	private boolean ifPlayListDialogShow = false;

	/**
	 * 
	 * 播放和暂停切换 doPauseResume
	 */
	private void doPauseResume() {
		switch (status) {

		case STATE_PAUSE: // 暂停
		case STATE_UNPAUSE:
		case STATE_OUTPUASE:
			// A live stream that is not seeking is not resumed. It is reopened from the live
			// point, since pausing released it.
			if (!liveSeekFlag && playType == 2) {
				currentPlayPosition = -1;
				open();
				mShowing = true;
			} else {
				play_play();
			}
			break;

		case STATE_PLAYING:
			// Live pause releases the player entirely and marks STATE_PAUSE. onPause then skips
			// its own release, and resuming goes through open.
			if (!liveSeekFlag && playType == 2) {
				logger.d("----live---puase-----");
				mPauseButton.setBackgroundResource(R.drawable.p_pause_bg);
				status = STATE_PAUSE;
				mProgress.setEnabled(false);
				logger.d("release in doPauseResume()");
				myplayer.release();

			} else {
				play_pause();
			}
			break;

		// Transitional states ignore the button until the player reports back.
		case STATE_BUFFER:
		case STATE_REPLAY:
		case STATE_PREPARED:
			logger.d("-----do----nothing-------");
			break;
		// STATE_INIT, STATE_FINISH and STATE_ERROR restart playback from the beginning.
		default:
			logger.d("live");
			stop();
			currentPlayPosition = -1;
			open();
			mShowing = true;
			break;
		}
	}

	private void play_play() {

		logger.v("play_play  ");
		// Live without a seek is reopened at the live point rather than started.
		if (playType == 2 && !liveSeekFlag) {

			currentPlayPosition = -1;
			open();
			status = STATE_PLAYING;
			mPauseButton.setBackgroundResource(R.drawable.p_play_bg);
		} else {
			// start reports success. STATE_REPLAY is kept so that the buffering-complete callback
			// sets STATE_PLAYING and enables the bar.
			if (myplayer.start()) {

				if (status != STATE_REPLAY) {
					mProgress.setEnabled(true);
					status = STATE_PLAYING;
				}
				logger.d("the myplayer.duration() is:" + myplayer.duration());
				mPauseButton.setBackgroundResource(R.drawable.p_play_bg);
			}
		}
	}

	private void play_pause() {

		logger.v("play_pause  ");
		// Status and button change only when the player reports the pause succeeded.
		if (myplayer.pause()) {
			status = STATE_PAUSE;
			mPauseButton.setBackgroundResource(R.drawable.p_pause_bg);
			mProgress.setEnabled(false);
		}
	}

	/**
	 * 
	 * show(显示播放控制面板，5s没有操作就隐藏)
	 */
	private void show() {

		setViewVisible(true);
		mShowing = true;
		// Pending FADE_OUT messages are removed before a new one is scheduled, so every tap
		// restarts the five-second timer.
		mHandler.removeMessages(FADE_OUT);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.sendMessageDelayed(msg, sDefaultTimeout);
	}

	/**
	 * 
	 * hide(隐藏播放控制面板)
	 */
	private void hide() {
		if (mShowing) {
			// The FADE_OUT sent here comes back to hide after mShowing is already false, so it has
			// no further effect.
			mHandler.sendEmptyMessage(FADE_OUT);
			setViewVisible(false);
			mShowing = false;
		}
	}

	// 用于更新进度条和播放时间显示
	private static final int BARLENGTH = 10000;
	/**
	 * BARLENGTH is the bar maximum and SEEK_LENGTH the divisor in the seek listener. Both are
	 * 10000, and the drag math depends on them being equal.
	 */
	public static final int SEEK_LENGTH = 10000;

	/**
	 * 
	 * setProgress(更新进度条和播放时间)
	 */
	private void setProgress() {
		if (playType == 2) {
			if (liveSeekFlag) {
				logger.d("------seek-----live-----");

				currentPlayPosition = UIUtils.getCurrentLiveTime();

				// If start and end are equal, the long division throws ArithmeticException, which
				// is caught, and pos stays 1.
				long pos = 1;
				try {
					// Live progress is the share of the program already aired. Example: a
					// 20:00–21:00 program at 20:15 gives 10000*15/60 = 2500.
					pos = BARLENGTH * (currentPlayPosition - trueStart)
							/ (trueEnd - trueStart);
				} catch (Exception e) {
					logger.e(e);
				}

				// While seeking, the secondary bar shows the live edge and the main bar the seek
				// point.
				mProgress.setSecondaryProgress((int) pos);

				if (mProgress != null) {
					// The seek offset is scaled against the aired time and the secondary value.
					// Example: offset 900, secondary 5000 and 1,800,000 ms aired give
					// 900*5000/1800000*1000 = 2500.
					float test = (float) currentSeekLivePlayPosition
							* ((float) mProgress.getSecondaryProgress())
							/ (float) (UIUtils.getCurrentLiveTime() - trueStart) * 1000;
					logger.d((int) test);
					mProgress.setProgress((int) test);
				}

			} else {

				logger.d("----------live-----");
				currentPlayPosition = UIUtils.getCurrentLiveTime();

				long pos = 1;
				try {
					pos = BARLENGTH * (currentPlayPosition - trueStart)
							/ (trueEnd - trueStart);
				} catch (Exception e) {
					logger.e(e);
				}

				mProgress.setProgress((int) pos);
				mProgress.setSecondaryProgress(0);

				// When the live clock passes trueEnd and a later program exists, the next program
				// becomes current, and its times and title replace the old ones.
				if (contentLiveList != null
						&& contentLiveList.size() > currentLivePostion + 1) {
					if (currentPlayPosition >= trueEnd) {

						currentLivePostion = currentLivePostion + 1;
						currentLive.isCurrentContent = -1;
						currentLive = contentLiveList.get(currentLivePostion);
						if (currentLive != null && currentLive.name != null) {
							currentLive.isCurrentContent = 1;
							liveTimeChange(currentLive);
							playName = currentLive.name;
							setTitle(playName);

						}
					}
				}
			}
		} else if (playType == 3) {
			// Type 3 shows only the bar from position/duration and leaves the time labels as
			// playVideo set them.
			if (mProgress != null && mDuration > 0) {
				float test = (float) currentPlayPosition / (float) mDuration;
				long pos = (long) (BARLENGTH * test);
				mProgress.setProgress((int) pos);
			}
		} else {
			// 设置进度条
			if ((status != STATE_BUFFER) && mProgress != null) {
				if (mDuration > 0) {
					float test = (float) currentPlayPosition
							/ (float) mDuration;
					long pos = (long) (BARLENGTH * test);
					mProgress.setProgress((int) pos);
				}
			}
			if (mCurrentTime != null) {
				mCurrentTime.setText(UIUtils
						.stringForTime(currentPlayPosition));
			}
		}
	}

	/**
	 * 
	 * @param c
	 *            liveTimeChange(直播类为了显示开始结束时间)
	 */
	private void liveTimeChange(Live c) {

		if (mTotalTime != null && mCurrentTime != null) {
			mTotalTime.setText(c.endTime);
			mCurrentTime.setText(c.startTime);
		}

		// The start and end strings are placed on today's date using the adjusted clock, giving
		// epoch milliseconds that can be compared with UIUtils.getCurrentLiveTime.
		long ss = System.currentTimeMillis() + GlobalSetting.TIME_DIFFERENCE;
		Date date = new Date(ss);

		trueEnd = UIUtils.changeCurrentDate(date, c.endTime).getTime();
		trueStart = UIUtils.changeCurrentDate(date, c.startTime).getTime();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		logger.d("-------------------------------onKeyDown " + keyCode);
		// The camera key is only logged; every key still reaches the parent handler.
		switch (keyCode) {

		case KeyEvent.KEYCODE_CAMERA:
			logger.d("---------------KeyEvent.KEYCODE_CAMERA------------");

			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 提供给播放器的回调方法
	 */
	Handler playerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			/**
			 * PLAY_EVENT_STATE_ONPREPARED
			 */
			case 1002:
				logger.e("--------------PLAY_EVENT_STATE_ONPREPARED------------");
				break;
			/**
			 * 播放器回调告知APP，播放器Seek操作完成
			 */
			case 1003:
				logger.e("------------PLAY_EVENT_STATE_ONSEEKCOMPLETE--------------");
				break;
			/**
			 * 播放器缓冲用完，表示播放暂停，开发者在处理该回调的时候，应该画面缓冲中画面，提示用户等待
			 */
			case 1004:
				logger.e("-------------PLAY_EVENT_STATE_ONBUFFERINGBEGIN-------------");
				// Stops live seek offsets from advancing while playback is stalled.
				liveSeekBuff = false;
				
				status = STATE_BUFFER;
				mProgress.setEnabled(false);
				
				break;
			/**
			 * 播放器回调告知APP，缓冲完成，表示播放继续开始，开发者在处理该回调的时候，应取消画面中的缓冲中字样
			 */
			case 1005:
				logger.e("--------------PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE------------");
				liveSeekBuff = true;
				
				// Buffering complete is the point where playback is confirmed, so status becomes
				// STATE_PLAYING here, even after a seek or replay.
				mProgress.setEnabled(true);
				status = STATE_PLAYING;
				
				logger.d("the mDuration after PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE"
						+ mDuration);
				
				updatePercent.setText("");
				mPauseButton.setBackgroundResource(R.drawable.p_play_bg);
				break;
				
			/**
			 * 播放器回调告知APP，缓冲进度数值变化
			 */
			case 1006:
				status = STATE_BUFFER;
				
				// Local playback shows no buffering percentage; obj is the percentage as an
				// Integer.
				if (playType != 0) {
					int percent = (Integer) msg.obj;
					updatePercent.setText(getString(R.string.media_huanchong)
							+ percent + "%");
				}
				break;
			/**
			 * 播放器回调告知APP，播放完成
			 */
			case 1007:
				
				// A completion that follows an error is ignored, so the error text and state stay
				// on screen.
				if (status != STATE_ERROR) {
					finishPlayVideo();
				}
				break;

			/**
			 * msg的obj封装的是错误代码。该事件用于回调告知APP，
			 * 播放器在播放时发生错误，包括Socket失败、链接失败、播放失败、HTTP错误等 开发者在处理改回调时应停止播放，离开播放页面，并提示用户错误。
			 */
			case 1008:
				onPlayVideoError(UIUtils.getPlayerError((Integer) msg.obj));
				break;
			/**
			 * 视频尺寸变化，obj为"宽--高"
			 */
			case 1009:

				if (msg.obj != null) {
					// obj has the form "width--height", e.g. "640--360" gives 640 and 360. The
					// orientation setup then runs again so resizeVideoSize applies the new aspect.
					String temp = (String) msg.obj;

					if (temp.contains("--")) {
						String[] strs = temp.split("--");
						mVideoWidth = Integer.parseInt(strs[0]);
						mVideoHeigth = Integer.parseInt(strs[1]);

						logger.e(mVideoWidth);
						logger.e(mVideoHeigth);
						if (dm.widthPixels > dm.heightPixels) {
							initLand();
						} else {
							initVetical();
						}
					}
				}

				break;

			/**
			 * 播放器回调告知APP，当前播放进度
			 */
			case 1010:
				// Provider 3 reports the position as a Long and the others as an Integer; a wrong
				// cast would throw here.
				if (GlobalSetting.PLAYER_PROVIDER == 3) {
					// 长整型
					currentPlayPosition = (Long) msg.obj; //播放时间
				} else {
					// 整型
					currentPlayPosition = (Integer) msg.obj; //播放时间
				}
				logger.d(currentPlayPosition);
				// Positions are used only while the player reports it is playing, which also
				// clears the buffering text.
				if (myplayer.isCurrentPlaying()) {
					updatePercent.setText("");
					if (playType == 2 && liveSeekFlag && liveSeekBuff) {
						currentSeekLivePlayPosition = currentSeekLivePlayPosition + 1;
					}
					// Duration is read once, the first time it is unknown, and not for type 2,
					// whose bar is driven by the clock.
					if (mDuration <= 0
							&& playType != 2) { // video
												// duration
												// time
						mDuration = myplayer.duration();

						logger.e("-----video total  time------" + mDuration);
						if ((playType == 1)
								|| (playType == 0)) {
							mTotalTime.setText(UIUtils.stringForTime(mDuration));
						}
					}

					setProgress(); //更新进度动画和结束开始时间
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * mHandler(用于隐藏控制面板和显示提示文字)
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case CHANGE_VIEW:
				if (updatePercent != null) {
					if (msg.obj != null) {
						// obj is a string resource id, as sent by chooseVideo and doHttpFail.
						updatePercent.setText((Integer) msg.obj);
					}
				}
				break;

			case FADE_OUT:
				hide();
				break;
			}
		}
	};

	private View.OnClickListener mPlayViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dm.widthPixels > dm.heightPixels) {
				logger.v("onTouchEvent mShowing = " + mShowing);
			}

			if (v.getId() == R.id.playsurface || v.getId() == R.id.pinpu) {

				// Tapping the video or the flipper toggles the panel.
				if (!mShowing) {
					show();
				} else {
					hide();
				}
			}
		}
	};

	private View.OnClickListener playerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While a video switch is pending, every control only reports that a switch is in
			// progress.
			if (currentChooseFlag) { //切换节目
				showMsg(R.string.switching);
			} else {
				// 播放暂停事件
				if (v.getId() == R.id.pause || v.getId() == R.id.pause_land) {

					logger.v("mPauseListener");
					doPauseResume();
				} else if ((v.getId() == R.id.choosePro)
						|| (v.getId() == R.id.choosePro_land)) {
					showPlayList();

				} else if ((v.getId() == R.id.rew) || (v.getId() == R.id.rew_land)) {
					choosePreviousAndNext(true);
				} else if ((v.getId() == R.id.ffwd)
						|| (v.getId() == R.id.ffwd_land)) {
					choosePreviousAndNext(false);
				}
			}
		}
	};

	/**
	 * 进度条拖动监听，松手后执行seek
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		/**
		 * 进度条拖动，直播和直播回看不更新当前时间
		 */
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
			if (fromtouch) { //依赖用户操作 
				// Previews the drag time for non-live types. Example: a 600000 ms duration and
				// progress 2500 give 150000 ms.
				currentProgress = progress;
				float test = currentProgress
						/ (float) SEEK_LENGTH;

				long position = (long) (mDuration * test);
				if (playType != 2
						&& playType != 3) { //点播
					mCurrentTime.setText(UIUtils.stringForTime(position));
				}
			}
		}

		/**
		 * 完成拖动，执行seek
		 */
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (playUrl != null) {

				// A negative value means no drag has happened since the screen opened.
				if (currentProgress >= 0) { //直播判定seek范围
					if (playType == 2) {
						// Seeking back is allowed only before the live edge. Example: in a
						// 60-minute program 15 minutes in, the edge is 2500, so dropping at 1200
						// seeks back and dropping at 3000 returns to live.
						if (currentProgress < SEEK_LENGTH
								* (UIUtils.getCurrentLiveTime() - trueStart)
								/ (trueEnd - trueStart)) {

							liveSeekFlag = true;
							mProgress.setEnabled(false);
							Map<String, String> playMap = myplayer
									.changeLivePlayUrl(playUrl, trueStart, trueEnd,
											currentProgress, SEEK_LENGTH);

							// If contentPosition is missing or not a number, the seek offset
							// starts at 0.
							try {
								currentSeekLivePlayPosition = Integer
										.parseInt(playMap.get("contentPosition"));
							} catch (Exception e) {
								logger.e(e);
								currentSeekLivePlayPosition = 0;
							}
							playLiveSeekUrl = playMap.get("playOrDownUrl");
							logger.d(playLiveSeekUrl);

							myplayer.release();
							currentPlayPosition = -1;
							playVideo(playLiveSeekUrl);

						} else {
							// Dropping at or past the edge while seeking returns to the live URL;
							// when not seeking, nothing is restarted.
							if (liveSeekFlag) {
								mProgress.setEnabled(false);
								myplayer.release();
								currentPlayPosition = -1;
								playVideo(playUrl);
							}
							liveSeekFlag = false;
						}
					} else { //点播
						// Targets at or past the end are clamped to the duration. The bar stays
						// disabled in STATE_BUFFER until buffering completes.
						float test = currentProgress
								/ (float) SEEK_LENGTH;
						long newposition = (long) (mDuration * test);
						if (newposition >= mDuration) {
							myplayer.seek(mDuration);
						} else {
							myplayer.seek(newposition);
						}
						mProgress.setEnabled(false);
						logger.d("status = STATE_BUFFER in onStopTrackingTouch ");
						status = STATE_BUFFER;
					}
				}
			}
		}
	};

	private void onPlayVideoError(int textId) {
		logger.d("-----------er--------------onPlayVideoError----------------");
		status = STATE_ERROR;
		mProgress.setProgress(0);
		mCurrentTime.setText(UIUtils.stringForTime(0l));
		mTotalTime.setText(UIUtils.stringForTime(0l));
		show();
		// The scheduled fade-out is removed after show, so the panel and the error text stay
		// visible.
		mHandler.removeMessages(FADE_OUT);
		if (textId != 0) {
			// With provider 3, any non-zero error text is replaced by the unknown-error string.
			if (GlobalSetting.PLAYER_PROVIDER == 3) {
				textId = R.string.media_error_unkown;
			}
			showMsg(textId);
			updatePercent.setText(textId);
		} else {
			updatePercent.setText("");
		}
	}

	/**
	 * 
	 * playVideo(开始播放)
	 * 
	 * @param playUrl
	 */
	private void playVideo(String playUrl) {

		logger.v("playVideo()");
		// Resetting to 0 lets onStopTrackingTouch act on the next drag.
		currentProgress = 0;
		// An empty URL hides the flipper, zeroes the labels and shows an error without touching
		// the player.
		if (playUrl == null || "".equals(playUrl)) {
			
			pinpu.setVisibility(View.GONE);
			mCurrentTime.setText(UIUtils.stringForTime(0l));
			mTotalTime.setText(UIUtils.stringForTime(0l));
			logger.e("mTotalTime.setText 0");
			showMsg(getString(R.string.paly_text_error));

		} else {
			
			mPauseButton.setBackgroundResource(R.drawable.p_play_bg);

			// Live shows program times computed by liveTimeChange, type 3 the raw start and end
			// strings, and the others 0.
			if (playType == 2) {
				liveTimeChange(currentLive);
			} else if (playType == 3) {
				mCurrentTime.setText(currentLive.startTime);
				mTotalTime.setText(currentLive.endTime);
			} else {
				logger.e("mTotalTime.setText 0");
				mCurrentTime.setText(UIUtils.stringForTime(0));
				mTotalTime.setText(UIUtils.stringForTime(0));
			}

			// local play different
			if (playType != 0) {

				updatePercent.setText(R.string.media_connect);// 正在连接...
				status = STATE_PREPARED; //准备状态，等待播放器回调
					
			} else {

				status = STATE_PLAYING;
			}
			
			// currentPlayPosition is passed as the start offset, -1 meaning none.
			myplayer.openLocalVideo(Uri.parse(playUrl), 
										playType, 
									videoOrMusic,
					currentPlayPosition, mPlayView, null);
		}
	}

	@Override
	public void handleSystemEvent(Message msg) {
		switch (msg.what) {
		case 1:
			logger.i("------data connection-------success-------------");

			// Only the first connected event after open starts playback; later ones just restart
			// the reconnect task.
			if (!ifDataConnOpened) {
				ifDataConnOpened = true;
				playVideo(playUrl);
			}

			// 连接成功后重新开启重连任务；
			http.restartTask();

			break;

		case 2:
			if (msg.obj != null) { //数据连接是否打开
				// Only failure code 2 shows the "cannot establish data connection" text.
				if (((Integer) msg.obj).intValue() == 2) { //开启数据连接失败
					updatePercent.setText(R.string.can_not_est_dc);
				}
			}
			break;
		case 3:
			logger.d("---SYSTEM_EVENT_PHONE_STATUS_RING----");
			break;
		case 5:
			logger.d("---SYSTEM_EVENT_PHONE_STATUS_IDLE---");
			break;
		case 6: // 表示网络发生变化
			// A network change stops local playback only and refreshes the button.
			if (playType == 0) {
				stop();
				flushPauseView();
			}
			break;
		case 12:
			logger.d("ACTION_SCREEN_OFF");
			break;
		case 13:
			logger.d("ACTION_SCREEN_ON");
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 处理切换节目和加载图片请求的返回
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void doHttpComplete(CacheIndex index) {
		super.doHttpComplete(index);
		// Any response ends the pending-switch state, whichever request it answers.
		currentChooseFlag = false;
		if (index.flushType == 16) { // 点播切换
			// An "orderList" in the response means the content needs an order, so the order page
			// opens and this screen closes.
			if (index.dataMap.get("orderList") != null) {
				accessNextPage(index, OrderActivity.class);
				finish();
			} else {
				stop();
				index.mustRemmenberInfo.put("content",
						videoContentTemp);
				playIndex = index;

				try {
					videoOrMusic = Integer.parseInt((String) playIndex.dataMap
							.get("videoOrMusic"));
				} catch (Exception e) {
					logger.e(e);
				}

				playUrl = (String) index.dataMap.get("playOrDownUrl");

				currentVideo = videoContentTemp;
				if (currentVideo != null) {
					playName = currentVideo.name;
					setTitle(playName);
				}

				// The bar and duration are reset so the new video's duration is read on its first
				// position callback.
				mDuration = 0;
				mProgress.setProgress(0);
				currentPlayPosition = -1;
				open();

				if (videoOrMusic == 0) {
					musicGetPicture(playIndex);
				}
			}

		} else if (index.flushType == 17) { // 直播切换
			if (index.dataMap.get("orderList") != null) {
				accessNextPage(index, OrderActivity.class);
				finish();
			} else {
				stop();
				index.mustRemmenberInfo.put("content",
						liveContentTemp);
				playIndex = index;
				liveSeekFlag = false;

				// A switched live channel always plays as type 2, whatever type the screen was
				// opened with.
				playType = 2; //设为直播类型

				playUrl = (String) index.dataMap.get("playOrDownUrl");

				currentLive = liveContentTemp;
				contentLiveList = liveListTemp;
				if (currentLive != null) {
					liveTimeChange(currentLive);
					playName = currentLive.name;
					setTitle(playName);
				}

				mDuration = 0;
				currentPlayPosition = -1;
				open();
			}
		} else if (index.flushType == 41) {
			liveListTemp = (ArrayList<Live>) index.dataMap
					.get("liveContentList");

			if (liveListTemp != null) { // 获取节目列表成功
				// 比较节目单，获取真正播放节目
				liveContentTemp = null;
				// Each program is tagged with the compareDate result; the last one not marked -1
				// or -2 becomes the program on air, and its index becomes currentLivePostion.
				for (int i = 0; i < liveListTemp.size(); i++) {
					int liveType = UIUtils.compareDate(
							liveListTemp.get(i).startTime, //直播开始时间
							liveListTemp.get(i).endTime); //直播结束时间
					
					if (liveType == -1) {
						liveListTemp.get(i).isCurrentContent = liveType;
					} else if (liveType == -2) {
						liveListTemp.get(i).isCurrentContent = liveType;
					} else {
						liveListTemp.get(i).isCurrentContent = liveType;
						liveContentTemp = liveListTemp.get(i);
						currentLivePostion = i;
					}
				}

				if (liveContentTemp != null) { // 获取直播内容
					// 获取播放url
					String mCacheUrl;
					mCacheUrl = liveContentTemp.root.baseUrl
							+ liveContentTemp.root.playRoot
							+ liveContentTemp.paramUrl
							+ GlobalSetting.PLAYER_ARGS_END;

					// flushType 17 routes the reply to the live-switch branch above. The Player
					// carries the new program list and the chosen channel's paramUrl.
					CacheIndex in = new CacheIndex(mCacheUrl, 3, 8, 17,
							"action");
					Player player = new Player();
					player.playType = playerArgs.playType;
					player.contentPosition = currentLivePostion;
					player.liveList = liveListTemp;
					player.chooseList = playerArgs.chooseList;
					player.channelDetailRoot = playerArgs.channelDetailRoot;
					Multi multi = chooseLiveAndLiveBackList
							.get(currentChoosePosition);
					player.liveParamUrl = multi.paramUrl;
					in.mustRemmenberInfo.put("player_Args", player);
					sendRequest(in);
				}
			} else {
				logger.d("--not---get---valid----content---list----");
				// Without a program list the previous choice is restored and a failure message
				// shown.
				currentChoosePosition = tempCurrentChoosePositionLive;
				showMsg(R.string.program_switch_fail);
				
			}
		} else if (index.flushType == 46) {
			// Adds the downloaded content images requested by musicGetPicture.
			List<String> temp = (List<String>) index.mustRemmenberInfo
					.get("content_play_picList");

			if (pinpu != null) {
				initViewFlipper(temp);
			}

		}
	}

	@Override
	protected void doHttpFail(CacheIndex index) {
		super.doHttpFail(index);
		currentChooseFlag = false;
		// Only the switch requests roll back the choice index, but every failed request shows the
		// switch-failure text.
		if (index.flushType == 16 || index.flushType == 41 || index.flushType == 17) {
			currentChoosePosition = tempCurrentChoosePositionLive;
		}
		mHandler.sendMessage(mHandler.obtainMessage(CHANGE_VIEW,
				R.string.program_switch_fail));
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		
		return (playerArgs != null && playerArgs.loginFailFlag) ? -100
				: R.menu.menu_myvideo_page;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 5003 is the request code finishPlayVideo uses for VoteActivity.
		if (requestCode == 5003 && resultCode == RESULT_OK) {
			int type = data.getIntExtra("activity_result",
					2); // 播放完毕后跳转VoteAcitivity操作选项

			switch (type) {
			case 0:
				logger.d("--ACTIVITY_RESULT_VOTE_REPLAYER---");
				currentPlayPosition = -1;
				currentProgress = 0f;
				status = STATE_REPLAY;
				mProgress.setEnabled(false);
				// Audio is reopened here. Video is left in STATE_REPLAY for surfaceCreated, which
				// reattaches the display and starts it.
				if (videoOrMusic == 0) {
					open();
				}
				break;

			case 2:
				finish();
				break;
			case 1:
				// Registrations are removed before the detail screen opens with the extra returned
				// by VoteActivity.
				finish();
				deleteEventFromHttpAndSystem();
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("intent_to_next_page",
						(Parcelable) data
								.getParcelableExtra("intent_to_next_page"));
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void addEventToHttpAndSystem() {
		super.addEventToHttpAndSystem();
		controller.addSystemEvent(this);
		// deleteEventFromHttpAndSystem removes the same codes, so both lists must be kept in step.
		controller.addSystemEventListener(12, this);
		controller.addSystemEventListener(13, this);
		controller.addSystemEventListener(6, this);
		controller.addSystemEventListener(9, this);
		controller.addSystemEventListener(10, this);

	}

	@Override
	public void deleteEventFromHttpAndSystem() {
		super.deleteEventFromHttpAndSystem();
		controller.removeSystemEvent(this);
		controller.removeSystemEventListener(12, this);
		controller.removeSystemEventListener(13, this);
		controller.removeSystemEventListener(6, this);
		controller.removeSystemEventListener(9, this);
		controller.removeSystemEventListener(10, this);
	}

	private void stop() {

		// Null check covers calls made before initMediaPage has created the player.
		if (myplayer != null) {
			logger.d("release in stop()");
			myplayer.release();
		}
	}

	private void finishPlayVideo() {

		logger.v("finishPlayVideo() is called");
		status = STATE_FINISH;
		show();
		mHandler.removeMessages(FADE_OUT);
		mProgress.setProgress(0);
		mProgress.setEnabled(false);
		currentPlayPosition = -1;
		// Local playback closes the screen. Other types stop the player and stay, with on-demand
		// moving to VoteActivity and live zeroing the labels.
		if (playType == 0) {
			logger.d("release in finishPlayVideo()");
			finish(); //结束
		} else {
			myplayer.stop();
		}

		mPauseButton.setBackgroundResource(R.drawable.p_pause_bg);

		if (playType == 1) {
			CacheIndex voteIndex = new CacheIndex();
			voteIndex.dataMap = playIndex.dataMap;
			voteIndex.mustRemmenberInfo.put("content",
					currentVideo);
			accessNextPageForResult(voteIndex, VoteActivity.class, 5003);
		} else {
			mCurrentTime.setText(UIUtils.stringForTime(0l));
			mTotalTime.setText(UIUtils.stringForTime(0l));
		}
	}

	private void flushPauseView() {

		logger.d("status=" + status);
		// The play drawable is shown while playing, buffering or preparing, and the pause drawable
		// otherwise.
		if (myplayer.isPlayingOrBuffering() || (status == STATE_BUFFER)
				|| (status == STATE_PREPARED) || (status == STATE_PLAYING)) {
			mPauseButton.setBackgroundResource(R.drawable.p_play_bg);
		} else {
			mPauseButton.setBackgroundResource(R.drawable.p_pause_bg);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		logger.v("onStart() called");
	}

	@Override
	public void onResume() {
		super.onResume();
		logger.v("onResume() called----status-----" + status);
		// Resumes playback on return when the surface survived and the session was parked as
		// playing or buffering.
		if (surfaceIfValid && (status == STATE_UNPAUSE || status == STATE_BUFFER)) {
			play_play();
		}
		// Audio goes through the same status handling as surfaceCreated here and marks the surface
		// valid.
		if (videoOrMusic == 0) {
			logger.d("--surfaceCreated-----status-------" + status);
			surfaceIfValid = true;
			switch (status) {
			case STATE_OUTPUASE:
				status = STATE_PAUSE;
				myplayer.resume(false);
				break;

			case STATE_REPLAY: // replay the progress will start from 0;
				play_play();
				break;
			case STATE_BUFFER:
			case STATE_UNPAUSE:
				logger.e("STATE_BUFFER");
				myplayer.resume(true);
				play_play();
				break;
			
			case STATE_INIT:
				open();
				break;
			}
		}
	}

	@Override
	public void onStop() {
		logger.v("onStop() called");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		logger.v("begin onRestart()");
		super.onRestart();
	}

	@Override
	public void finish() {
		
		// The pending HTTP task is cancelled and the player released before the activity closes.
		controller.getHttpController().cancelTask(currentTask);
		stop();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		logger.v("onDestroy()");
		if (myplayer != null) {
			myplayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		logger.d("--onPause---");
		if (ifPlayListDialogShow) {
			ifPlayListDialogShow = false;
			if (playListDialog != null) {
				playListDialog.dismiss();
				playListDialog = null;
			}
		}

		dismissMyDialog(304);
		// 记录历史记录
		if (status == STATE_FINISH) {
			savePlayPosition(true);
		} else {
			savePlayPosition(false);
		}

		// on pause remove all handle
		mHandler.removeMessages(FADE_OUT);
		mPauseButton.setBackgroundResource(R.drawable.p_pause_bg);

		try {

			// Live without a seek is released unless a pause already released it; seeks and other
			// types are suspended so they can resume.
			if (playType == 2) {
				if (liveSeekFlag) {
					myplayer.suspend();
				} else {
					if (status != STATE_PAUSE) {
						logger.d("release in onPause() PLAY_TYPE_LIVE if (status != STATE_PAUSE)");
						myplayer.release();
					}
				}
			} else {
				if (status != STATE_FINISH) {
					myplayer.suspend();
				}
			}

			// Parks status for surfaceCreated and onResume: a pause becomes STATE_OUTPUASE and
			// other active states become STATE_UNPAUSE, while finished and errored sessions keep
			// their status.
			if (status == STATE_PAUSE) {
				status = STATE_OUTPUASE;
			} else if ((status != STATE_FINISH) && (status != STATE_ERROR)) {
				logger.d("set status = STATE_UNPAUSE");
				status = STATE_UNPAUSE;
			}
		} catch (Exception e) {
			logger.e(e);
		}

		super.onPause();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

		logger.d("surfaceChanged called" + "---------- i :" + i + " j :" + j
				+ "  k :" + k);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

		logger.d("surfaceDestroyed called");
		surfaceIfValid = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		logger.d("--surfaceCreated-----status-------" + status);
		
		surfaceIfValid = true;
		
		// STATE_INIT opens the first stream. Parked states reattach the new surface and resume,
		// and any other state only reattaches the display.
		switch (status) {
		
		case STATE_OUTPUASE:
			status = STATE_PAUSE;
			myplayer.resume(false);
			break;
		case STATE_UNPAUSE:        //后台返回前台时的播放
		case STATE_BUFFER:
			myplayer.updateDisplay(holder);
			myplayer.resume(true);
			play_play();	
			break;
			
		case STATE_REPLAY: // replay the progress will start from 0;

			myplayer.updateDisplay(holder);
			play_play();
			break;
			
		case STATE_INIT:
			open();
			break;
			
		default:
			logger.d("-----error----error----error-----");
			myplayer.updateDisplay(holder);
		}
	}

	/***
	 * 横竖屏切换时先保存当前时间、提示文字和进度，重新初始化控制面板后再恢复
	 **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		logger.i("onConfigurationChanged");
		show();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Texts and progress are saved first because initLand and initVetical point the fields at
		// other views and reset the bar.
		CharSequence leftTime = mCurrentTime.getText();
		CharSequence rightTime = mTotalTime.getText();
		CharSequence updateText = updatePercent.getText();
		int progress = mProgress.getProgress();
		if (dm.widthPixels > dm.heightPixels) {
			initLand();
		} else {
			initVetical();
		}
		mCurrentTime.setText(leftTime);
		logger.e("mTotalTime.setText 0");
		mTotalTime.setText(rightTime);
		updatePercent.setText(updateText);
		mProgress.setProgress(progress);
		// The bar is re-enabled only while playing, since both inits disable it.
		if (status == STATE_PLAYING) {
			mProgress.setEnabled(true);
		}
	}

	private void open() {

		// When the user agent contains this marker, the play host is set from playUrl before
		// playback.
		if (GlobalSetting.userAgent.contains("MOT-MT870_TD")) {
			Utils.setPlayHost(playUrl);
		}
		if (playType == 0) {
			playVideo(playUrl);
		} else {
			// Network types need the data connection. If it is closed, openDC is called and
			// handleSystemEvent starts playback once it reports connected.
			if (controller.getSystemController().isDCOpened()) { 
				ifDataConnOpened = true;
				// A live seek in progress resumes from its seek URL rather than the live point.
				if (liveSeekFlag
						&& (playType == 2)
						&& playLiveSeekUrl != null) {
					playVideo(playLiveSeekUrl);
				} else {
					playVideo(playUrl);
				}

			} else {
				// open dc
				ifDataConnOpened = false;
				controller.getSystemController().openDC();
			}
		}
	}

	@Override
	protected void doMediaLogout() {
		
		// Logout only releases the player; the screen stays open.
		this.stop();
	}
}
