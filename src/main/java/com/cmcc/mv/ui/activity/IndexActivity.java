/*
 * Home screen of the video client: it turns two CacheIndex payloads from its intent into a search
 * box with hot words, a looping "special" gallery, a paged channel-package gallery and a notice
 * list. The notice list mixes unread messages, notices, rank and recommended videos. setupData
 * feeds initMyData, which fills every list and builds the special-pack bitmaps into the static
 * picMap before setupView binds them to views; onCreate reads recomIndex after super.init, so that
 * chain must already have run. Most actions go through the `handler` message codes: 1 and 2 for
 * notice rows, 3 to send a request, 4 to rebuild pictures, 5 to sync messages, 6 to open a detail
 * page. picMap is shared by createSpecialPic, scalePic and reLoadSpecialPic.
 */
package com.cmcc.mv.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.IndexPic;
import com.cmcc.mv.cs.model.Notice;
import com.cmcc.mv.cs.model.Pack;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.adapter.ChannelPackageGalleryAdapter;
import com.cmcc.mv.ui.adapter.NoticeListAdapter;
import com.cmcc.mv.ui.adapter.SpecialGalleryAdapter;
import com.cmcc.mv.ui.other.Contants;
import com.cmcc.mv.ui.other.Info;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends ParentActivity {

	/**
	 * Type codes stored in Info.noticeType; the handler compares a row's code with these to pick
	 * what a click opens or plays.
	 */
	public static String TYPE_NOTICE = "1";
	public static String TYPE_RECOMMEND = "2";
	public static String TYPE_RANK = "3";
	public static String TYPE_MESSAGE = "4";
	/**
	 * Static, so it outlives any one activity instance. It is keyed by the hashCode of a special
	 * pack's accessUrl, filled by createSpecialPic and read by scalePic; packs whose accessUrl
	 * hashes collide share one entry.
	 */
	public static Map<Integer, IndexPic> picMap = new HashMap<Integer, IndexPic>();
	/**
	 * With at least this many special packs the gallery starts deep inside a large position range
	 * so it can scroll both ways; with fewer it starts at 0.
	 */
	public static int specialNumber = 5;

	private List<Video> videoList;
	// 热点
	private List<Notice> noticeList;
	// 搜索
	private List<String> wordList;
	// 排行榜
	private List<Video> rankList;
	private String keyWord;

	/**
	 * cpList cut into pages of packageNumber. Each page is a subList view of cpList, so cpList
	 * must not change size while these pages are in use.
	 */
	private List<Pack>[] subCpList;
	private List<Pack> cpList;
	private List<Pack> specialList;
	private List<Pack> packageList;
	/**
	 * Address for the package-image request; when null, getPicture asks for nothing.
	 */
	private String packageImageUrl;

	private List<Info> infos;
	/**
	 * Result of the "0" query on the message cache; its size goes to NoticeListAdapter and is
	 * compared in onResume to spot new messages.
	 */
	private ArrayList<com.cmcc.mv.cs.model.Message> notRead;

	private LinearLayout searchMore;
	private EditText searchText;
	private ListView noticeView;
	private NoticeListAdapter noticeListAdapter;
	private Gallery cpGird;

	private RelativeLayout leftLayout;
	private RelativeLayout lsLayout;
	private RelativeLayout lsLayoutInvisible;
	/**
	 * The shorter side of the screen in pixels, used as the left part's width in landscape.
	 */
	private int widthOfScreen;
	private ChannelPackageGalleryAdapter channelPackageGalleryAdapter;
	private Gallery special;
	private SpecialGalleryAdapter specialGalleryAdapter;
	private InputMethodManager imm;

	/**
	 * Search root handed to UIUtils.sendSearch for both typed and hot-word searches.
	 */
	private Root searchRoot;

	/**
	 * Recommendation payload; its dataMap also seeds SearchMoreActivity, and it is passed to
	 * NoticeActivity with "contentPosition" set.
	 */
	private CacheIndex recomIndex;

	// 当前精选活动的position
	private int specialPosition = -1;
	/**
	 * Selected page of the channel gallery, -1 until the first selection. The touch listener
	 * multiplies it by packageNumber to find a pack.
	 */
	private int cpGirdPosition = -1;
	// 频道包滑动则设置为true,否则为false
	private boolean CpGalleryScoll = false;
	// 手指松开时所选中的item,-1为没有选中item
	private int CpGallerySellectId = -1;

	/**
	 * X position at ACTION_DOWN, the reference for telling a drag from a tap.
	 */
	private float downX;
	// 一页显示频道包的数目
	private int packageNumber = 8;

	private ImageView CPLeftArrow;
	private ImageView CPRightArrow;
	private Button searchButton;

	/**
	 * Up to three picture requests are built: package images, the login background and the music
	 * background, each null when nothing needs fetching. The first non-null one becomes the main
	 * request and carries the rest under "special_request". Example: with all three, caches is
	 * [pack, login, music] and pack carries [login, music]. Posting message 3 makes the handler
	 * call sendRequest.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalSetting.CLIENT_CURRENT_STATUS = 2;
		super.onCreate(savedInstanceState);
		logger.e("indexActivity  class");
		// createSpecialPic and setupView read SCREEN_TYPE, SCREEN_DENCITY and widthOfScreen, so
		// the screen is measured before init.
		initScreenWAndH();
		super.init(R.layout.p_index);
		List<CacheIndex> caches = new ArrayList<CacheIndex>();
		// 获取频道包图片
		CacheIndex mainPic = getPicture();
		if (mainPic != null) {
			caches.add(mainPic);
		}
		// 获取登录页大图片
		CacheIndex loginPic = UIUtils.getLoginBgPicture(recomIndex.dataMap, (String) recomIndex.dataMap.get("baseUrl"));
		if (loginPic != null) {
			caches.add(loginPic);
		}
		CacheIndex musicPic = getMusicPicture();
		if (musicPic != null) {
			caches.add(musicPic);
		}
		if (caches.size() > 1) {
			CacheIndex main = caches.get(0);
			// subList keeps a view over the original list, holding the extra requests after the
			// main one.
			caches = caches.subList(1, caches.size());
			main.mustRemmenberInfo.put("special_request", caches);
			handler.sendMessage(handler.obtainMessage(3, main));
		} else if (caches.size() > 0) {
			CacheIndex main = caches.get(0);
			handler.sendMessage(handler.obtainMessage(3, main));
		}
	}

	/**
	 * @Title: getPicture
	 * @Description: 获取频道包图片的请求，图片都已缓存时返回null
	 * @return CacheIndex 返回类型
	 */
	private CacheIndex getPicture() {
		CacheIndex picIndex = null;
		// Gathers the selected and unselected image names of every channel and special pack. If
		// isExist reports they are not all present, it returns a request for packageImageUrl;
		// otherwise, or when the URL is null, it returns null. cpList and specialList must already
		// be built by initMyData.
		if (packageImageUrl != null) {
			List<String> packageImageIndexList = new ArrayList<String>();
			for (Pack prp : cpList) {
				packageImageIndexList.add(prp.selectImage);
				packageImageIndexList.add(prp.unSelectImage);
			}
			for (Pack prp : specialList) {
				packageImageIndexList.add(prp.selectImage);
				packageImageIndexList.add(prp.unSelectImage);
			}
			picIndex = new CacheIndex(packageImageUrl, 3, -1, 5, "file");
			if (!isExist(packageImageIndexList)) {
				return picIndex;
			}

		}
		return null;
	}

	/**
	 * @Title: getMusicPicture
	 * @Description: 音乐大背景图的请求，图片都已缓存时返回null
	 * @return CacheIndex 返回类型
	 */
	private CacheIndex getMusicPicture() {
		CacheIndex picIndex = null;
		// The request is built only when the default root and a non-empty default list exist and
		// isExist reports that list is not fully present; otherwise null is returned.
		if (GlobalSetting.PLAYER_PIC_LIST_DEFAULT_ROOT != null && GlobalSetting.PLAYER_PIC_DEFAULT_LIST != null
				&& !GlobalSetting.PLAYER_PIC_DEFAULT_LIST.isEmpty()) {
			if (!isExist(GlobalSetting.PLAYER_PIC_DEFAULT_LIST)) {
				picIndex = new CacheIndex(GlobalSetting.PLAYER_PIC_LIST_DEFAULT_ROOT, 3, -1, 45, "file");
			}
		} else {
			logger.d("---music---default--pic---is---null---");
		}
		return picIndex;
	}

	@Override
	protected void setupData() {
		super.setupData();
		// Both extras are required: a missing one makes the cast value null and getInfo throws.
		// This local recomIndex shadows the field, which initMyData sets.
		CacheIndex recomIndex = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_recom_to_index"))
				.getInfo();
		CacheIndex packIndex = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_package_to_index"))
				.getInfo();
		logger.e(recomIndex);
		logger.e(packIndex);
		initMyData(packIndex, recomIndex);

	}

	/**
	 * @param packIndex
	 * @param recomIndex
	 * @Description: 初始化数据
	 * @return void 返回类型
	 */
	private void initMyData(CacheIndex packIndex, CacheIndex recomIndex) {
		// Every list read from a dataMap falls back to an empty list when its key is absent, so
		// later size checks never see null for these.
		this.recomIndex = recomIndex;
		if (recomIndex.dataMap != null) {
			noticeList = recomIndex.dataMap.get("noticeList") == null ? (new ArrayList<Notice>())
					: (List<Notice>) recomIndex.dataMap.get("noticeList");
			videoList = recomIndex.dataMap.get("recommendVideo") == null ? (new ArrayList<Video>())
					: (List<Video>) recomIndex.dataMap.get("recommendVideo");
			rankList = recomIndex.dataMap.get("rankingVideo") == null ? (new ArrayList<Video>())
					: (List<Video>) recomIndex.dataMap.get("rankingVideo");
			// 搜索
			if (recomIndex.dataMap.get("searchkeyword") != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, List<String>> maps = (HashMap<String, List<String>>) recomIndex.dataMap
						.get("searchkeyword");
				// Hot words live under the key from the index_keyword string resource. The first
				// word becomes the search box text only when there are at least two words;
				// initializeSerachWord then shows the words from index 1 on.
				if (maps.containsKey(context.getString(R.string.index_keyword))) {
					wordList = maps.get(context.getString(R.string.index_keyword));
					if (wordList.size() > 1) {
						keyWord = wordList.get(0);
					}
				}
			}
			searchRoot = (Root) recomIndex.dataMap.get("searchkeywordroot");
			// Keeps wordList non-null for setupView; if dataMap itself is null, wordList stays
			// null and initializeSerachWord treats it as empty.
			if (wordList == null) {
				wordList = new ArrayList<String>();
			}
		}
		// A null packIndex.dataMap leaves packageList null, so both pack lists end up empty.
		if (packIndex.dataMap != null) {
			packageImageUrl = (String) packIndex.dataMap.get("packageImage");
			packageList = packIndex.dataMap.get("packageList") == null ? (new ArrayList<Pack>())
					: (List<Pack>) packIndex.dataMap.get("packageList");
		}
		specialList = new ArrayList<Pack>();
		cpList = new ArrayList<Pack>();
		if (packageList != null) {
			for (int i = 0; i < packageList.size(); i++) {
				Pack programPackage = packageList.get(i);
				// Type "2" packs go to the channel gallery, type "1" to the special gallery, and
				// any other type is dropped.
				if (programPackage.type.equals("2")) {
					cpList.add(programPackage);
				} else if (programPackage.type.equals("1")) {
					specialList.add(programPackage);
				}

			}
		}
		// Row order matters: the unread message row, if any, is always first, then the first
		// notice, the first rank video and every recommended video. Message 5 and doSMSComeIn rely
		// on the message row sitting at index 0.
		infos = new ArrayList<Info>();
		notRead = database.queryAllSmsCacheIndexOrderBy("0");
		if (notRead.size() > 0) {
			Video v = new Video();
			v.name = notRead.get(0).msgName;
			Info msg = new Info(TYPE_MESSAGE, v);
			infos.add(msg);
		}
		if (noticeList != null && noticeList.size() > 0) {
			Info notic = new Info(TYPE_NOTICE, noticeList.get(0));
			infos.add(notic);
		}
		if (rankList != null && rankList.size() > 0) {
			// Global rank URL built from the first rank video's root; the handler's rank click
			// requests it.
			Contants.SERVER_SORTLIST_URL = rankList.get(0).root.baseUrl + rankList.get(0).root.sectionRoot;
			Info rank = new Info(TYPE_RANK, rankList.get(0));
			infos.add(rank);
		}
		if (videoList != null) {
			for (int i = 0; i < videoList.size(); i++) {
				Info recommend = new Info(TYPE_RECOMMEND, videoList.get(i));
				infos.add(recommend);
			}
		}

		// 按每页packageNumber个把频道包分页
		int page = cpList.size() / packageNumber;
		// Ceiling division. Example: 19 packs with 8 per page gives 19/8 = 2 plus a remainder, so
		// 3 pages covering [0,8), [8,16) and [16,19). Zero packs gives an empty array.
		if (cpList.size() % packageNumber != 0) {
			page++;
		}
		subCpList = new List[page];
		for (int i = 0; i < page; i++) {
			int end = packageNumber * (i + 1);
			if (end > cpList.size()) {
				end = cpList.size();
			}
			subCpList[i] = cpList.subList(packageNumber * i, end);
		}
		// Builds bitmaps only once per flag; reLoadSpecialPic resets the flag to rebuild them.
		createSpecialPic(specialList);
	}

	/**
	 * @Description: 获取屏幕的宽高以及密度
	 * @return void 返回类型
	 */
	private void initScreenWAndH() {
		// Density goes to SCREEN_DENCITY, which scales the hot-word width estimate.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GlobalSetting.SCREEN_DENCITY = dm.density;

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHight = display.getHeight();
		logger.e("----------W  H----------" + dm.widthPixels + "-------" + dm.heightPixels + "---------------"
				+ dm.density);
		// Minimum of width and height, so it is the same in both orientations.
		widthOfScreen = screenHight > screenWidth ? screenWidth : screenHight;
		// Exact pixel sizes in either orientation map to SCREEN_TYPE codes; for example, 800x480
		// gives 2. Any other size leaves SCREEN_TYPE untouched, and the later switches fall to
		// their default branches.
		if ((screenWidth == 320 && screenHight == 480) || (screenWidth == 480 && screenHight == 320)) {
			GlobalSetting.SCREEN_TYPE = 1;
		} else if ((screenWidth == 360 && screenHight == 640) || (screenWidth == 640 && screenHight == 360)) {
			GlobalSetting.SCREEN_TYPE = 3;
		} else if ((screenWidth == 480 && screenHight == 800) || (screenWidth == 800 && screenHight == 480)) {
			GlobalSetting.SCREEN_TYPE = 2;
		} else if ((screenWidth == 480 && screenHight == 854) || (screenWidth == 854 && screenHight == 480)) {
			GlobalSetting.SCREEN_TYPE = 4;
		} else if ((screenWidth == 240 && screenHight == 400) || (screenWidth == 400 && screenHight == 240)) {
			GlobalSetting.SCREEN_TYPE = 5;
		} else if ((screenWidth == 240 && screenHight == 320) || (screenWidth == 320 && screenHight == 240)) {
			GlobalSetting.SCREEN_TYPE = 6;
		} else if ((screenWidth == 540 && screenHight == 960) || (screenWidth == 960 && screenHight == 540)) {
			GlobalSetting.SCREEN_TYPE = 7;
		} else if ((screenWidth == 640 && screenHight == 960) || (screenWidth == 960 && screenHight == 640)) {
			// 960＊640
			GlobalSetting.SCREEN_TYPE = 8;
		}
	}

	@Override
	public void setupView() {
		super.setupView();
		setTitle(R.string.app_name);
		// 手机竖屏时
		if (GlobalSetting.SCREEN_TYPE == 1
				&& getResources().getConfiguration().orientation == 1) {
			// On a type 1 screen in portrait (orientation 1), the channel container height is
			// fixed at 89 pixels.
			if (findViewById(R.id.cp_container).getLayoutParams() != null) {
				findViewById(R.id.cp_container).getLayoutParams().height = 89;
			}
		}

		lsLayout = (RelativeLayout) findViewById(R.id.list_index);
		lsLayoutInvisible = (RelativeLayout) findViewById(R.id.list_index_invisible);
		leftLayout = (RelativeLayout) findViewById(R.id.left_part);
		searchText = (EditText) findViewById(R.id.search_result_text);
		// keyWord is null when there were fewer than two hot words.
		searchText.setText(keyWord);
		searchText.setFocusableInTouchMode(true);
		searchText.setOnFocusChangeListener(wordLayoutListener);
		searchText.addTextChangedListener(searchTextChangedListener);
		imm = (InputMethodManager) MVApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		searchButton = (Button) findViewById(R.id.search_result_button);
		searchButton.setOnClickListener(searchClickListener);

		LinearLayout wordLayout = (LinearLayout) findViewById(R.id.wordLayout);
		// Each screen type picks the hot-word margin, top margin and row height. Types 1, 3 and 5
		// use 10/0/23, type 6 uses 8/0/18, and every other type uses 20/2/40.
		switch (GlobalSetting.SCREEN_TYPE) {
			case 1:
				initializeSerachWord(wordLayout, wordList, 10, 0, 23);
				break;
			case 2:
				initializeSerachWord(wordLayout, wordList, 20, 2, 40);
				break;
			case 3:
				initializeSerachWord(wordLayout, wordList, 10, 0, 23);
				break;
			case 4:
				initializeSerachWord(wordLayout, wordList, 20, 2, 40);
				break;
			case 5:
				initializeSerachWord(wordLayout, wordList, 10, 0, 23);
				break;
			case 6:
				initializeSerachWord(wordLayout, wordList, 8, 0, 18);
				break;
			case 7:
				initializeSerachWord(wordLayout, wordList, 20, 2, 40);
				break;
			case 8:
				initializeSerachWord(wordLayout, wordList, 20, 2, 40);
				break;
			default:
				initializeSerachWord(wordLayout, wordList, 20, 2, 40);
				break;
		}

		searchMore = (LinearLayout) findViewById(R.id.index_search_more);
		searchMore.setOnClickListener(searchClickListener);
		searchMore.setOnFocusChangeListener(wordLayoutListener);
		// With no special packs the gallery is never set up and `special` stays null, which
		// message 4 checks before use.
		if (specialList.size() > 0) {
			special = (Gallery) findViewById(R.id.special_gallery);
			specialGalleryAdapter = new SpecialGalleryAdapter(context, specialList);
			special.setAdapter(specialGalleryAdapter);
			special.setOnItemSelectedListener(onSpecialItemSelectedListener);
			special.setOnItemClickListener(specialItemClickListener);
			// specialPosition is computed only while negative, so a value kept from earlier
			// survives. It is aligned to a multiple of the list size so it maps to pack 0.
			// Example: max = 1073741823 and 6 packs gives a remainder of 3, so it starts at
			// 1073741820, which mod 6 is 0.
			if (specialList.size() >= specialNumber) {
				if (specialPosition < 0) {
					int max = Integer.MAX_VALUE / 2;
					specialPosition = max - (max % specialList.size());
				}
			} else {
				specialPosition = 0;
			}
			special.setSelection(specialPosition);
		}
		noticeView = (ListView) findViewById(R.id.noticeList);
		noticeListAdapter = new NoticeListAdapter(context, infos, handler, notRead.size());
		noticeView.setAdapter(noticeListAdapter);
		noticeView.setFocusableInTouchMode(true);
		noticeView.setItemsCanFocus(true);
		noticeView.setVerticalScrollBarEnabled(false);
		noticeView.setSelector(android.R.color.transparent);

		cpGird = (Gallery) findViewById(R.id.cpGallery);
		channelPackageGalleryAdapter = new ChannelPackageGalleryAdapter(context, subCpList, CPGirdHanlder);
		cpGird.setAdapter(channelPackageGalleryAdapter);
		cpGird.setHorizontalFadingEdgeEnabled(false);
		cpGird.setOnItemSelectedListener(onCPItemSelectedListener);
		cpGird.setOnTouchListener(onTouchListener);
		cpGird.setFocusableInTouchMode(true);
		// On first setup cpGirdPosition is still -1.
		cpGird.setSelection(cpGirdPosition);

		CPRightArrow = (ImageView) findViewById(R.id.cpGallery_next);
		CPLeftArrow = (ImageView) findViewById(R.id.cpGallery_back);
		// Orientation 1 is portrait, where noticeView belongs in lsLayout; in landscape it moves
		// to lsLayoutInvisible and the left part takes the shorter screen side.
		// onConfigurationChanged repeats this when the device rotates.
		if (getResources().getConfiguration().orientation == 1) {
			if (lsLayout.findViewById(R.id.noticeList) == null) {
				lsLayoutInvisible.removeView(noticeView);
				lsLayout.addView(noticeView);
			}
		} else {
			if (lsLayout.findViewById(R.id.noticeList) != null) {
				leftLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthOfScreen, LinearLayout.LayoutParams.WRAP_CONTENT));
				lsLayout.removeView(noticeView);
				lsLayoutInvisible.addView(noticeView);
			}
		}
	}

	/**
	 * 初始化搜索热词
	 * 
	 * @param wordLayout
	 */
	private void initializeSerachWord(LinearLayout wordLayout, List<String> wordList, int gap, int topGap, int height) {
		// Width is estimated from 18dp text. A letter or digit counts as half the scaled size plus
		// 2 px, any other character counts as the full scaled size, and each word adds the gap.
		// Example: density 1.5 gives 27, so "MV直播" with gap 20 costs 2*15.5 + 2*27 + 20 = 105. A
		// word that would reach the layout width is skipped and its width taken back, but later
		// shorter words can still fit. layoutWidth is an explicit pixel width from the layout
		// parameters.
		float dencity = 18.0f * GlobalSetting.SCREEN_DENCITY;
		if (wordList == null || wordList.size() == 0) {
		} else {
			// 最外层的layout的宽度
			int layoutWidth = wordLayout.getLayoutParams().width;
			// 控件的实际宽度,控件中间的边距,控件之间间距
			int trueWidth = 0;
			// 建立热词的layout
			LinearLayout.LayoutParams spacing = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
			spacing.setMargins(gap, topGap, 0, 0);
			// With several words, index 0 is skipped because it already fills the search box; a
			// lone word is shown as a hot word with id 0.
			if (wordList.size() > 1) {
				for (int i = 1; i < wordList.size(); i++) {
					// 存储字符串中的字母和数字，然后计算出实际宽度
					char[] temp = wordList.get(i).toCharArray();
					int charNumber = 0;
					for (int j = 0; j < temp.length; j++) {
						if ((temp[j] >= '0' && temp[j] <= '9') || (temp[j] >= 'a' && temp[j] <= 'z')
								|| (temp[j] >= 'A' && temp[j] <= 'Z')) {
							charNumber++;
						}
					}
					// The compound assignment truncates to int, and the subtraction below
					// truncates the same way.
					trueWidth += charNumber * (dencity / 2.0f + 2.0f)
							+ (wordList.get(i).length() - charNumber) * dencity + gap;
					// 实际宽度小于layout的宽度时添加热词，否则撤回该宽度
					if (trueWidth < layoutWidth) {
						wordLayout.addView(createText(i, wordList.get(i), spacing));
					} else {
						trueWidth -= charNumber
								* (dencity / 2.0f + 2.0f)
								+ (wordList.get(i).length() - charNumber) * dencity + gap;
					}
				}
			} else {
				wordLayout.addView(createText(0, wordList.get(0), spacing));
			}
		}
	}

	/**
	 * 创建搜索热词
	 * 
	 * @param id
	 * @param text
	 * @param lp
	 * @return
	 */
	private TextView createText(int id, String text, LinearLayout.LayoutParams lp) {
		// The id is the word's index in wordList. All hot words share one LayoutParams, and a
		// click reaches searchClickListener's last branch, which searches the word's text.
		TextView wordText = new TextView(context);
		wordText.setId(id);
		wordText.setText(text);
		wordText.setTextColor(context.getResources().getColorStateList(R.drawable.index_text_selector));
		wordText.setGravity(Gravity.CENTER_VERTICAL);
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		wordText.setLayoutParams(lp);
		wordText.setOnFocusChangeListener(wordLayoutListener);
		wordText.setOnClickListener(searchClickListener);
		return wordText;
	}

	private boolean ifCreateSpecialPic = false;

	/**
	 * @param specialList
	 * @Description: 创建精选的图片
	 * @return void 返回类型
	 */
	private void createSpecialPic(List<Pack> specialList) {
		// For each special pack it builds three looks: big from the selected image, center and
		// small from the unselected image. Each look gets its own scale and text margins per
		// screen type. A cached file's name is CACHE_PIC_MAIN plus the image path with every "/"
		// replaced by "_". If the unselected file is missing, `bitmap` still holds the selected
		// image, so center and small reuse it. If both are missing, all three bitmaps are null.
		if (!ifCreateSpecialPic) {
			ifCreateSpecialPic = true;
			for (Pack p : specialList) {
				IndexPic pic = new IndexPic();
				Bitmap bitmap = null;
				if (p.selectImage != null) {
					String path = GlobalSetting.CACHE_PIC_MAIN + p.selectImage.replaceAll("/", "_");
					File file = new File(path);
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(path);
					}
				}
				int bottomMargin, topMargin;
				float scale;
				switch (GlobalSetting.SCREEN_TYPE) {
					case 1:
						bottomMargin = 15;
						topMargin = 10;
						scale = 0.7f;
						break;
					case 2:
						bottomMargin = 25;
						topMargin = 12;
						scale = 1.0f;
						break;
					case 3:
						bottomMargin = 25;
						topMargin = 12;
						scale = 1.0f;
						break;
					case 4:
						bottomMargin = 25;
						topMargin = 12;
						scale = 1.0f;
						break;
					case 5:
						bottomMargin = 12;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 6:
						bottomMargin = 12;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 7:
						bottomMargin = 13;
						topMargin = 9;
						scale = 1.0f;
						break;
					case 8:// 960 640
						bottomMargin = 38;
						topMargin = 14;
						scale = 1.2f;
						break;
					default:
						bottomMargin = 25;
						topMargin = 12;
						scale = 1.0f;
						break;
				}
				pic.bottomMargin_big = bottomMargin;
				pic.topMargin_big = topMargin;
				pic.bigBit = scaleBitmap(bitmap, scale);

				if (p.unSelectImage != null) {
					String path = GlobalSetting.CACHE_PIC_MAIN + p.unSelectImage.replaceAll("/", "_");
					File file = new File(path);
					if (file.exists()) {
						bitmap = BitmapFactory.decodeFile(path);
					}
				}
				// This switch has no case 3, so screen type 3 takes the default values here.
				switch (GlobalSetting.SCREEN_TYPE) {
					case 1:
						bottomMargin = 22;
						topMargin = 4;
						scale = 0.8f;
						break;
					case 2:
						bottomMargin = 37;
						topMargin = 10;
						scale = 0.8f;
						break;
					case 4:
						bottomMargin = 37;
						topMargin = 10;
						scale = 0.8f;
						break;
					case 5:
						bottomMargin = 16;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 6:
						bottomMargin = 16;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 7:
						bottomMargin = 13;
						topMargin = 10;
						scale = 0.8f;
						break;
					case 8:// 960 640
						bottomMargin = 42;
						topMargin = 14;
						scale = 1.2f;
						break;
					default:
						bottomMargin = 33;
						topMargin = 12;
						scale = 0.8f;
						break;
				}
				pic.bottomMargin_center = bottomMargin;
				pic.topMargin_center = topMargin;
				pic.centerBit = scaleBitmap(bitmap, scale);

				switch (GlobalSetting.SCREEN_TYPE) {
					case 1:
						bottomMargin = 27;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 2:
						bottomMargin = 46;
						topMargin = 9;
						scale = 0.6f;
						break;
					case 3:
						bottomMargin = 46;
						topMargin = 9;
						scale = 0.6f;
						break;
					case 4:
						bottomMargin = 46;
						topMargin = 9;
						scale = 0.6f;
						break;
					case 5:
						bottomMargin = 20;
						topMargin = 3;
						scale = 0.4f;
						break;
					case 6:
						bottomMargin = 22;
						topMargin = 2;
						scale = 0.4f;
						break;
					case 7:
						bottomMargin = 12;
						topMargin = 4;
						scale = 0.6f;
						break;
					case 8:// 960 640
						bottomMargin = 58;
						topMargin = 0;
						scale = 1.2f;
						break;
					default:
						bottomMargin = 46;
						topMargin = 9;
						scale = 0.6f;
						break;
				}
				pic.bottomMargin_small = bottomMargin;
				pic.topMargin_small = topMargin;
				pic.smallBit = scaleBitmap(bitmap, scale);

				// Entries are keyed by accessUrl's hash, the same key scalePic looks up.
				picMap.put(p.accessUrl.hashCode(), pic);
			}
		}

	}

	/**
	 * @param
	 * @Description: 搜索热词和更多按钮的动画
	 * @return void 返回类型
	 */

	private void setA(final TextView tv, int aid) {
		// The text takes the highlight color when the animation starts or repeats and turns white
		// when it ends; null views are ignored.
		if (tv != null) {
			Animation animation = AnimationUtils.loadAnimation(context, aid);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					tv.setTextColor(Color.rgb(108, 188, 213));
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					tv.setTextColor(Color.rgb(108, 188, 213));
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					tv.setTextColor(Color.WHITE);
				}
			});
			tv.startAnimation(animation);
			tv.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 第三个参数，type=0 表示中间；=1表示两边，text大小 ； =2 表示边边，text大小
	 * 
	 * @Description: 调整精选按钮图片和文字大小
	 * @return void 返回类型
	 */
	private void scalePic(View v, int position, int type, int textSize) {
		((TextView) v.findViewById(R.id.special_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		// position modulo the list size maps the gallery's large virtual position back to a pack.
		// The pack's entry must already be in picMap. Type 0 is the centered item with white text
		// and the big bitmap, type 1 its direct neighbors, and type 2 the outer items.
		IndexPic pic = picMap.get(specialList.get(position % specialList.size()).accessUrl.hashCode());
		LinearLayout.LayoutParams tv = (LinearLayout.LayoutParams) ((TextView) v.findViewById(R.id.special_text))
				.getLayoutParams();
		ImageView iv = (ImageView) v.findViewById(R.id.special_image);
		TextView tvw = (TextView) v.findViewById(R.id.special_text);
		if (type == 0) {
			tvw.setTextColor(Color.WHITE);
			tv.bottomMargin = pic.bottomMargin_big;
			tv.topMargin = pic.topMargin_big;
			iv.setImageBitmap(pic.bigBit);
		} else if (type == 1) {
			tvw.setTextColor(Color.BLACK);
			tv.bottomMargin = pic.bottomMargin_center;
			tv.topMargin = pic.topMargin_center;
			iv.setImageBitmap(pic.centerBit);
		} else if (type == 2) {
			tvw.setTextColor(Color.BLACK);
			tv.bottomMargin = pic.bottomMargin_small;
			tv.topMargin = pic.topMargin_small;
			iv.setImageBitmap(pic.smallBit);
		}
	}

	/**
	 * @Description: 通过缩放比率来得到新的图
	 * @return Bitmap 返回类型
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Bitmap bitmap1 = null;
		// Scales both axes by the same factor with filtering; for example, 200x100 at 0.6 gives
		// 120x60. A null bitmap returns null.
		if (bitmap != null) {
			android.graphics.Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap1;
	}

	/**
	 * @Description: 下一个页面
	 * @return void 返回类型
	 */
	private void goToPackage(String accessUrl, String packageName) {
		// The pack name travels in "title_name_2" for the next screen's title.
		CacheIndex index = new CacheIndex(accessUrl, 2, 3, 6, "jsp");
		index.mustRemmenberInfo.put("title_name_2", packageName);
		sendRequest(index);
	}

	/**
	 * @Description: 重新生成精选图片------在onResume中调用
	 * @return void 返回类型
	 */
	private void reLoadSpecialPic() {
		// Clears the static map and rebuilds it. The handler runs this on message 4, which
		// onResume always posts.
		ifCreateSpecialPic = false;
		picMap.clear();
		createSpecialPic(specialList);
	}

	/**
	 * 如果输入法存在则关闭输入法
	 */
	private void closeIME() {
		// Hides the keyboard only when the input method manager reports it is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}
	}

	View.OnFocusChangeListener wordLayoutListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the search box losing focus hides the keyboard; the other views that share this
			// listener cause no action.
			if (v.getId() == R.id.search_result_text && !hasFocus) {
				imm = (InputMethodManager) MVApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		}
	};

	TextWatcher searchTextChangedListener = new TextWatcher() {

		private CharSequence temp;// 监听前的文本
		private int selectionStart;// 光标开始位置
		private int selectionEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置，超过最大长度后截断 */
			selectionStart = searchText.getSelectionStart();
			selectionEnd = searchText.getSelectionEnd();
			logger.e("selectionStart---===========--------" + selectionStart);
			logger.e("selectionEnd---===========--------" + selectionEnd);
			logger.e("s.length()-------####-----------" + s.length());
			// Input is capped at 20 characters. setText re-enters this callback, but the length is
			// then exactly 20, so it does not loop, and the cursor is put at the end.
			if (s.length() > 20) {
				Toast.makeText(context, R.string.index_edittext_tip, 2 * 1000).show();
				s.delete(20, s.length());
				searchText.setText(s);
				searchText.setSelection(20);
				logger.e("s.length()_after_delete-------####-----------" + s.length());
			}
		}
	};

	/*
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
			// Back is consumed and shows dialog 304 instead of finishing the activity.
			case KeyEvent.KEYCODE_BACK:
				showMyDialog(304);
				flag = true;
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

	/**
	 * 手指接触cpGird时分为三种情况
	 * ---滑动CpGallery时---放开手指时CpGalleryScoll=true,
	 * ---手指点在不同的按钮上但不移动--CpGallerySellectId的值不同
	 * ---手指没有点在Cp按钮上--CpGallerySellectId=-1
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			closeIME();
			// On release, a drag only clears the flag. A tap on a cell reported through
			// CPGirdHanlder opens that pack at page*8 + cell; for example, page 1, cell 3 is pack
			// 11. The size check covers the short last page. Returning false lets the Gallery
			// still scroll and select.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (CpGalleryScoll) {
					CpGalleryScoll = false;
				} else {
					if (CpGallerySellectId >= 0) {
						int positon = cpGirdPosition * packageNumber + CpGallerySellectId;
						if (positon < cpList.size()) {
							channelPackageGalleryAdapter.setBackground(cpGirdPosition, CpGallerySellectId);
							CpGalleryScoll = false;
							CpGallerySellectId = -1;
							goToPackage(cpList.get(positon).accessUrl, cpList.get(positon).name);
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Movement of more than 15 px either way from the down point counts as a drag and
				// refreshes the adapter's views.
				if (downX - event.getX() > 15 || downX - event.getX() < -15) {
					CpGalleryScoll = true;
					channelPackageGalleryAdapter.flushView();
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
			}
			return false;
		}
	};

	/**
	 * 接收到CpGallery中要选中Id的消息，这之后就可以根据onTouchListener（）
	 * 选择CpGalleryItem的背景
	 */
	Handler CPGirdHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter is given this handler; msg.what carries the touched cell's index within
			// its page.
			CpGallerySellectId = msg.what;
			super.handleMessage(msg);
		}
	};

	AdapterView.OnItemSelectedListener onCPItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			closeIME();
			cpGirdPosition = position;
			// 只有一页不需要显示箭头
			if (subCpList.length < 2) {
				CPLeftArrow.setVisibility(View.INVISIBLE);
				CPRightArrow.setVisibility(View.INVISIBLE);
			} else if (position == 0) {
				CPLeftArrow.setVisibility(View.INVISIBLE);
				CPRightArrow.setVisibility(View.VISIBLE);
			} else if (position == subCpList.length - 1) {
				CPRightArrow.setVisibility(View.INVISIBLE);
				CPLeftArrow.setVisibility(View.VISIBLE);
			} else {
				CPRightArrow.setVisibility(View.VISIBLE);
				CPLeftArrow.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	AdapterView.OnItemSelectedListener onSpecialItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// The selected view is styled big, and the visible children one and two slots away get
			// smaller looks and their own backgrounds. p is found among visible children, and
			// getChildAt returns null past either end, so missing neighbors are skipped.
			if (v != null) {
				closeIME();
				specialPosition = position;
				v.findViewById(R.id.special_gallery_layout).setBackgroundResource(R.drawable.head_button_3);
				scalePic(v, position, 0, 18);
				int p = 0;
				// 查找选择的view所处的位置
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (parent.getChildAt(i).equals(v)) {
						p = i;
						break;
					}
				}
				if (parent.getChildAt(p - 1) != null) {
					parent.getChildAt(p - 1).findViewById(R.id.special_gallery_layout)
							.setBackgroundResource(R.drawable.head_button_2);
					scalePic(parent.getChildAt(p - 1), position - 1, 1, 16);
				}
				if (parent.getChildAt(p + 1) != null) {
					parent.getChildAt(p + 1).findViewById(R.id.special_gallery_layout)
							.setBackgroundResource(R.drawable.head_button_4);
					scalePic(parent.getChildAt(p + 1), position + 1, 1, 16);
				}
				if (parent.getChildAt(p - 2) != null) {
					parent.getChildAt(p - 2).findViewById(R.id.special_gallery_layout)
							.setBackgroundResource(R.drawable.head_button_1);
					scalePic(parent.getChildAt(p - 2), position - 2, 2, 13);
				}
				if (parent.getChildAt(p + 2) != null) {
					parent.getChildAt(p + 2).findViewById(R.id.special_gallery_layout)
							.setBackgroundResource(R.drawable.head_button_5);
					scalePic(parent.getChildAt(p + 2), position + 2, 2, 13);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	AdapterView.OnItemClickListener specialItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			closeIME();
			// Only a click on the item already centered opens its pack; a click elsewhere just
			// lets the gallery move there.
			if (specialPosition == position) {
				position = position % specialList.size();
				goToPackage(specialList.get(position).accessUrl, specialList.get(position).name);
			}
		}
	};
	/** 搜索 **/
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeIME();
			// Three click sources share this listener: the "more" button opens SearchMoreActivity
			// with the recommendation data and keyword, the search button searches the typed text,
			// and any other view is a hot-word TextView whose text is searched.
			if (v.getId() == R.id.index_search_more) {
				TextView tv = (TextView) v.findViewById(R.id.index_search_more_text);
				// 点击动画
				setA(tv, R.anim.popup_out2);
				CacheIndex index = new CacheIndex();
				index.dataMap = recomIndex.dataMap;
				index.mustRemmenberInfo.put("search_keyword", keyWord);
				accessNextPage(index, SearchMoreActivity.class);

			} else if (v.getId() == R.id.search_result_button) {
				UIUtils.sendSearch(searchRoot, searchText.getText().toString(), IndexActivity.this);
			} else {
				TextView tv = (TextView) v;
				setA(tv, R.anim.popup_out);
				UIUtils.sendSearch(searchRoot, tv.getText().toString(), IndexActivity.this);
			}
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes 1 and 2 carry a notice-list row view, whose list position selects the Info.
			// Code 1 opens lists: notices with contentPosition -1, a recommended video's package
			// page, the rank list from SERVER_SORTLIST_URL, or the message box.
			if (msg.what == 1) {
				View view = (View) msg.obj;
				int position = noticeView.getPositionForView(view);
				closeIME();
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				Info info = infos.get(position);
				if (info != null) {
					if (TYPE_NOTICE.equals(info.noticeType)) {
						recomIndex.mustRemmenberInfo.put("contentPosition", -1);
						accessNextPage(recomIndex, NoticeActivity.class);
					} else if (TYPE_RECOMMEND.equals(info.noticeType)) {
						Video content = (Video) info.notice;
						goToPackage(content.root.baseUrl + content.root.sectionRoot + content.paramUrl,
								content.nodeName);
					} else if (TYPE_RANK.equals(info.noticeType)) {
						CacheIndex index = new CacheIndex(Contants.SERVER_SORTLIST_URL, 3, 14, 14, "action");
						index.mustRemmenberInfo.put("title_name_2",
								IndexActivity.this.getString(R.string.hotrank_title));
						sendRequest(index);
					} else if (TYPE_MESSAGE.equals(info.noticeType)) {
						accessNextPage(MessageBoxActivity.class);
					}
				}
			} else if (msg.what == 2) {
				View view = (View) msg.obj;
				// Code 2 plays or opens the item itself: a notice at its index in noticeList, a
				// recommended video, the rank list from 0, or the newest unread message.
				int position = noticeView.getPositionForView(view);
				logger.d("the position click in IndexActivity" + position);
				closeIME();
				Info info = infos.get(position);
				if (info != null) {
					if (TYPE_NOTICE.equals(info.noticeType)) {
						recomIndex.mustRemmenberInfo.put("contentPosition", noticeList.indexOf(info.notice));
						accessNextPage(recomIndex, NoticeActivity.class);
					} else if (TYPE_RECOMMEND.equals(info.noticeType)) {
						Video content = (Video) info.notice;
						int currentPosition = 0;
						// Finds the clicked video's index by paramUrl; for example, a match on the
						// third entry gives 2. With no match the count ends at the list size.
						for (Video video : videoList) {
							if (video.paramUrl.equals(content.paramUrl)) {
								break;
							} else {
								currentPosition++;
							}
						}
						UIUtils.doVideoPlay(currentPosition, videoList, IndexActivity.this);
					} else if (TYPE_RANK.equals(info.noticeType)) {
						UIUtils.doVideoPlay(0, rankList, IndexActivity.this);
					} else if (TYPE_MESSAGE.equals(info.noticeType)) {
						logger.d("----TYPE_MESSAGE---1-----");
						com.cmcc.mv.cs.model.Message temp = notRead.get(0);
						// Marks the first unread message with "1" and plays its content if the
						// update returns one.
						temp = database.updateSmsCacheIndexByUrlHashCode(temp.msgUrlHashCode,
								"1");
						if (temp != null && temp.content != null) {
							Video content = temp.content;
							List<Video> ll = new ArrayList<Video>();
							ll.add(content);
							UIUtils.doVideoPlay(0, ll, IndexActivity.this);
						}
					}

				}
			} else if (msg.what == 3) {
				// Code 3 comes from onCreate with the picture request to send.
				sendRequest((CacheIndex) msg.obj);
			} else if (msg.what == 4) {
				logger.d("-------------refreshPicture");
				// Code 4 rebuilds the special bitmaps and both gallery adapters, restoring the
				// saved selections; galleries never created are skipped.
				reLoadSpecialPic();
				if (cpGird != null) {
					channelPackageGalleryAdapter = new ChannelPackageGalleryAdapter(context, subCpList, CPGirdHanlder);
					cpGird.setAdapter(channelPackageGalleryAdapter);
					cpGird.setSelection(cpGirdPosition);
				}
				if (special != null) {
					specialGalleryAdapter = new SpecialGalleryAdapter(context, specialList);
					special.setAdapter(specialGalleryAdapter);
					special.setSelection(specialPosition);
				}
			} else if (msg.what == 5) {
				logger.e("sssssssssssssssssssssssssssssssssssssssssssss");
				// Code 5 syncs the message row at index 0 with notRead: it updates or inserts the
				// row when messages exist, removes it when none remain, and rebinds the list.
				if (notRead.size() > 0) {
					Video v = new Video();
					v.name = notRead.get(0).msgName;
					if (infos.size() > 0 && infos.get(0).noticeType == TYPE_MESSAGE) {
						infos.get(0).notice = v;

					} else {
						Info inf = new Info(TYPE_MESSAGE, v);
						infos.add(0, inf);
					}
					noticeListAdapter = new NoticeListAdapter(context, infos, handler, notRead.size());
					noticeView.setAdapter(noticeListAdapter);
				} else {
					if (infos.size() > 0 && infos.get(0).noticeType == TYPE_MESSAGE) {
						infos.remove(0);
						noticeListAdapter = new NoticeListAdapter(context, infos, handler, notRead.size());
						noticeView.setAdapter(noticeListAdapter);
					}
				}
			} else if (msg.what == 6) {
				// Code 6 resets the login SMS state and drops the extra, so later focus changes do
				// not post it again, then opens DetailActivity.
				MyPreference.getInstance(IndexActivity.this).storeLoginSMS(0);
				getIntent().removeExtra("intent_sms_to_index");
				accessNextPage((CacheIndex) msg.obj, DetailActivity.class);
			}
		}
	};

	@Override
	protected void doHttpComplete(CacheIndex index) {
		super.doHttpComplete(index);
		// Completed requests whose flushType is 6 continue to SessionActivity.
		if (index.flushType == 6) {
			accessNextPage(index, SessionActivity.class);
		}
	}

	protected void doSMSComeIn(CacheIndex index) {
		// Re-reads unread messages and updates or inserts the message row like code 5, but never
		// removes it.
		notRead = database.queryAllSmsCacheIndexOrderBy("0");
		if (notRead.size() > 0) {
			Video v = new Video();
			v.name = notRead.get(0).msgName;
			if (infos.size() > 0 && infos.get(0).noticeType == TYPE_MESSAGE) {
				infos.get(0).notice = v;

			} else {
				Info inf = new Info(TYPE_MESSAGE, v);
				infos.add(0, inf);
			}
			noticeListAdapter = new NoticeListAdapter(context, infos, handler, notRead.size());
			noticeView.setAdapter(noticeListAdapter);
		}
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_main_page;
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.d("-----------------onResume---------------------");
		ArrayList<com.cmcc.mv.cs.model.Message> nr = database.queryAllSmsCacheIndexOrderBy("0");
		// Posts 5 only when the unread count changed, while 4 is posted on every resume; both run
		// on the handler after this method returns.
		if (nr.size() != notRead.size()) {
			notRead = nr;
			handler.sendEmptyMessage(5);
		}

		handler.sendEmptyMessage(4);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		CacheIndexParcelable cip = (CacheIndexParcelable) getIntent().getParcelableExtra("intent_sms_to_index");
		// When the login SMS state is 2 and the intent still carries the SMS extra, the detail
		// page opens after one second through code 6.
		if (MyPreference.getInstance(this).getLoginSMS() == 2 && cip != null) {
			handler.sendMessageDelayed(handler.obtainMessage(6, cip.getInfo()), 1000);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logger.e("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Mirrors setupView's placement: portrait moves noticeView into lsLayout, and landscape
		// moves it to lsLayoutInvisible and resizes the left part.
		if (getResources().getConfiguration().orientation == 1) {
			if (noticeView.getParent() != null && noticeView.getParent().equals(lsLayoutInvisible)) {
				lsLayoutInvisible.removeView(noticeView);
				lsLayout.addView(noticeView);
			}
		} else {
			leftLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthOfScreen, LinearLayout.LayoutParams.WRAP_CONTENT));
			if (noticeView.getParent() != null && noticeView.getParent().equals(lsLayout)) {
				lsLayout.removeView(noticeView);
				lsLayoutInvisible.addView(noticeView);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the global exiting flag is set, it is cleared and the app's own process is killed.
		if (GlobalSetting.IS_EXITING) {
			GlobalSetting.IS_EXITING = false;
			Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
		}
	}
}
