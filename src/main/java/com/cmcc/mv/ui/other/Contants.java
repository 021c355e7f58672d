/*
 * Holds app-wide constants: server addresses, activity request codes, day selectors and
 * live-replay offsets, dialog type ids, order type codes, dialog icon resource ids and a text
 * size. The non-final static strings can be reassigned at run time, so readers see the latest
 * value; the final ones are compile-time constants and may be inlined into callers.
 */
package com.cmcc.mv.ui.other;

import com.cmcc.mobilevideo.R;

public class Contants {
	public static boolean TOAST_IS_OUT = true;
	/**
	 * Has no initializer, so it stays null until some code assigns it.
	 */
	public static String SERVER_SORTLIST_URL;

	/**
	 * Each of these list addresses already ends with a query part, so further parameters are
	 * appended after an ampersand rather than a question mark.
	 */
	public static String SERVER_ORDER_LIST_URL = "http://media.example/ophone/ophoneV2/orderList.ophone?1=1";
	
	public static String SERVER_COLLECT_LIST_URL = "http://media.example/ophone/ophoneV2/collectList.ophone?1=1";

	public static String SERVER_TICKET_BALANCE_URL = "http://media.example/ophone/ophoneV2/ticketBalance.ophone?1=1";

	public static String RECOMMEDURL_IN_LOGIN="http://media.example/ophone/data/ophone/normal/indexRecommend.jsp?1=1";

	public static String PACKAGEURL_IN_LOGIN  ="http://media.example/ophone/data/ophone/normal/indexPackage.jsp?1=1";

	public static final String SERVER_URL= "http://media.example/ophone";
	
	/**
	 * Request codes 5001 to 5006 are distinct, so a result callback can tell which launch it
	 * answers.
	 */
	public static final int ACTI_PICK_CONTACT_SUBACTIVITY=5001;

	public static final int ACTI_PICK_CONTACT_FILEMANAGER=5002;

    public static final int ACTI_MEDIA_TO_VOTE_REPLAYER=5003;

    public static final int ACTI_ORDERLIST_TO_ORDERDETAIL=5004;

    public static final int ACTI_LOGIN_TO_MESSAGE=5005;

    public static final int ACTI_RECOMMAND_TO_CONTACT=5006;
	
	/**
	 * Day selectors run 1 to 4 in the order today, tomorrow, yesterday, day before yesterday.
	 */
	public static final int DATE_TODAY=1;
	
	public static final int DATE_TOMORROW=2;
	
	public static final int DATE_YESTODAY=3;
	
	public static final int DATE_YESTODAY_BEFOR=4;
	
	/**
	 * These use a different encoding from the DATE_ values: today is 0, yesterday 1, the day
	 * before 2 and tomorrow -1, so the value grows with how far back the day lies.
	 */
	public static final int CHANNEL_LIVE_BACK_TODAY=0;
	
	public static final int CHANNEL_LIVE_BACK_TOMMORROW=-1;
	
	public static final int CHANNEL_LIVE_BACK_YESTODAY=1;
	
	public static final int CHANNEL_LIVE_BACK_BEFORYESTODAY=2;

    /**
     * Both are built from SERVER_URL and end with a parameter name and an equals sign, so the
     * caller appends the value; SMSReceiver appends a URL-encoded message id to SERVER_URL_MSG.
     */
    public static final String SERVER_URL_LOGIN = SERVER_URL+"/ophoneV2/login.ophone?version=";

    public static final String SERVER_URL_MSG = SERVER_URL+"/ophoneV2/receiveRecommend.ophone?messageId=";

// 弹出框 ---START

	/**对话框类型---推荐页面的对话框*/
	public static final int DIALOG_TYPE_VOTE = 301;

	/**
	 * Dialog type values from 301 up are distinct but not declared in numeric order (339 sits
	 * before 337, 343 before 342), so check the numbers themselves before adding a new one.
	 */
	public static final int DIALOG_TYPE_RECOMMEND = 302;
    /**对话框类型---http请求*/
	public static final int DIALOG_TYPE_HTTP = 303;
    /**对话框类型---登出确认对话框*/
	public static final int DIALOG_TYPE_LOGOUT = 304;
    /**对话框类型---频道和视频列表  中menuDialog 弹出菜单选择对话框*/
	public static final int DIALOG_TYPE_CHANNEL_VIDEO_MENU = 305;
    /**对话框类型---强制升级对话框*/
	public static final int DIALOG_LOADING_FORCE_UPDATE = 306;
    /**对话框类型---选择升级对话框*/
	public static final int DIALOG_LOADING_CHOOSE_UPDATE = 307;
    /**对话框类型---频道的预约对话框*/
	public static final int DIALOG_CHANNE_RESERVE = 308;
    /**对话框类型---订购时需要区别电信联通的错误重试提示*/
	public static final int DIALOG_TYPE_ORDER_RESULT = 309;
    /**对话框类型---取消订购结果*/
	public static final int DIALOG_TYPE_CANCEL_ORDER_RESULT = 310;
    /**对话框类型---积分和优币订购阶段时退出时------用户是否取消该订购*/
	public static final int DIALOG_TYPE_CANCEL_SMS_COMEIN = 311;
    /**对话框类型---影视点播时候向用户发出的提示，点播影视需要该应用使用移动数据网络*/
	public static final int DIALOG_TYPE_CAN_NOT_OPEN_DC = 312;
    /**对话框类型---强制升级可用空间不足*/
	public static final int DIALOG_TYPE_FORCE_UPDATE_NO_SPACE = 313;
    /**对话框类型---选择升级可用空间不足*/
	public static final int DIALOG_TYPE_CHOOSE_UPDATE_NO_SPACE = 314;
    /**对话框类型---手机号不正确*/
	public static final int DIALOG_TYPE_PHONE_NUMBER_IS_ERROR = 315;
    /**对话框类型---收藏某个视频的对话框处理。*/
	public static final int DIALOG_TYPE_COLLECT_CONTENT = 316;
    /**对话框类型---接收多短信的收藏时候的对话框处理。*/
	public static final int DIALOG_TYPE_COLLECT_MULTI = 317;
    /**对话框类型---取消视频收藏点击确定取消*/
	public static final int DIALOG_TYPE_CANCEL_COLLECT = 318;

	public static final int DIALOG_TYPE_CONFIRM_NOTITLE = 319;

	public static final int DIALOG_TYPE_CONFIRM_SINGLEBTN = 320;
    /**对话框类型---投票结果的对话框*/
	public static final int DIALOG_TYPE_VOTE_RESULT = 321;

	public static final int DIALOG_TYPE_SMS = 322;
    /**对话框类型---用于订购提醒总结性页面弹出框*/
	public static final int DIALOG_TYPE_BIG_ORDER_DETAIL = 323;
    /**对话框类型---用于下载管理---已下载页面中长点击时候的菜单对话框*/
	public static final int DIALOG_TYPE_LONG_CLICK_MENU = 324;
    /**对话框类型---已下载页面中任务列表中长点时候的显示内容详情的对话框*/
	public static final int DIALOG_TYPE_DOWNLOAD_DETAIL = 325;

	public static final int DIALOG_TYPE_SETTING_BRIGHT = 327;
    /**对话框类型---设置页面里面点击清除缓存时候的点击框*/
	public static final int DIALOG_TYPE_SETTING_CACHE = 328;
    /**对话框类型---进度的时候点击非wifi网络退出时候的提示窗口*/
	public static final int DIALOG_TYPE_UPLOAD_CANCEL = 329;
    /**对话框类型---第一次点击适配用户注册时候的提示窗口*/
	public static final int DIALOG_TYPE_UPLOAD_REGISTER = 330;
    /**对话框类型---取消类型*/
	public static final int DIALOG_TYPE_DOWNLOAD_CANCEL = 331;
    /**对话框类型---下列页面的提示框---DownloadActivity---ConfirmDialog.Type_UpDateDialog*/
	public static final int DIALOG_TYPE_UPDATE_DIALOG = 332;

    /**对话框类型---清除缓存时候的提示*/
	public static final int DIALOG_TYPE_CLEAR_CACHE = 333;

    /**对话框类型---正在上传中的视频是否删除*/
	public static final int DIALOG_TYPE_UPLOADING_DELETE = 334;

    /**对话框类型---正在删除上传成功的视频是否删除*/
	public static final int DIALOG_TYPE_UPLOADED_DELETE = 335;

    /**对话框类型---收藏时候的删除视频操作时弹出来的小窗口*/
	public static final int DIALOG_TYPE_COLLECT_DELETE = 336;
    /**对话框类型---历史记录中点击删除对话框*/
	public static final int DIALOG_TYPE_HISTORY_DEL = 339;
	/**下载信息页面点击删除时弹出的对话框 */
	public static final int DIALOG_TYPE_DOWNLOAD_DELETE_CONFIRM=337;
    /**下载信息页面点击已下载页面中的删除按钮时候弹出的对话框 */
	public static final int DIALOG_TYPE_DOWNLOAD_FINISH_DELETE_CONFIRM=338;

	/**点播页面中点播详情取消订购链接时弹出的对话框 */
	public static final int DIALOG_TYPE_CANCEL_ORDER=340;

    /**点击留言框中的删除时候*/
    public static final int DIALOG_TYPE_MESSAGEBOX_DEL_DIALOG=341;

    /**留言框中多选点击批量操作删除的确认框*/
    public static final int DIALOG_TYPE_MULTIDEL_DIALOG=343;
    /**留言框中多选点击批量操作收藏的确认框*/
    public static final int DIALOG_TYPE_MULTI_PRESERVE_DIALOG=342;

    /**
     * Order types are strings, not ints, so compare them with equals.
     */
    public static final String ORDER_TYPE_BIG						 ="15";
    public static final String ORDER_TYPE_MONTH="0";
	public static final String ORDER_TYPE_TIMES="1";

	/**
	 * Being negative keeps it apart from every dialog type and request code above.
	 */
	public static final int VIEW_NO_MENU=-100;

// 弹出框 ---END

// 图标
    public static final int cmcc_dialog_error   = R.drawable.cmcc_dialog_error;
    public static final int cmcc_dialog_notice  = R.drawable.cmcc_dialog_notice;
    public static final int cmcc_dialog_question= R.drawable.cmcc_dialog_question;
    public static final int cmcc_dialog_question2=R.drawable.cmcc_dialog_question2;
    public static final int cmcc_dialog_success = R.drawable.cmcc_dialog_success;

	public static final int VIEW_TEXT_SIZE=18;
}
