/*
 * Settings screen with three rows: download storage location, cache clearing and screen
 * brightness. A row click dispatches by the adapter's item id. The storage row opens dialog 328
 * once an SD card is found, the cache row shows a confirm dialog whose type 333 comes back through
 * doConfirmInDialog, and the brightness row opens dialog 327. onCreateDialog builds the two
 * dialogs. The brightness dialog and the seek listener share mOldBrightness and mProgress, while
 * the storage dialog keeps its choice in cacheFlag until it is confirmed or cancelled.
 */
package com.cmcc.mv.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.ui.adapter.SetupListApater;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ParentActivity {

	private ListView setupListView = null;
	private String[] setupTitle = null;
	/**
	 * Brightness range in system units; the seek bar covers only 30..255, so the screen can never
	 * be set darker than 30.
	 */
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final int MINIMUM_BACKLIGHT = 30;
	/**
	 * Brightness to return to when the dialog is cancelled; it is updated only on confirm.
	 */
	private int mOldBrightness;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_setup);
	}

	@Override
	public void setupView() {
		super.setupView();
		setTitle(R.string.setup_title_text);
		((TextView)findViewById(R.id.title)).setText(R.string.setuptitel);
		setupTitle = new String[] {
				context.getString(R.string.set_store_path),
				context.getString(R.string.set_clear_cache),
				context.getString(R.string.set_brightness), };
		setupListView = (ListView) findViewById(R.id.setup_listview);
		SetupListApater setupListAdapter = new SetupListApater(context,
				setupTitle);
		setupListView.setAdapter(setupListAdapter);
		setupListView.setOnItemClickListener(onSetupItemClick);
	}

	AdapterView.OnItemClickListener onSetupItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			logger.d("--selected item--" + id);
			// Switches on the row id reported by the adapter, not on the click position.
			switch ((int) id) {
			case 0:
				doSettingStorePath();
				break;
			case 1:
				showConfirmDilaogNoTitle(R.string.cache_clear,
						R.drawable.cmcc_dialog_question2,
						R.string.dialogConfirm, R.string.dialogCanncel,
						333);
				break;
			case 2:
				showMyDialog(327);
				break;
			default:
				logger.d("--no selected item--");
				break;
			}
		}
	};

	private void doClearCache() {
		try {
			// The picture cache is deleted first; if that throws, the download folder is left as
			// it was and the failure message is shown.
			UIUtils.deletefile(new File(GlobalSetting.CACHE_PIC_CONTENT));
			doClearDown();
			showMsg(R.string.clear_cache_success);
		} catch (Exception e) {
			logger.e(e);
			showMsg(R.string.clear_cache_fail);
		}
	}

	// 清除下载目录中无用的文件
	private void doClearDown() {
		String temp = Environment.getExternalStorageDirectory().getPath();
		String musicPath = temp + "/.mobilevideo/download/";
		String movePath = temp + "/.mobilevideo/download/";
		// Show names of every download the controller knows about; their .part files survive the
		// cleanup.
		List partFile=new ArrayList();
		
		ArrayList<DownloadItem> downloadList =MVApplication.getInstance().getController().getDLController().getAllDownloadItems();
		for(DownloadItem item:downloadList){
			partFile.add(item.mShowName);
		}	
		// 清空不用的下载信息
		delPartFile(movePath,partFile);

	}

	/**
	 * Deletes every regular file in dirPath except finished downloads and .part files whose name
	 * matches a known download. Subfolders are left alone, and a missing folder gives a null
	 * listing, so nothing happens.
	 */
	private void delPartFile(String dirPath,List partFile) {
		File temp = new File(dirPath);
		File[] delFile = temp.listFiles();
		if (delFile != null && delFile.length > 0) {
			for (File file : delFile) {
				if (file.isFile()&&!file.getName().endsWith(GlobalSetting.TAG_COMPLETE_MUSIC)&&
					!file.getName().endsWith(GlobalSetting.TAG_COMPLETE_VIDEO)) {
					if(file.getName().endsWith(".part")){
						// Strips the .part suffix, so "clip01.part" becomes "clip01", which is
						// then compared against the download show names.
						String fileName = file.getName().substring(0,file.getName().lastIndexOf("."));
						if(!partFile.contains(fileName)){
							file.delete();
						}
					}else{
						// Any other file that is neither finished nor partial is removed.
						file.delete();
					}
				}
			}
		}
	}

	private Dialog createSettingbrightness() {
		try {
			// Reads the current system brightness; if the setting does not exist, the full value
			// 255 is assumed.
			mOldBrightness = Settings.System.getInt(context
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException snfe) {
			mOldBrightness = MAXIMUM_BACKLIGHT;
		}
		logger.i("--mOldBrightness: " + mOldBrightness);
		View mView = LayoutInflater.from(context).inflate(R.layout.setup_brightness, null);
		mProgress = (ProgressBar) mView.findViewById(R.id.progress_brightness);
		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}
		// Progress is offset by the minimum, so a system brightness of 128 shows as progress 98 on
		// a 0..225 bar.
		mProgress.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
		mProgress.setProgress(mOldBrightness - MINIMUM_BACKLIGHT);
		mProgress.setVisibility(View.VISIBLE);
		return new AlertDialog.Builder(context)
				.setTitle(R.string.set_brightness)
				.setIcon(null)
				.setView(mView)
				.setPositiveButton(R.string.dialogConfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// Confirm writes progress plus 30 to the system setting,
									// applies it to this window and remembers it as the new
									// baseline.
									Settings.System
											.putInt(context.getContentResolver(),
													Settings.System.SCREEN_BRIGHTNESS,
													mProgress.getProgress()
															+ MINIMUM_BACKLIGHT);
								} catch (SecurityException e) {
									// without the write-settings grant only this window changes
									logger.e(e);
								}
								setBrightness(mProgress.getProgress()
										+ MINIMUM_BACKLIGHT);
								mOldBrightness = mProgress.getProgress()
										+ MINIMUM_BACKLIGHT;
							}
						})
				.setNegativeButton(R.string.dialogCanncel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Restoring the bar position also fires onProgressChanged, which
								// puts the window brightness back to the remembered value after a
								// live preview.
								mProgress.setProgress(mOldBrightness
										- MINIMUM_BACKLIGHT);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or an outside touch undoes the preview the same way as the cancel
						// button.
						mProgress.setProgress(mOldBrightness
								- MINIMUM_BACKLIGHT);
					}
				}).create();
	}

	private void setBrightness(int brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window brightness is a fraction from 0 to 1, so 30 gives about 0.12 and 255 gives 1.0;
		// it affects only this window.
		lp.screenBrightness = (float) brightness / 255;
		getWindow().setAttributes(lp);
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			logger.d("--------------ram----------------------" + (progress+MINIMUM_BACKLIGHT));
			// Every move of the bar previews the brightness at once, before anything is confirmed.
			setBrightness(progress + MINIMUM_BACKLIGHT);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};

	private void doSettingStorePath() {
		// The storage choice is offered only when an SD card is present; otherwise a message is
		// shown.
		if (!Utils.checkSDCard()) {
			showMsg(R.string.no_sdcard_info);
		} else {
			showMyDialog(328);
		}
	}

	private int currentSelect = 0;
	private String[] cacheStrs = null;
	private boolean cacheFlag = false;

	private Dialog createSettingCache() {

		/* 是否含有内置内存*/
		if (!GlobalSetting.HAS_INMOUNTED) {
			cacheStrs = new String[1];
			cacheStrs[0] = context.getString(R.string.store_in_sdcard);
			cacheFlag = false;
		} else {
			cacheStrs = new String[2];
			cacheStrs[0] = context.getString(R.string.store_in_sdcard);
			cacheStrs[1] = context.getString(R.string.store_in_phone);
			cacheFlag = MyPreference.getInstance(MVApplication.getInstance()).getDownloadPath();
		}
		// Snapshot of the flag when the dialog opened, restored if the user cancels.
		final boolean flag = cacheFlag;
		return new AlertDialog.Builder(context)
				.setIcon(null)
				.setTitle(R.string.set_store_path)
				.setSingleChoiceItems(cacheStrs, (cacheFlag ? 1 : 0),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								currentSelect = whichButton;
								if(whichButton== 0) {
									cacheFlag = false;
								}else {
									cacheFlag = true;
								}
								
							}
						})
				.setPositiveButton(R.string.dialogConfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Saves the choice (false for SD card, true for phone) and then
								// lets Utils.changeStore apply it.
								if (!cacheFlag) {
									showMsg(R.string.has_store_in_sdcard);
									MyPreference.getInstance(app).storeDownloadPath(
											false);
								} else if (cacheFlag) {
									showMsg(R.string.has_store_in_phone);
									MyPreference.getInstance(app).storeDownloadPath(
											true);
								}
								Utils.changeStore(context);
								dismissMyDialog(328);
							}
						})
				.setNegativeButton(R.string.dialogCanncel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cacheFlag = flag;
								dismissMyDialog(328);
							}
						}).create();
	}

	@Override
	public void doConfirmInDialog(int type) {
		super.doConfirmInDialog(type);
		// 333 is the type passed with the cache confirm dialog in onSetupItemClick.
		if (type == 333) {
			doClearCache();
		}
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_setting_page;
	}

	    @Override  
	    protected Dialog onCreateDialog(int id) {  
	    	logger.e("---onCreateDialog-----");
	    	// Ids other than 327 and 328 keep whatever the parent activity creates.
	    	Dialog dialog=super.onCreateDialog(id);
	        switch(id) {  
	        case 327:  
	        	dialog= createSettingbrightness();
	            break; 
	        case 328:
	        	dialog= createSettingCache();
	        	break;
	        default:  
	            break;
	        }  
	        return dialog;  
	 }  

}
