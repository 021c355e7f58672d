/*
 * Base activity that the app's screens extend. It wires each screen to the shared controller, HTTP
 * layer and database, and routes every request and its result. sendRequest either starts a network
 * task directly or first checks the database cache inside a Runnable. That Runnable posts message
 * 1 (decide between network and login) or message 2 (deliver cached data) to pHandler. Network
 * results come back through handleHttpEvent, which calls the overridable doHttpStart,
 * doHttpComplete, doHttpFail and doHttpProcess hooks. Dialogs are built in onCreateDialog from an
 * integer id, using parameters stored in fields just before showMyDialog. onSaveInstanceState and
 * onCreate save and restore those fields so the dialogs can be rebuilt after the activity is
 * recreated.
 */
package com.cmcc.mv.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.Controller;
import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.listener.HttpEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.cs.model.Opt;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.model.Vote;
import com.cmcc.mv.cs.port.IDatabase;
import com.cmcc.mv.cs.port.IHttp;
import com.cmcc.mv.ui.other.Contants;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**activity 的父类 ， 实现了很多的公共的操作
 */
@SuppressWarnings("unused")
public abstract class ParentActivity extends Activity implements HttpEventListener {

	protected MyLogger logger = MyLogger.getLogger();
	/**
	 * These references stay null until a subclass calls init or initActivity, so nothing that uses
	 * them may run before that call.
	 */
	protected MVApplication app = null ;
	protected Controller controller = null ;
	protected IHttp http = null ;
	protected Dispatcher sender = null ;
	/**
	 * Looked up in init from R.id.right_text_title. Both setTitle overloads do nothing when the
	 * layout lacks that view.
	 */
	private TextView title = null ;
	public DisplayMetrics dm = null ;
	protected IDatabase database = null ;
	private TextView noDataText ;
	/**
	 * The video that the vote and recommend dialogs act on. doVote and doRecommed set it, and it
	 * survives recreation under the "content" key.
	 */
	private Video tempVideo = null ;
	/**
	 * Index of the chosen option in the vote dialog. doVote resets it to 0 so that it matches the
	 * item the dialog checks first.
	 */
	private int currentVoteSelect = 0 ;
	/**
	 * Source of the dataMap read by the vote-result, SMS and large-order dialogs. The matching
	 * show* method sets it before the dialog is created.
	 */
	private CacheIndex dialogIndex = null ;
	private ImageView backicon = null ;
	/**
	 * The login result kept by doLoginCheck. It lets doCancelInDialog continue loading after the
	 * user declines an optional update.
	 */
	private CacheIndex loginContinueIndex = null ;
	/**
	 * Array resource id handed to setItems in showDialogLongClick.
	 */
	private int menuXmlId ;
	/**
	 * cancelBtn, fixBtn, icon, msg and type are written by the showConfirmDilaog* setters and read
	 * only when onCreateDialog builds the matching dialog. type is the value later passed to
	 * doConfirmInDialog or doCancelInDialog.
	 */
	private int cancelBtn ;
	private int fixBtn ;
	private int longClickType ;
	private int icon ;
	private int msg ;
	private int type ;
	protected boolean isLongClickShowing = false ;
	protected boolean isDownloadCancelShowing = false ;

	/**
	 * Ids passed to showDialog and removeDialog. Each id maps to one builder in onCreateDialog,
	 * and some of them also serve as the type values for the confirm dialogs.
	 */
	private static final int DIALOG_TYPE_GET_VOTE = 301;
	private static final int DIALOG_TYPE_RECOMMEND = 302;
	private static final int DIALOG_TYPE_HTTP_DOWNLOAD_WAITING = 303;
	private static final int DIALOG_TYPE_EXIT = 304;
	private static final int DIALOG_TYPE_START_FORCE = 306;
	private static final int DIALOG_TYPE_START_OPTIONAL = 307;
	private static final int DIALOG_TYPE_DISABLE = 312;
	private static final int DIALOG_TYPE_YES_NO_DISABLE = 313;
	private static final int DIALOG_TYPE_START_FAILED = 314;
	private static final int DIALOG_TYPE_NO_TITLE = 319;
	private static final int DIALOG_TYPE_SINGLE_BTN = 320;
	private static final int DIALOG_TYPE_GET_VOTE_RESULT = 321;
	private static final int DIALOG_TYPE_GET_SMS_TO_LOOK = 322;
	private static final int DIALOG_TYPE_GET_LAGER_ORDER = 323;
	private static final int LONGCLICK_DIALOG_TYPE = 324;
	private static final int DIALOG_TYPE_REGIST = 330;
	private static final int DIALOG_TYPE_UPDATE_DIALOG = 332;

	/**
	 * On recreation this reads back the keys written by onSaveInstanceState, so the key strings in
	 * the two methods must match.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate ( savedInstanceState ) ;
		if( savedInstanceState != null ){
			menuXmlId = savedInstanceState.getInt ( "menuXmlId" ) ;
			cancelBtn = savedInstanceState.getInt ( "cancelBtn" ) ;
			fixBtn = savedInstanceState.getInt ( "fixBtn" ) ;
			longClickType = savedInstanceState.getInt ( "longClickType" ) ;
			icon = savedInstanceState.getInt ( "Icon_id" ) ;
			msg = savedInstanceState.getInt ( "msg_id" ) ;
			type = savedInstanceState.getInt ( "SAVE_type" ) ;
			isLongClickShowing = savedInstanceState.getBoolean ( "long_click_BOOLEAN" ) ;
			isDownloadCancelShowing = savedInstanceState.getBoolean ( "isDownloadCancelShowing_boolean" ) ;
			currentVoteSelect = savedInstanceState.getInt ( "currentVoteSelect" ) ;
			// tempVideo and dialogIndex cannot go into the Bundle directly. They travel inside the
			// mustRemmenberInfo map of a wrapper CacheIndex that is parceled under
			// "intent_to_next_page".
			Parcelable cacheIndexPare = savedInstanceState.getParcelable ( "intent_to_next_page" ) ;
			CacheIndexParcelable cp = (CacheIndexParcelable) cacheIndexPare;
			CacheIndex ci = cp.getInfo () ;
			tempVideo =(Video) ci.mustRemmenberInfo.get ( "content" ) ;
			dialogIndex = (CacheIndex) ci.mustRemmenberInfo.get ( "intent_to_next_page" ) ;
		}
	}


	/**
	 * Resolves the shared controller objects, fills the public dm with the display metrics for
	 * subclasses, and registers this activity for the HTTP event codes. onResume repeats the
	 * registration.
	 */
	protected void initActivity() {
		app = MVApplication.getInstance () ;
		controller = app.getController () ;
		http = controller.getHttpController ();
		sender = app.getController().getEventDispatcher () ;
		database = controller.getDatabase () ;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		addEventToHttpAndSystem () ;
	}

	/** 每个子类调用生成自己的xml */
	protected void init( int layoutId ) {
		// The order matters. requestWindowFeature must run before setContentView, the view lookups
		// need the inflated layout, and context must be set before setupData and setupView,
		// because the dialog builders inflate with it.
		initActivity () ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView ( layoutId ) ;
		title = (TextView) findViewById ( R.id.right_text_title ) ;
		// Every screen except MyFileManagerActivity must have R.id.back_icon in its layout,
		// because the listener is attached without a null check.
		if( ! (this instanceof MyFileManagerActivity) ){
			backicon = (ImageView) findViewById ( R.id.back_icon ) ;
			backicon.setOnClickListener ( backIconListener) ;
		}
		context = this ;
		setupData () ;
		setupView () ;
	}

	//子类重写该函数，完成数据的初始化等工作
	protected void setupData(){
		// Hook for subclasses to load their data. It runs after the layout is set and before
		// setupView.
		logger.d ( getClass().getName()+"-----set--up---data---" ) ;
	}

	public void setTitle(int id_name) {
		if( title != null ){
			title.setText ( id_name ) ;
			// Selecting the TextView lets a title laid out with marquee ellipsizing scroll.
			title.setSelected ( true ) ;
		}
	}

	public void setTitle(String id_name) {
		if( title != null ){
			title.setText ( id_name ) ;
			title.setSelected ( true ) ;
		}
	}

	public void showMsg( String msg ){
		// Contants.TOAST_IS_OUT is cleared in onPause and set again in onResume and
		// onActivityResult, so only the screen in front shows toasts.
		if (Contants.TOAST_IS_OUT) {
			Toast.makeText ( this , msg , 2000 ).show () ;
		}
	}

	public void showMsg( int msg ){
		if (Contants.TOAST_IS_OUT) {
			Toast.makeText ( this , msg , 2000 ).show () ;
		}
	}

	/**
	 * Entry point for every request. A null index is only logged. Date-based indexes get a date
	 * suffix. The httpTypes file, special_jsp and update skip the cache, and every other request
	 * goes through the database cache check.
	 */
	public void sendRequest( final CacheIndex index ){
		if(index == null){
			logger.e ( "index------is------null-----" ) ;
		}else{
			// For cacheType 4 the URL gets a date chosen by live_date_type. For example, 2 appends
			// DATE_TOMORROW. The hash is recomputed so the cache key covers the full URL. A
			// missing or non-Integer type throws, is caught and logged, and leaves the URL as it
			// was.
			if( index.cacheType == 4
					&& GlobalSetting.DATE_TODAY != null ){
				try {
					int dateType = (Integer) index.mustRemmenberInfo.get ( "live_date_type" ) ;
					String liveDate = "" ;
					switch ( dateType ) {
					case 1:
						liveDate = GlobalSetting.DATE_TODAY ;
						break;
					case 2:
						liveDate = GlobalSetting.DATE_TOMORROW ;
						break;
					case 3:
						liveDate = GlobalSetting.DATE_YESTODAY ;
						break;
					case 4:
						liveDate = GlobalSetting.DATE_YESTODAY_BEFOR ;
						break;	
					default:
						break;
					}
					index.cacheUrl += liveDate ;
					index.cacheUrlHashCode = index.cacheUrl.hashCode () ;
				} catch (Exception e) {
					logger.e ( e ) ;
				}				
			}			
			// These httpTypes go straight to a network task, with no cache lookup and no login
			// check.
			if( "file".equals ( index.httpType )
					|| "special_jsp".equals ( index.httpType )
					|| "update".equals ( index.httpType ) ){
				doTask ( index ) ;
			}else{
				// The cache lookup runs inside this Runnable. Its results reach the activity only
				// through pHandler, which was created with the activity and handles messages on
				// that thread's looper.
				Runnable run = new Runnable() {

					@Override
					public void run() {						
						// Message 1 is posted only when checkCacheFromDatabase found no fresh
						// cache entry, so a fresh entry suppresses the network request entirely.
						if (checkCacheFromDatabase ( index ) ) {
							pHandler.sendMessage ( pHandler.obtainMessage ( 1 , index ) ) ;
						}
					}
				} ;
				UIUtils.runSimple ( run ) ;
				return ;
			}

		}
	}

	//重写的是否应该进行网络请求，从数据库中取出XML数据的事情
	private boolean checkCacheFromDatabase(CacheIndex req) {
		boolean flag = true;
		if(req.cacheUrl != null && req.cacheType != 3){
			CacheIndex index = http.queryCacheIndexByDName ( req ) ;
			if( index!=null && index.xmlData != null ){
				logger.e( "queryCacheIndexByDName--> valid--->"+req.cacheUrl ) ;
				logger.d ( "------database----is----exsist------" ) ;
				// Setting isExsitINDB lets pHandler send the request even when the user is not
				// logged in.
				req.isExsitINDB = true ;
				req.cacheVersion = index.cacheVersion ;
				long temp = new Date().getTime() + GlobalSetting.TIME_DIFFERENCE
						- index.cacheLong ;
				logger.d ( temp ) ;
				logger.d ( index.cacheLong ) ;
				if (temp < 60000L) {
					flag = false ;			
					logger.e("---cache---is---valid--");
				}
				// Any stored entry is delivered at once through message 2, even a stale one. The
				// clone keeps the parsed dataMap off req, which may still go on to the network.
				CacheIndex fromDbIndex = req.clone();
				
				fromDbIndex.dataMap = controller.parseXML(index.xmlData, index.parseXmlType);				
				pHandler.sendMessage ( pHandler.obtainMessage ( 2 , fromDbIndex ) ) ;//取数据库的数据
			}

		}
		return flag;
	}


	//登陆向HTTP获取
	public void sendLoginRequest( CacheIndex req ){
		logger.e ( "----------------------login----------------------------" ) ;
		String loginUrl = "http://portal.example/ophone/ophoneV2/login.ophone?version=" + UIUtils.getAppVersion ()
				+ UIUtils.intChannelId () + UIUtils.getAppUUID () ;
		logger.d ( loginUrl ) ;
		CacheIndex loginIndex = new CacheIndex(
				loginUrl,
				3,
				12,
				1,
				"action") ;
		loginIndex.mustRemmenberInfo.put ( "continue_login_index" , req ) ;
		doTask ( loginIndex ) ;
	}


	//网络请求
	private void doTask( CacheIndex index ){
		// Only the latest task id is kept. The cancel actions in the waiting dialog cancel this
		// id.
		currentTask = http.createTask ( index ) ;
	}


	/**
	 * What the back icon does depends on the subclass. The index screen asks for confirmation
	 * before exiting, the vote screen returns activity_result 2 to its caller, the start screen
	 * exits at once, and the rest simply finish.
	 */
	View.OnClickListener backIconListener = new  View.OnClickListener() {
		public void onClick(View v) {
			if (ParentActivity.this instanceof IndexActivity ) {

				showMyDialog ( DIALOG_TYPE_EXIT ) ;
			} else if (ParentActivity.this instanceof VoteActivity) {

				Intent intent = getIntent();
				intent.putExtra("activity_result", 2);
				setResult(RESULT_OK, intent);
				finish();
			} else if (ParentActivity.this instanceof StartActivity ) {
				UIUtils.exitMobileVideoIncludeNet ( ParentActivity.this , true ) ;
			} else if (ParentActivity.this instanceof DownloadActivity ) {
				// A download screen reached after a failed login asks for the same exit
				// confirmation as the index screen.
				if( ((DownloadActivity) ParentActivity.this).loginFailFlag ){
					showMyDialog ( DIALOG_TYPE_EXIT ) ;
				}else{
					finish();
				}

			} else {
				finish();
			}
		}
	} ;

	/**
	 * Handles the messages posted by sendRequest and checkCacheFromDatabase. Message 1 carries a
	 * request still waiting for network or login, and message 2 carries an index whose dataMap was
	 * parsed from the cache.
	 */
	private Handler pHandler = new Handler(){
		public void handleMessage(Message msg) {

			super.handleMessage ( msg ) ;
			if( msg.what == 1 ){
				if( msg.obj instanceof CacheIndex ){
					CacheIndex index = (CacheIndex) msg.obj ;
					//如果判断已经登录，进行网络请求
					if( GlobalSetting.isLogin ){	
						doTask ( index ) ;
						//如果没登陆，判断缓存是否存在，以及缓存是否有效，如果都成立
					}else if( index.isExsitINDB || index.flushType == 3 ||
								index.flushType == 2 ||
								index.flushType == 1  ){
						doTask ( index ) ;
					}else{
						sendLoginRequest ( index ) ;
					}
				}
			}else if( msg.what == 2 ){
				if( msg.obj instanceof CacheIndex ){
					CacheIndex index = (CacheIndex) msg.obj ;
					doHttpComplete ( index ) ;
				}

			}

		} ;
	} ;

	/**
	 * Listeners are removed on finish as well as in onDestroy, so a finishing screen stops
	 * receiving HTTP events right away.
	 */
	public void finish() {
		super.finish () ;
		deleteEventFromHttpAndSystem () ;
	}



	/**
	 * Each navigation method unregisters the listeners first, and onResume registers them again on
	 * return. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
	 * target.
	 */
	public void accessNextPage(CacheIndex index, Class<?> name){
		deleteEventFromHttpAndSystem () ;
		Intent intent = new Intent ( ParentActivity.this , name ) ;
		CacheIndexParcelable cp = new CacheIndexParcelable(  index ) ;
		intent.putExtra( "intent_to_next_page" , cp ) ;
		intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivity ( intent ) ;
	}

	public void accessNextMediaPage( CacheIndex index ){
		deleteEventFromHttpAndSystem () ;
		Class<?> name = null ;
		// Provider values 0, 1 and 2 all lead to Media_Activity.
		if( GlobalSetting.PLAYER_PROVIDER == 2
				|| GlobalSetting.PLAYER_PROVIDER == 1
				|| GlobalSetting.PLAYER_PROVIDER == 0 ){
			name = Media_Activity.class ;
		}
		Intent intent = new Intent ( ParentActivity.this , name ) ;
		CacheIndexParcelable cp = new CacheIndexParcelable(  index ) ;
		intent.putExtra( "intent_to_next_page" , cp ) ;
		intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivity ( intent ) ;
	}

	/**
	 * Unlike the parceled overload below, this variant adds no CLEAR_TOP flag.
	 */
	public void accessNextPageForResult(CacheIndex index, Class<?> name, int resultId){
		deleteEventFromHttpAndSystem () ;
		Intent intent = new Intent ( ParentActivity.this , name ) ;
		CacheIndexParcelable cp = new CacheIndexParcelable(  index ) ;
		intent.putExtra( "intent_to_next_page" , cp ) ;
		startActivityForResult ( intent, resultId ) ;
	}

	public void accessNextPageForResult(CacheIndexParcelable cp, Class<?> name, int resultId){
		deleteEventFromHttpAndSystem () ;
		Intent intent = new Intent ( ParentActivity.this , name ) ;
		intent.putExtra( "intent_to_next_page" , cp ) ;
		intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivityForResult ( intent, resultId ) ;
	}

	public void accessNextPage(Class<?> name){
		deleteEventFromHttpAndSystem () ;
		Intent intent = new Intent ( ParentActivity.this , name ) ;
		intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivity ( intent ) ;

	}

	/**
	 * Passes the recommendation, package and SMS parcels to the index screen, then finishes this
	 * screen.
	 */
	public void accessIndexActivity(CacheIndex rc, CacheIndex pc,CacheIndexParcelable sms){
		deleteEventFromHttpAndSystem () ;
		Intent in = new Intent(this, IndexActivity.class);	
		CacheIndexParcelable rp = new CacheIndexParcelable(rc); 
		CacheIndexParcelable pp = new CacheIndexParcelable(pc); 
		in.putExtra("intent_recom_to_index", rp);
		in.putExtra("intent_package_to_index", pp);
		in.putExtra("intent_sms_to_index", sms);
		in.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		startActivity(in);
		finish();
	}

	public void accessDownloadNextActivity(){
		deleteEventFromHttpAndSystem () ;
		Intent intent = new Intent ( ParentActivity.this , DownloadActivity.class ) ;
		// Status "001" is one of the two values passed to DownloadActivity. doConfirmInDialog
		// sends "002".
		intent.putExtra( "status" , "001" ) ;
		startActivity ( intent ) ;
	}

	protected void onDestroy() {
		super.onDestroy () ;
		deleteEventFromHttpAndSystem () ;

	}

	protected void onPause() {
		super.onPause ();
		Contants.TOAST_IS_OUT = false ;
	}

	protected void onResume() {
		// While the app is exiting, each activity that comes back to the front finishes itself,
		// which unwinds the back stack.
		if (GlobalSetting.IS_EXITING) {
			finish();
		}
		addEventToHttpAndSystem () ;
		super.onResume () ;
		Contants.TOAST_IS_OUT = true ;

	}

	//具体子类的重写具体的加载事情，想加载什么就自己加载什么
	protected void setupView() {
		// noDataText is assigned only here, so a subclass that overrides this method must call
		// super for showNoData, hideNoData and setNoDataText to work.
		noDataText = (TextView)findViewById(R.id.no_data_text);		
	}

	protected void showNoData(){
		if(noDataText != null){
			noDataText.setVisibility(View.VISIBLE);	
		}
	}

	protected void hideNoData(){
		if(noDataText != null){
			noDataText.setVisibility(View.GONE);
		}
	}

	protected void setNoDataText(int id){
		if(noDataText != null){
			noDataText.setText(id);

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it opens, so a screen can change its
		// menu id at runtime. The id -100 means the screen has no menu.
		menu.clear () ;
		if( getCurrentActivityMenuXmlId () != -100 ){
			MenuInflater inflater = getMenuInflater () ;
			inflater.inflate ( getCurrentActivityMenuXmlId () , menu ) ;
		}
		return super.onPrepareOptionsMenu ( menu ) ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UIUtils.doOptionsItemSelected ( item , this ) ;
		return super.onOptionsItemSelected ( item ) ;
	}

	//具体每个子类需要自己重写
	public List<?> getDeleteObjects(){
		// Default for screens that have nothing to delete. Subclasses return the objects their
		// delete actions work on.
		return null;
	}

	@Override
	public void handleHttpEvent(Message msg) {
		// Dispatches by event code: 3003 means complete, 3004 fail, 3006 progress and 3002 start.
		// Code 3005 is registered but has no case, so it is ignored. Events with a null obj are
		// dropped.
		CacheIndex task = (CacheIndex) msg.obj;
		if (task != null) {
			switch (msg.what) {
			case 3003:
				doHttpComplete(task);
				break;
			case 3004:
				doHttpFail(task);
				break;
			case 3006:
				logger.d ( "-----" ) ;
				doHttpProcess(task);
				break;
			case 3002:
				doHttpStart(task);
			default:
				break;
			}
		}
	}


	//进度
	protected void doHttpProcess(CacheIndex task) {
		logger.d ( "1" ) ;
		// The first progress event shows the update dialog, since flag starts out true. Later
		// events rewrite the text in the dialog saved in updateDialog.
		updateProgress = task.apkDownloadProcess ;
		if(flag){
			flag = false ;
			showMyDialog ( DIALOG_TYPE_UPDATE_DIALOG ) ;
		}else{
			logger.e ( "--------DIALOG_TYPE_UPDATE_DIALOG--------" ) ;
			if( updateDialog != null ){
				TextView pTextView = (TextView) updateDialog.findViewById ( R.id.text_update ) ;
				if( pTextView != null ){
					pTextView.setText ( updateProgress ) ;
				}
			}
		}
	}

	/**
	 * Hook run after the waiting dialog cancels the current task. It receives the value returned
	 * by http.cancelTask.
	 */
	public void doHttpCanceled( CacheIndex task ){
		logger.d ( "1" ) ;
	}

	/** 判断是否应该显示dialog */
	public boolean checkHttpStatus( CacheIndex index ) {
		// Returns false, meaning no waiting dialog, for the listed httpType literals and for
		// flushType 2 or 3. It also returns false for flushType 16, 17 or 41 on Media_Activity and
		// for flushType 1 on StartActivity.
		boolean isStart = true  ;
		if( index.httpType == "file" || index.httpType == "special_jsp" || index.httpType == "update"
				|| index.flushType == 3
				|| index.flushType == 2
				|| ((index.flushType == 17 || index.flushType == 41 || index.flushType == 16) && this instanceof Media_Activity)
				||( index.flushType == 1 && this instanceof StartActivity) ){
			isStart = false ;
		}
		return isStart;
	}

	protected void doHttpStart(CacheIndex index) {
		if( checkHttpStatus ( index ) ){
			showMyDialog ( DIALOG_TYPE_HTTP_DOWNLOAD_WAITING ) ;
		}

	}

	/** 检查列表中的图片是否都已缓存到本地 */
	protected boolean isExist( List<String> packageImageIndexList ){
		boolean isE = true ;
		for( String filepath : packageImageIndexList ){
			if( filepath == null || filepath.trim ().length () == 0 ){
				continue ;
			}
			if( filepath.contains ( "/" ) ){
				filepath = filepath.replaceAll ( "/" , "_" ) ;
			}
			File file = new File ( GlobalSetting.CACHE_PIC_MAIN + filepath ) ;
			if( ! file.exists () ){
				isE = false ;
				break ;
			}
		}
		return isE ;
	}

	public void showMyDialog(int type ){
		// Any exception from showDialog is logged and not rethrown, for example when the window is
		// already gone.
		try {
			showDialog(type);
		} catch (Exception e) {
			logger.e ( e ) ;
		}
	}

	public void dismissMyDialog(int id){
		try {
			// removeDialog drops the cached dialog, so the next showDialog with this id rebuilds
			// it through onCreateDialog with the current field values.
			removeDialog ( id ) ;
		} catch (Exception e) {
			logger.e ( e ) ;
		}
	}

	//http连接错误，dialog仍然显示的情况
	protected void doHttpFail(CacheIndex index) {
		// The waiting dialog is dismissed only for requests where checkHttpStatus would have shown
		// it. File downloads fail silently.
		if( checkHttpStatus ( index ) ){
			dismissMyDialog ( DIALOG_TYPE_HTTP_DOWNLOAD_WAITING ) ;
		}
		if (index.httpType == "file") {
			logger.e ( "file failed  do nothing" ) ;
		}else{
			// For errorCode 1 to 6, requests with flushType 1 to 4 get a blocking dialog.
			// Confirming it opens DownloadActivity with status "002", and cancelling it exits the
			// app. All other requests get only a toast. Codes 1 and 2 share the same text, and
			// unknown codes do nothing.
			switch (index.errorCode) {
			case 1:
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContentDisconnect , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm,R.string.dialogCanncel, DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(R.string.data_offLine);
				}

				break;
			case 2:		
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContentDisconnect , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm, R.string.dialogCanncel ,DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(R.string.data_offLine);
				}

				break;
			case 3:
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContentDisconnect , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm, R.string.dialogCanncel ,DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(getString(R.string.http_failed));
				}

				break;
			case 4:
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContentDisconnect , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm, R.string.dialogCanncel ,DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(getString(R.string.http_is_closed));
				}

				break;
			case 5:
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContent_no_sim , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm, R.string.dialogCanncel ,DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(getString(R.string.http_no_simcard));
				}

				break;
			case 6:
				if( checkFailedSpecial( index ) ){
					showConfirmDilaogNoTitle(R.string.dialogContentairmode , R.drawable.cmcc_dialog_question ,R.string.dialogConfirm, R.string.dialogCanncel, DIALOG_TYPE_DISABLE) ;
				}else{
					showMsg(R.string.http_is_airmode);
				}

				break;			
			default:
				break;
			}

		}
	}

	private boolean checkFailedSpecial( CacheIndex index ){
		return ( index.flushType == 1
				|| index.flushType == 3
				|| index.flushType == 2
				|| index.flushType == 4 ) ? true : false ;
	}


	protected void doHttpComplete(CacheIndex index) {
		// The shared handling of completed results is delegated to UIUtils with this activity.
		UIUtils.doParentHttpComplete ( index , this ) ;
	}

	public void showBigOrderDetail( CacheIndex index ){
		dialogIndex = index ;
		showMyDialog ( DIALOG_TYPE_GET_LAGER_ORDER ) ;

	}


	/**
	 * Downloads and uploads are paused and all HTTP tasks cancelled before the player opens.
	 */
	public void goToMediaPage(CacheIndex index) {
		controller.getDLController().pauseAllTask() ;
		controller.getUploadController ().pauseAllTask () ;
		http.cancelAllTasks () ;
		accessNextMediaPage ( index ) ;
	}

	/**
	 * Processes the login response. It stores the user id, passes the server date to UIUtils, and
	 * sets GlobalSetting.isLogin from whether status is "001".
	 */
	public void doLoginCheck(CacheIndex index) {
		logger.d ( "-----------loginUrl------------" ) ;
		loginContinueIndex = index ;
		String status = (String) index.dataMap.get ( "status" ) ;
		String today = (String) index.dataMap.get ( "login_today" ) ;
		String uuid = (String) index.dataMap.get ( "xml_uuid" ) ;
		MyPreference.getInstance ( this ).storeLoginUserId ( uuid ) ;
		// login_today is parsed as a long. A non-numeric value is logged and skipped, and an empty
		// or missing value passes 0.
		if( today != null && today.length() > 0 ){
			try {
				UIUtils.getSeverDate ( Long.parseLong ( today.trim () ) ) ;
			} catch (Exception e) {
				logger.e ( e ) ;
			}			
		}else{
			UIUtils.getSeverDate ( 0 ) ;
		}
		if( "001".equals ( status.trim () ) ){
			GlobalSetting.isLogin = true ;
			//UPDATE 更新
			if ("1".equals(GlobalSetting.UPDATE_IS_FORCE)) {
				logger.e ( 1 ) ;
				dismissMyDialog(DIALOG_TYPE_HTTP_DOWNLOAD_WAITING);
				showConfirmDilaogNoTitle(R.string.update_free,
						R.drawable.cmcc_dialog_question, R.string.update_yes,
						R.string.update_no,DIALOG_TYPE_START_OPTIONAL);
			} else if ("2".equals(GlobalSetting.UPDATE_IS_FORCE)){
				logger.e ( 2 ) ;
				dismissMyDialog(DIALOG_TYPE_HTTP_DOWNLOAD_WAITING);
				showConfirmDilaogNoTitle(R.string.update_force,
						R.drawable.cmcc_dialog_question, R.string.update_yes,
						R.string.update_no,DIALOG_TYPE_START_FORCE);
			} else {
				UIUtils.doContinueLoginLoad ( index , this ) ;
			}

		}else{
			GlobalSetting.isLogin = false ;
			doLoginFail ();
		}
	}



	public void doLoginFail(){
		showConfirmDilaogNoTitle(R.string.dialogContentDisconnect ,
				R.drawable.cmcc_dialog_question ,R.string.dialogConfirm,
				R.string.dialogCanncel ,DIALOG_TYPE_DISABLE) ;
	}



	/**
	 * The last progress text. It is read when the update dialog is built and on every progress
	 * event.
	 */
	private String updateProgress ;



	public void sendUpdateRequest(String updateUrl) {
		if (updateUrl != null) {
			// httpType "update" makes sendRequest skip the cache check and start the download task
			// directly.
			CacheIndex updateIndex = new CacheIndex(updateUrl,
					3, -1,
					4,
					"update");
			sendRequest(updateIndex);
		} else {
			logger.e ( "update url is null" ) ;
		}

	}


	public void showSMSDialog( CacheIndex index ){
		dialogIndex = index ;
		// Removing the dialog first forces a rebuild, so the dialog shows the new dialogIndex
		// rather than a cached copy.
		dismissMyDialog ( DIALOG_TYPE_GET_SMS_TO_LOOK ) ;
		showMyDialog ( DIALOG_TYPE_GET_SMS_TO_LOOK ) ;

	}

	public void doCancelInDialog(int type) {
		logger.d ( "----cancel----" ) ;
		// Declining an optional update, or the no-space prompt that follows it, continues the
		// interrupted login load. Declining a forced update or a disable prompt exits the app.
		switch (type) {
		case DIALOG_TYPE_START_OPTIONAL:
		case DIALOG_TYPE_START_FAILED:
			UIUtils.doContinueLoginLoad ( loginContinueIndex , this ) ;
			break;
		case DIALOG_TYPE_START_FORCE:
		case DIALOG_TYPE_DISABLE:
		case DIALOG_TYPE_YES_NO_DISABLE:
			UIUtils.exitMobileVideoIncludeNet ( this , true ) ;
			break;
		default:
			break;
		}
	}

	public void doConfirmInDialog(int type) {
		switch (type) {
		//强制更新
		case DIALOG_TYPE_START_FORCE:
			// If a forced update has no room, the app shows a single-button dialog. Its button
			// goes to doCancelInDialog with DIALOG_TYPE_YES_NO_DISABLE, which exits the app.
			if(! Utils.canUpdateApk ()){//空间不足
				showConfirmDilaogSingleBtn(R.string.no_space_force,R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,DIALOG_TYPE_YES_NO_DISABLE);
			}else{
				//准备更新，显示更新框
				showMyDialog(DIALOG_TYPE_UPDATE_DIALOG);
				//发送更新请求
				sendUpdateRequest(GlobalSetting.UPDATEURL_IN_LOGIN);
			}
			break;		
		case DIALOG_TYPE_START_OPTIONAL://选择更新
			if(!Utils.canUpdateApk()){
				logger.e ( 1 ) ;
				// If an optional update has no room, confirming the prompt runs
				// DIALOG_TYPE_START_FAILED and exits, while cancelling it continues the login.
				showConfirmDilaogNoTitle(R.string.no_space_free, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel,DIALOG_TYPE_START_FAILED);		
			}else{
				//准备更新，显示更新框
				showMyDialog(DIALOG_TYPE_UPDATE_DIALOG);
				//发送更新请求
				sendUpdateRequest(GlobalSetting.UPDATEURL_IN_LOGIN);
			}		
			break ;
		case DIALOG_TYPE_DISABLE:
			logger.e ( "test-----must---change-----" ) ;
			// Disable prompts hand control to DownloadActivity with status "002" and close this
			// screen.
			Intent intent = new Intent ( ParentActivity.this , DownloadActivity.class ) ;
			intent.putExtra( "status" , "002" ) ;
			startActivity ( intent ) ;
			finish () ;
			break;
		case DIALOG_TYPE_START_FAILED:
			UIUtils.exitMobileVideoIncludeNet ( this , true ) ;
			break;
		default:
			break;
		}
	}



	public void doRecommed(Video video) {
		tempVideo = video ;
		showMyDialog ( DIALOG_TYPE_RECOMMEND ) ;
	}



	/**
	 * onCreateDialog receives only an id, so the parameters are stored in fields first. They take
	 * effect only if no cached dialog with this id remains, which dismissMyDialog ensures.
	 */
	public void showConfirmDilaogNoTitle( int msg, int icon, int fixBtn, int cancelBtn,int type){
		this.msg = msg;
		this.icon = icon;
		this.fixBtn = fixBtn;
		this.cancelBtn = cancelBtn;
		this.type = type;
		showMyDialog(DIALOG_TYPE_NO_TITLE);
	}

	public void showConfirmDilaogSingleBtn(int msg, int icon, int cancelBtn, int type){
		this.msg = msg;
		this.icon = icon;
		this.cancelBtn = cancelBtn;
		this.type = type;
		showMyDialog(DIALOG_TYPE_SINGLE_BTN);
	}


	public void doVote(Video video) {
		currentVoteSelect = 0 ;
		// The vote dialog opens only when the video has vote options. Otherwise a toast explains
		// that there is no vote information.
		if( video != null && video.vote != null && video.vote.opts != null ){
			tempVideo = video ;
			showMyDialog ( DIALOG_TYPE_GET_VOTE ) ;
		}else{
			showMsg ( R.string.no_vote_info ) ;
		}
	}

	public void doVoteResult(CacheIndex index) {
		dialogIndex = index ;
		showMyDialog ( DIALOG_TYPE_GET_VOTE_RESULT ) ;
	}

	/**
	 * The menu id and type are saved for showDialogLongClick, which later passes the type to
	 * doLongClickMenuResult.
	 */
	public void showLongClickMenu( int menuXmlId , int longClickType ){
		logger.d ( "---menuXmlId----init----"+menuXmlId ) ;
		this.menuXmlId = menuXmlId ;
		this.longClickType = longClickType ;
		showMyDialog ( LONGCLICK_DIALOG_TYPE ) ;
	}



	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Contants.TOAST_IS_OUT = true ;

		// Code 5006 is the contact picker opened from the recommend dialog. That dialog was closed
		// with dismissDialog rather than removed, so showDialog brings back the same view, and the
		// chosen contacts fill its cached number field.
		if(requestCode == 5006){	
			showDialog(DIALOG_TYPE_RECOMMEND);
			if(data != null){
				String persons = data.getStringExtra("indent_contact");
				number.setText(persons);
				number.setSelection(number.getText().length());
			}
		}
	}

	/**
	 * Hook for subclasses. It receives the tapped item index and the type given to
	 * showLongClickMenu.
	 */
	public void doLongClickMenuResult( int which , int longClickType ){
		
	}


	//具体子类根据需要来重写该方法
	protected Dialog onCreateDialog(int id) {
		logger.d ( "---onCreateDialog-----" ) ;
		// Ids not listed here keep whatever super.onCreateDialog returns.
		Dialog dialog = super.onCreateDialog ( id ) ;
		switch (id) {
		case DIALOG_TYPE_GET_VOTE:
			dialog = showVoteDilaog() ;
			break;
		case DIALOG_TYPE_RECOMMEND:
			dialog = showRecommendDialog();
			break;
		case DIALOG_TYPE_EXIT:
			dialog = showLogoutDialog();
			break;
		case DIALOG_TYPE_HTTP_DOWNLOAD_WAITING:
			dialog = showHttpDownUpLoadDialog(R.string.http_cache_info,1);
			break;
		case DIALOG_TYPE_NO_TITLE:
			dialog = showConfirmDilaogNoTitle();
			break;
		case DIALOG_TYPE_SINGLE_BTN:
			dialog = showConfirmDilaogSingleBtn();
			break;
		case DIALOG_TYPE_GET_VOTE_RESULT:
			dialog = showVoteResult() ;
			break;
		case DIALOG_TYPE_GET_SMS_TO_LOOK:
			dialog = showSmsDialog() ;
			break;
		case DIALOG_TYPE_GET_LAGER_ORDER:
			dialog = showBigOrderDetail() ;
			break;

		case LONGCLICK_DIALOG_TYPE:
			dialog = showDialogLongClick(  ) ;
			break;
		case DIALOG_TYPE_UPDATE_DIALOG:
			dialog = showUpdateDialog() ;
			// The update dialog is kept so that doHttpProcess can update its progress text.
			updateDialog = dialog ;
			break ;
		//上传需要注册
		case DIALOG_TYPE_REGIST:
			dialog = createUploadRegister();
			break;	
		}
		return dialog ;
	}

	private Dialog updateDialog = null ;
	private boolean flag = true ;
	/**
	 * The dialog is not cancelable, so back cannot dismiss it while the update downloads.
	 */
	public Dialog showUpdateDialog(){
		View mView = LayoutInflater.from ( this ).inflate ( R.layout.dialog_update , null ) ;
		TextView pTextView = (TextView) mView.findViewById ( R.id.text_update ) ;
		pTextView.setText ( updateProgress ) ;
		pTextView.setTextSize ( TypedValue.COMPLEX_UNIT_DIP , 18 ) ;
		return new AlertDialog.Builder(this)
		.setView ( mView )

		.setTitle(R.string.download_apk)
		.setCancelable ( false )
		.create () ;
	}
	protected EditText number;



	/**
	 * Confirming runs the doMediaLogout hook and then exits the app. Cancelling or pressing back
	 * only removes the dialog.
	 */
	public Dialog showLogoutDialog(){
		return new AlertDialog.Builder(this)
		.setIcon ( R.drawable.cmcc_dialog_question )
		.setTitle(R.string.dialogContentExit)
		.setPositiveButton(R.string.dialogConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog(DIALOG_TYPE_EXIT);
				doMediaLogout ();
				UIUtils.exitMobileVideoIncludeNet ( ParentActivity.this , true ) ;	
			}

		})
		.setNegativeButton(R.string.dialogCanncel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog(DIALOG_TYPE_EXIT);
			}
		})

		.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) {
				logger.d("--onCancel---");
				dismissMyDialog( DIALOG_TYPE_EXIT );
			}
		} )
		.create();
	}

	protected void doMediaLogout(){
		
	}

	//http dialog
	protected View createHttpDownUpLoadView(int str_id) {
		View mView = LayoutInflater.from( ParentActivity.this ).inflate( R.layout.dialog_v , null ) ;

		TextView mMessageView = (TextView)mView.findViewById( R.id.text1 ) ;
		mMessageView.setText(str_id);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		return mView;
	}

	/**
	 * Type 1 is the waiting dialog, where cancel or back cancels the task in currentTask. Other
	 * types have no button, and back removes dialog 329 for type 2 or dialog 331 for type 3.
	 */
	protected Dialog showHttpDownUpLoadDialog(int msgId,final int type) {
		if( type == 1 ){
			return new AlertDialog.Builder(this)
			.setView(createHttpDownUpLoadView(msgId) )
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog(DIALOG_TYPE_HTTP_DOWNLOAD_WAITING);
					doHttpCanceled( http.cancelTask ( currentTask ) ) ;

				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {

					dismissMyDialog(DIALOG_TYPE_HTTP_DOWNLOAD_WAITING);
					doHttpCanceled( http.cancelTask ( currentTask ) ) ;
				}
			})

			.create();
		}else{
			return new AlertDialog.Builder(this)
			.setView(createHttpDownUpLoadView(msgId) )
			.
			setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog){
					isDownloadCancelShowing = false ;
					if( type == 2 ){
						dismissMyDialog(329);
					}else if( type == 3 ){
						dismissMyDialog(331);
					}

				}
			}).create();
		}

	}


	/**
	 * Builds the dialog for recommending tempVideo to phone numbers that are typed in or picked
	 * from contacts.
	 */
	public Dialog showRecommendDialog() {
		View mView = LayoutInflater.from ( context ).inflate ( R.layout.content_dialog_recomm , null ) ;
		TextView address=(TextView)mView.findViewById(R.id.address);
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CacheIndex cacheIndex = new CacheIndex();
				accessNextPageForResult(cacheIndex, ContactActivity.class, 5006);
				// dismissDialog, not removeDialog, keeps this dialog cached for onActivityResult
				// to show again.
				dismissDialog(DIALOG_TYPE_RECOMMEND);
			}
		});

		address.requestFocus();


		number = (EditText) mView.findViewById( R.id.number_text );
		// The number text shows gray until the first edit turns it black.
		number.setTextColor( Color.GRAY );

		number.addTextChangedListener( new TextWatcher() {		

			private CharSequence temp;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				number.setTextColor( Color.BLACK );
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			public void afterTextChanged(Editable s) {
				// Input is capped at 500 characters. Pasting 520 leaves 500 with the cursor at the
				// end. The setText call triggers the watcher again, but the length is then 500, so
				// it stops there.
				if (s.length() > 500) {
					Toast.makeText( context, R.string.index_edittext_tip,Toast.LENGTH_SHORT).show();
					s.delete(500, s.length());
					number.setText(s);
					number.setSelection(500);

				}
			}
		});

		number.setFocusableInTouchMode(true);

		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View mytext, boolean focus) {
				if (!focus) {
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow(mytext.getWindowToken(), 0);
				}
			}
		});
		return new AlertDialog.Builder(this)
		.setIcon(null)
		.setTitle(R.string.title_recommend)
		.setView( mView )
		.setPositiveButton(R.string.recommend, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				if( number.getText() == null || "".equals ( number.getText ().toString ().trim () ) ){
					showMsg(getString(R.string.phone_number_cannot_be_null));
				}else{

					dismissMyDialog(DIALOG_TYPE_RECOMMEND);
					// The request URL is baseUrl, recomRoot, the numbers formatted by UIUtils,
					// then paramUrl. An empty formatted list shows the wrong-number toast, and a
					// null tempVideo sends nothing.
					if( ! "".equals ( UIUtils.formatPhoneNoList ( number.getText ().toString () ) ) ){
						if( tempVideo != null ){

							String cacheUrl = tempVideo.root.baseUrl + tempVideo.root.recomRoot +
									UIUtils.formatPhoneNoList ( number.getText ().toString () ) + tempVideo.paramUrl ;
							CacheIndex index = new CacheIndex( cacheUrl ,
									3 ,
									0,
									29 ,
									"action" ) ;
							sendRequest ( index ) ;			
						}
					}else{
						showMsg(getString(R.string.wrong_phone_num));
					}	
				}
			}

		})

		.setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog(DIALOG_TYPE_RECOMMEND);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				logger.d("--onCancel---");
				dismissMyDialog(DIALOG_TYPE_RECOMMEND);
			}
		})
		.setCancelable( true )
		.create();
	}

	private Dialog createUploadRegister(){
		View mView = LayoutInflater.from(context).inflate(R.layout.regist, null);
		final EditText et = (EditText) mView.findViewById(R.id.reg_et);
		et.setHint(R.string.input_nickname);
		return new AlertDialog.Builder(context)
		.setIcon(R.drawable.cmcc_dialog_question)
		.setView(mView)
		.setTitle(R.string.upload_register)
		.setPositiveButton(R.string.dialogConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// Only an exactly empty nickname is rejected. A nickname of spaces is sent as it
				// is.
				if("".equalsIgnoreCase(et.getText().toString())){
					showMsg(R.string.please_input_nickname);				
				}else{
					doUploadReg(et.getText().toString());//注册
				}
			}
		})
		.setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		})
		.create();

	}

	//注册
	private void doUploadReg(String name){
		// Registration goes through sendRequest as a POST of T_TYPE "003" and A_NAME. Its httpType
		// "upload" takes the cache-check path.
		CacheIndex index = new CacheIndex("http://portal.example/ugcapp/uploadFile/UGC_RegUser.html" , 3 ,
				-1, 44, "upload") ;
		Map<String,String> map = new HashMap<String, String>();
		map.put("T_TYPE", "003");
		map.put("A_NAME", name);
		index.postPair = map;		
		sendRequest(index);
	}

	/**
	 * Reads icon, msg, fixBtn, cancelBtn and type from the fields. Both buttons remove the dialog
	 * before running the confirm or cancel handling.
	 */
	public Dialog showConfirmDilaogNoTitle(){
		View mView = LayoutInflater.from ( context ).inflate ( R.layout.dialog_notitle , null ) ;
		ImageView mImageView = (ImageView) mView.findViewById ( R.id.icon ) ;
		TextView mTextView = (TextView) mView.findViewById ( R.id.text2 ) ;
		mImageView.setImageResource ( icon ) ;
		mTextView.setText ( msg ) ;
		return new AlertDialog.Builder(this)
		.setView ( mView )
		.setPositiveButton( fixBtn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog(DIALOG_TYPE_NO_TITLE);
				doConfirmInDialog( type ) ;

			}

		})

		.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog( DIALOG_TYPE_NO_TITLE );
				doCancelInDialog(type);
			}

		})

		.setOnCancelListener( new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				logger.d("--onCancel---");
				dismissMyDialog( DIALOG_TYPE_NO_TITLE );
				// Pressing back counts as cancel only for the update and disable prompts. On a
				// forced update it therefore exits the app, while for other types it just closes
				// the dialog.
				if( type == DIALOG_TYPE_START_FORCE || type == DIALOG_TYPE_START_OPTIONAL
						|| type == DIALOG_TYPE_DISABLE ){
					doCancelInDialog(type) ;
				}
			}

		})

		.create();
	}


	public Dialog showConfirmDilaogSingleBtn(){
		return new AlertDialog.Builder(this)
		.setIcon ( icon )
		.setTitle(msg)

		.setPositiveButton(cancelBtn, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dismissMyDialog( DIALOG_TYPE_SINGLE_BTN );
				doCancelInDialog(type);
			}

		})

		.setOnCancelListener( new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				logger.d("--onCancel---");
				dismissMyDialog( DIALOG_TYPE_SINGLE_BTN );
			}

		})

		.create();
	}


	public Dialog showVoteDilaog() {
		// Requires tempVideo with a vote. If opts is null, an empty dialog is returned.
		final Vote vote = tempVideo.vote ;
		List<Opt> opts = vote.opts ;
		if( opts != null ){
			String[] optsStrs = new String[opts.size ()] ;
			for (int i = 0; i < opts.size () ; i++) {
				// A null option title is shown as an empty string so that the list keeps one row
				// per option.
				optsStrs[i] = opts.get ( i ).title == null ? "" : opts.get ( i ).title  ;
			}

			return new AlertDialog.Builder(this)
			.setIcon ( R.drawable.cmcc_dialog_question )

			.setTitle(R.string.vote_info)

			.setSingleChoiceItems( optsStrs,0 ,
					new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int whichButton){
					currentVoteSelect = whichButton ;
				}
			})


			.setPositiveButton(R.string.dialogConfirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog( DIALOG_TYPE_GET_VOTE );
					if( vote != null && vote.opts != null && vote.opts.size () != 0 ){
						// The URL joins baseUrl, voteRoot, the video's paramUrl and the chosen
						// option's optParamUrl.
						Opt opt = tempVideo.vote.opts.get ( currentVoteSelect ) ;
						String cacheUrl = tempVideo.root.baseUrl + tempVideo.vote.voteRoot
								+ tempVideo.paramUrl + opt.optParamUrl ;			
						CacheIndex index = new CacheIndex(
								cacheUrl,
								3,
								10,
								32,
								"action") ;
						sendRequest ( index ) ;	
					}else{
						showMsg(R.string.not_vote_opt) ;
					}

				}
			})
			.setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog( DIALOG_TYPE_GET_VOTE );
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					logger.d("--onCancel---");
					dismissMyDialog( DIALOG_TYPE_GET_VOTE );
				}
			}).create();
		}
		return new AlertDialog.Builder(this).create() ;
	}


	public Dialog showVoteResult() {
		Map<String, Object> map = dialogIndex.dataMap ;
		int vInfo ;
		int dId ;
		// Only a status of "001" gets the success icon and text. A missing map or status counts as
		// a failure.
		if( map == null || map.get ( "status" ) == null
				|| ! "001".equals ( (String)map.get( "status" )  ) ){
			dId = R.drawable.cmcc_dialog_error ;
			vInfo = R.string.vote_fail ;
		}else{
			dId = R.drawable.cmcc_dialog_success ;
			vInfo = R.string.vote_success ;
		}
		Vote vote = map == null ? null : (Vote) map.get ( "vote" ) ;
		if( vote != null && vote.opts != null ){
			List<Opt> opts = vote.opts ;
			String[] optsStrs = new String[opts.size ()] ;
			for (int i = 0; i < opts.size () ; i++) {
				// Each row shows the title and its count, for example "A:  [12]".
				optsStrs[i] = opts.get ( i ).title + ":  [" + opts.get ( i ).total + "]" ;
			}
			return new AlertDialog.Builder(this)
			.setIcon ( dId ) 
			.setTitle(vInfo)
			.setItems( optsStrs,
					new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int whichButton){
					dismissMyDialog( DIALOG_TYPE_GET_VOTE_RESULT );
				}
			})

			.setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog( DIALOG_TYPE_GET_VOTE_RESULT );
				}
			})			
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					logger.d("--onCancel---");
					dismissMyDialog( DIALOG_TYPE_GET_VOTE_RESULT );
				}
			}).create();
		}				
		return new AlertDialog.Builder(this).create();
	}

	public Dialog showSmsDialog() {
		final Video cont = (Video)dialogIndex.dataMap.get ( "videoContent" ) ;
		final String num = (String)dialogIndex.dataMap.get ( "phonenumber" ) ;
		// Needs a videoContent entry. The phone number may be absent, in which case "null" appears
		// in the message.
		if( cont != null  && ! "".equals ( num ) ){
			return new AlertDialog.Builder(this)
			.setIcon ( R.drawable.mv_logo )
			.setTitle(R.string.msg_title)
			.setMessage(getString(R.string.msg_title) + num + getString(R.string.recommendToLook) + cont.name)

			.setPositiveButton(R.string.dialogConfirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					// The SMS record, keyed by the hash of the URL, is marked "1" before the
					// screen reacts.
					database.updateSmsCacheIndexByUrlHashCode( dialogIndex.cacheUrl.hashCode () , "1") ;
					dismissMyDialog( DIALOG_TYPE_GET_SMS_TO_LOOK );
					if( ParentActivity.this instanceof StartActivity ){

						// On the start screen the window is made fully opaque again, the SMS state
						// is stored as 2, and the login continues.
						WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
						layoutParams.alpha = 1F;
						getWindow().setAttributes(layoutParams);
						MyPreference.getInstance ( context ).storeLoginSMS ( 2 ) ;
						((StartActivity)ParentActivity.this).continueLogin () ;
					}else if( ParentActivity.this instanceof DetailActivity ){
						((DetailActivity) ParentActivity.this).changeDetail ( cont ) ;						
					}else if( ParentActivity.this instanceof Media_Activity ){
						finish () ;
						accessNextPage ( dialogIndex , DetailActivity.class ) ;
					}else{
						accessNextPage ( dialogIndex , DetailActivity.class ) ;
					}
				}
			})

			.setNegativeButton(R.string.dialogCanncel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog(DIALOG_TYPE_GET_SMS_TO_LOOK);
					// Cancelling stores SMS state 0. On the start screen it also exits, and on the
					// index screen it passes the index to doSMSComeIn.
					MyPreference.getInstance ( context ).storeLoginSMS ( 0 ) ;
					if( ParentActivity.this instanceof StartActivity ){
						UIUtils.exitMobileVideoIncludeNet ( ParentActivity.this , true ) ;
					}else if( ParentActivity.this instanceof IndexActivity ){
						((IndexActivity)ParentActivity.this).doSMSComeIn ( dialogIndex ) ;
					}
				}
			})

			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					logger.d("--onCancel---");
					MyPreference.getInstance ( context ).storeLoginSMS ( 0 ) ;
					dismissMyDialog( DIALOG_TYPE_GET_SMS_TO_LOOK );
				}
			}).create();
		}					

		return new AlertDialog.Builder(this).create() ;
	}

	public Dialog showBigOrderDetail() {
		// Lists the fee names from orderList. A missing or empty list gives an empty dialog.
		final List<Fee> bigFees = (List<Fee>) dialogIndex.dataMap.get ( "orderList" ) ;
		if( bigFees != null && bigFees.size () > 0 ){
			String[] args = new String[bigFees.size ()] ;
			for(int i = 0 ; i < bigFees.size () ; i++){
				args[i] = bigFees.get ( i ).feeName ;
			}
			return new AlertDialog.Builder(context)
			.setIcon ( null )
			.setTitle(R.string.order_select)

			.setItems(args,
					new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int position){
					dismissMyDialog( DIALOG_TYPE_GET_LAGER_ORDER );

					String cacheUrl = bigFees.get( position ).root.baseUrl + bigFees.get( position ).paramUrl ;

					CacheIndex index = new CacheIndex(
							cacheUrl,
							3,
							4,
							42,
							"action") ;
					// The chosen fee name travels with the request under "title_name_2".
					index.mustRemmenberInfo.put( "title_name_2" , bigFees.get( position ).feeName ) ;
					sendRequest ( index ) ;	
				}

			})

			.setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dismissMyDialog( DIALOG_TYPE_GET_LAGER_ORDER );
				}
			})			
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					logger.d("--onCancel---");
					dismissMyDialog( DIALOG_TYPE_GET_LAGER_ORDER );
				}
			}).create();
		}
		logger.d ( "-----xml---is---nothing----" ) ;
		return new AlertDialog.Builder(this).create() ;
	}

	public Dialog showDialogLongClick() {
		logger.d ( "menuXmlId-----------"+menuXmlId ) ;
		return new AlertDialog.Builder(this)
		.setTitle ( null )
		.setItems ( menuXmlId ,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dismissMyDialog ( LONGCLICK_DIALOG_TYPE ) ;
				doLongClickMenuResult ( which , longClickType ) ;
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				logger.d("--onCancel---");
				isLongClickShowing = false ;
				dismissMyDialog( LONGCLICK_DIALOG_TYPE );
			}
		}).create();
	}


	/**
	 * Mirrors the restore code in onCreate. The wrapper CacheIndex carries tempVideo and
	 * dialogIndex inside a parcelable.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState ( outState ) ;

		outState.putInt( "menuXmlId" , menuXmlId ) ;
		outState.putInt( "cancelBtn" , cancelBtn ) ;
		outState.putInt( "fixBtn" , fixBtn ) ;
		outState.putInt( "longClickType" , longClickType ) ;
		outState.putInt( "Icon_id" , icon ) ;
		outState.putInt( "msg_id" , msg ) ;
		outState.putInt( "SAVE_type" , type ) ;
		outState.putInt( "currentVoteSelect" , currentVoteSelect ) ;
		outState.putBoolean ( "long_click_BOOLEAN" , isLongClickShowing ) ;
		outState.putBoolean ( "isDownloadCancelShowing_boolean" , isDownloadCancelShowing ) ;
		CacheIndex ci = new CacheIndex() ;
		ci.mustRemmenberInfo.put ( "content" , tempVideo ) ;
		ci.mustRemmenberInfo.put ( "intent_to_next_page" , dialogIndex ) ;
		CacheIndexParcelable cip = new CacheIndexParcelable(ci) ;
		outState.putParcelable( "intent_to_next_page" , cip ) ;
	}

	public void accessOrderDetail(Fee fee) {
		// The index has no URL and only carries the fee under "fee_detail" to the detail screen,
		// which is opened with request code 5004.
		CacheIndex index = new CacheIndex( null , 3 , -1 , -1 , null ) ;
		index.mustRemmenberInfo.put ( "fee_detail" , fee ) ;
		accessNextPageForResult ( index, OrderDetailActivity.class, 5004 ) ;

	}

	/**
	 * Registers for five event codes. The list must stay the same as in
	 * deleteEventFromHttpAndSystem so that every listener added is later removed.
	 */
	public void addEventToHttpAndSystem() {
		Controller c = MVApplication.getInstance ().getController () ;
		c.addHttpEventListener ( 3002 , this ) ;
		c.addHttpEventListener ( 3005 , this ) ;
		c.addHttpEventListener ( 3003 , this ) ;
		c.addHttpEventListener ( 3004 , this ) ;
		c.addHttpEventListener ( 3006 , this ) ;
	}
	/**
	 * Returns the menu resource for the current screen, or -100 for no menu.
	 */
	public abstract int getCurrentActivityMenuXmlId();

	public void deleteEventFromHttpAndSystem() {
		Controller c = MVApplication.getInstance ().getController () ;
		c.removeHttpEventListener ( 3002 , this ) ;
		c.removeHttpEventListener ( 3005 , this ) ;
		c.removeHttpEventListener ( 3003 , this ) ;
		c.removeHttpEventListener ( 3004 , this ) ;
		c.removeHttpEventListener ( 3006 , this ) ;
	}

	/**
	 * Set in init. The dialogs that inflate or build with context need init to have run first.
	 */
	protected Context context;

	/**
	 * The task id stored by doTask. The waiting dialog passes it to http.cancelTask.
	 */
	protected String currentTask;

}
