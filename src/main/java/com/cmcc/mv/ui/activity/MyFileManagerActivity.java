/*
 * Browses external storage so the user can pick a .3gp file for upload, returning its absolute
 * path to the caller. getFileDir rebuilds three parallel lists (names, paths, sizes) for the
 * current folder and installs a new adapter. Tapping a folder calls getFileDir again, and tapping
 * a file ends the activity with the result. The back icon and the back key climb to the parent
 * folder until the storage root. currentPath is saved across recreation, and storage events 6 and
 * 7 are listened for only between onResume and onPause.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理，用于选择上传的文件
 *
 */
public class MyFileManagerActivity extends ParentActivity implements SystemEventListener{
	/**
	 * Root of the browser; back navigation stops here, and reaching it is tested with
	 * String.equals on the path.
	 */
	private final String ROOTPATH=Environment.getExternalStorageDirectory().getPath(); 
	/**
	 * Set by getFileDir and by event 6; read by both back handlers and saved under "path_edit".
	 */
	private String currentPath;
	private List<String> fileNameList=null;
	private List<String> pathList=null;
	private List<String> fileSizeList=null;
	private ListView pathListView;
	protected MyLogger logger = MyLogger.getLogger();
	private MVApplication app = MVApplication.getInstance();
	
	public MyFileManagerActivity() {
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		super.init(R.layout.fm_filemanager);
		super.setTitle(R.string.upload_file_manager);
		ImageView backicon=(ImageView) findViewById(R.id.back_icon);
		backicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File file=new File(currentPath);
				logger.d("------------currentPath is ----------"+currentPath);
				// At the root the activity closes; elsewhere getParent gives the enclosing folder,
				// e.g. root/Movies goes back to root.
				if(currentPath.equals(ROOTPATH))
					MyFileManagerActivity.this.finish();
				else
					getFileDir(file.getParent());
				
			}
		});

		pathListView = (ListView)findViewById(R.id.file_list);
		String initPath;
		// A restored path takes priority over the root; a null restored path leaves the list unset
		// and only logs.
		if (icicle != null) {
			initPath = icicle.getString("path_edit");
		} else {
			initPath = ROOTPATH;
		}

		if (initPath != null) {
			getFileDir(initPath);
		} else {
			logger.e("---------------initPath is null--------------");
		}
	}
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions index pathList, which getFileDir fills in the same order as the adapter's
			// lists.
			File file = new File(pathList.get(position));
			fileOrDirHandle(file);
			
		}
	};
	
	private void openFile(File file)
	{
		// The caller reads the chosen path from "collect_name" with RESULT_OK.
		String filename=file.getAbsolutePath();
		logger.d("------------ selected file name is ---------- "+filename);
		Intent intent = this.getIntent();
		intent.putExtra("collect_name", filename);
		setResult(RESULT_OK, intent);
		this.finish();
		
	}
	
	private void fileOrDirHandle(File file)
	{
		if(file.isDirectory())
		{
			getFileDir(file.getPath());
		}
		else
			openFile(file);
	}
	
	/**
	 * 获取目录结构 
	 * @param filePath
	 */
	private void getFileDir(String filePath) {
		currentPath = filePath;
		fileNameList = new ArrayList<String>();
		pathList = new ArrayList<String>();
		fileSizeList = new ArrayList<String>();
		File file = new File(filePath);
				
		
		// listFiles returns null for a path that is not a readable folder, which leaves all three
		// lists empty and shows the empty view.
		File[] files = file.listFiles();
		if (files != null) {
			// Folders are added first, then files, and index i of each list describes the same
			// entry; folders get an empty size. Example: a folder holding Movies/, a.3gp and b.txt
			// lists Movies then a.3gp and skips b.txt. Since endsWith is case-sensitive, a .3GP
			// file is skipped too.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					fileNameList.add(files[i].getName());
					pathList.add(files[i].getPath());
					fileSizeList.add("");
				}
			}
			
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && files[i].getName().endsWith(".3gp")) {
					fileNameList.add(files[i].getName());
					pathList.add(files[i].getPath());
					fileSizeList.add(Utils.fileSizeMsg(files[i]));
				}
			}
			
		}
		pathListView.setAdapter(new FileListAdapter(this, fileNameList, pathList, fileSizeList));
		pathListView.setOnItemClickListener(itemListener);
		pathListView.setEmptyView(findViewById(R.id.empty_view));
	}

	public void handleSystemEvent(Message msg) {
		switch(msg.what)
		{
		// On removal the list is blanked and the path reset to the root, so back from here leaves
		// the activity.
		case 6://存储卡移除
			logger.d("----SYSTEM_EVENT_MEDIA_EJECT------");
			currentPath=ROOTPATH;
			pathListView.setAdapter(new FileListAdapter(this, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>()));
			break;
		case 7://存储卡挂载
			logger.d("----SYSTEM_EVENT_MEDIA_MOUNTED------");
			getFileDir(ROOTPATH);
			break;
		default:
			break;
		}
	}
	
	public void addEventToHttpAndSystem() {
		super.addEventToHttpAndSystem();
		// Registered in onResume and removed in onPause, so events are handled only while the
		// activity is in front.
		app.getController().addSystemEventListener(7, this);
		app.getController().addSystemEventListener(6, this);
	}
	
	public void deleteEventFromHttpAndSystem() {
		super.deleteEventFromHttpAndSystem();
		app.getController().removeSystemEventListener(6, this);
		app.getController().removeSystemEventListener(7, this);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		deleteEventFromHttpAndSystem();
	}

	@Override
	protected void onResume() {
		addEventToHttpAndSystem();
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// The back key mirrors the back icon, but at the root it falls through to the default
		// handling instead of calling finish directly. Below the root it returns true, so the key
		// is consumed.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK)
		{
			File file=new File(currentPath);
			logger.d("------------ currentPath is ----------"+currentPath);
			if(currentPath.equals(ROOTPATH))
				flag=super.onKeyDown(keyCode, event);
			else
			{
				getFileDir(file.getParent());
				flag=true;
			}
				
		}
		else
			flag=super.onKeyDown(keyCode, event);
		return flag;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.d("--------------currentPath is -------------"+currentPath);
		outState.putString("path_edit", currentPath);
	}
	
	@Override
	public int getCurrentActivityMenuXmlId() {
		return -100;
	}
}
