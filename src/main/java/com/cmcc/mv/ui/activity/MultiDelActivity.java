/*
 * Lets the user tick items of one list and hand the ticked ones back to the caller for deletion.
 * setupView reads the list and a menu id from the "intent_to_next_page" extra, and the menu id
 * picks the title and the confirmation text. The row handler, the select-all listener and the two
 * buttons all change checkItem. After each change the rows are redrawn and disableButton
 * recomputes the select-all state. Confirming dialog type 343 puts checkItem into the result
 * intent and finishes. checkItem also survives recreation through onSaveInstanceState and
 * onCreate.
 */
package com.cmcc.mv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.ui.adapter.MultiDelListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *    多选删除界面
 * </p>
 *
 */
public class MultiDelActivity extends ParentActivity {
	
	private Button delBtn;//删除按钮
	private Button cancelBtn;//取消按钮
	private TextView selectDel;//全选
	private MultiDelListAdapter multiDelAdapter;//列表适配器
	private List<Object> multiDelList;//被删除的数据
	/**
	 * Starts empty so ticking works when there is no saved state, and onCreate may replace it with
	 * the saved list. setupView hands this same object to the adapter, and the code here
	 * afterwards only changes it in place with add, remove, clear and addAll.
	 */
	private List<Object> checkItem = new ArrayList<Object>();//checkbox选中的项记录
	private ListView multiDelListView;//listview
	//右上角显示标题
	private TextView title = null;
	//左上角图标，点击之后会回到上一个过程
	private ImageView backicon = null;
	/**
	 * Parsed from the "contentPosition" value and compared with the menu delete ids to choose the
	 * title and the confirmation message.
	 */
	private int preMenuId;//获取要删除的类型
	/**
	 * Overwritten by disableButton on every selection change, from whether checkItem and
	 * multiDelList have equal sizes.
	 */
	private Boolean selectedAll=false;//全选标志
	private Bundle bundle = null;
	/**
	 * 全选监听器
	 */
	View.OnClickListener selAllListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The label and flag set here are provisional, because selectAll ends in
			// disableButton, which recomputes both from list sizes. Example: with 5 rows all
			// ticked, selectAll clears checkItem, then disableButton sees 0 against 5 and shows
			// the select-all text with selectedAll false.
			if (!selectedAll)//全选状态，则选中
			{
				selectDel.setText(R.string.download_select_all);
				selectedAll = true;
			}
			else//取消选中状态，则取消
			{
				selectDel.setText(R.string.multi_cancel_select);
				selectedAll = false;
			}
			selectAll();
			logger.d("the length of checkFavoriteItem is :" + checkItem.size());
		}
	};
	
	
	/**
	 * cehckbox和列表同步模块
	 */
	Handler handler = new Handler()
	{
		// Expects msg.obj to be a row view inside multiDelListView. Its list position indexes
		// multiDelList, and that row's checkbox state decides whether the item is added to or
		// removed from checkItem, where remove drops the first element equal to it.
		@Override
		public void handleMessage(Message msg)
		{
			//获取相应的child
			View view = (View) msg.obj;
			//获取相应的position
			int position = multiDelListView.getPositionForView(view);
			CheckBox checkBox = (CheckBox) (view.findViewById(R.id.multi_del_box));
			//checkbox选中
			if(checkBox.isChecked())
			{
				//请求加入记录
				Object find = multiDelList.get(position);
				checkItem.add(find);				
				//增加checkItem
			}
			else
			{
				//删除checkItem中的项
				checkItem.remove(multiDelList.get(position));
			}
			// Redraws the rows and then recomputes the select-all state. Example: ticking the last
			// unticked of 3 rows makes both sizes 3, so the label switches to the cancel text.
			multiDelAdapter.notifyDataSetChanged();
			//改变按钮状态
			disableButton();
	 	}
	};
	
	
	/**
	 * 按钮点击监听事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			
			logger.d("v.getId()" + v.getId());
			switch(v.getId())
			{
			// Delete button: with nothing ticked only a message appears. Otherwise a confirmation
			// dialog opens whose text depends on preMenuId, always with type 343, which
			// doConfirmInDialog handles; an unmatched preMenuId opens no dialog.
			case R.id.content_backpage:
				//没有记录
				if(checkItem == null || checkItem.size() <= 0)
				{
					showMsg(R.string.please_select_item);
					return;
				}else //弹出删除确认框
				{
					switch (preMenuId) 
					{
					//根据不同类型，弹出不同的确认提示
					case R.id.menu_delete_favorite_id:
						showConfirmDilaogNoTitle(R.string.favorite_mult_delete, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 343);
						break;
					case R.id.menu_delete_download_id:
						showConfirmDilaogNoTitle(R.string.download_mult_delete, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 343);
						break;
					case R.id.menu_delete_hostory_id:
						showConfirmDilaogNoTitle(R.string.history_multi_delete, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 343);
						break;
					case R.id.menu_delete_message_id:
						showConfirmDilaogNoTitle(R.string.msg_mult_delete, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 343);
						break;
					case R.id.menu_delete_upload_id:
						showConfirmDilaogNoTitle(R.string.upload_mult_delete, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 343);
						break;
					default:
						break;
					}
				}
				break;
			// Clear button: empties the selection in place and resets the select-all flag and
			// label here directly rather than through disableButton.
			case R.id.content_nextpage:
				if(checkItem == null || checkItem.size() <= 0)
				{
					showMsg(R.string.please_select_item);
					return;
				}else
				{
					//取消选择，清空checkItem
					checkItem.clear();
					multiDelAdapter.notifyDataSetChanged();
					if (selectedAll)
					{
						selectedAll = false;
						selectDel.setText(R.string.download_select_all);
					}
				}
				
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.d("enter onSaveInstaceState :" + (checkItem == null));
		// The saved selection is read before super.onCreate, so checkItem is in place before init
		// builds the adapter with it. The key matches the one written in onSaveInstanceState;
		// without saved state the initial empty list stays.
		bundle = savedInstanceState;
		if(bundle!=null)
		{
			CacheIndex ci = ((CacheIndexParcelable) bundle.getParcelable("multidelcontentlist")).getInfo();
			checkItem = (List<Object>) ci.mustRemmenberInfo.get("contentList");
			if (checkItem!=null)
			{
				logger.d("the length of checkItem :" + checkItem.size());
			}
		}
		
		super.onCreate(savedInstanceState);
		init(R.layout.p_multi_del);
	}
	
	/**
	 * requestWindowFeature must come before setContentView, as Android rejects window features
	 * once content is set. context is assigned before setupView, which passes it to the adapter.
	 */
	@Override
	protected void init(int layoutId) {
		//初始化一些基本环境
		this.initActivity();
		//隐藏界面标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置页面布局
		this.setContentView(layoutId);
		title = (TextView) findViewById(R.id.right_text_title);
		backicon = (ImageView) findViewById(R.id.back_icon);
		backicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//将Activity上下文保存在父Activity中的context变量中
		context = this;
		//初始化数据
		setupData();
		//设置页面内容
		setupView();
	}
	
	
	@Override
	public void setupView() {
		// The menu id is stored as an object and turned into an int through its string form, so
		// any value whose string is an integer works.
		CacheIndex index=((CacheIndexParcelable)getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
		preMenuId=Integer.parseInt(String.valueOf(index.mustRemmenberInfo.get("contentPosition")));
		multiDelList = (List<Object>) index.mustRemmenberInfo.get("contentList");
		//获取全选按钮
		title = (TextView) findViewById(R.id.right_text_title);
		selectDel = (TextView) findViewById(R.id.left_text);
		
		// Shows the cancel text when a restored selection covers the whole list, e.g. 4 ticked of
		// 4.
		if (selectDel != null)
		{
			//checkFavoriteItem记录选定的checkBox的选项，如果选定的项目==所有的项，全选按钮变为取消。
			if(checkItem != null && multiDelList != null && checkItem.size() == multiDelList.size())
			{
				selectDel.setText(R.string.multi_cancel_select);
			}
			else
			{
				selectDel.setText(R.string.download_select_all);
			}
		}
		selectDel.setOnClickListener(selAllListener);
		
		delBtn = (Button)findViewById(R.id.content_backpage);
		cancelBtn = (Button)findViewById(R.id.content_nextpage);
		delBtn.setText(R.string.multi_del);
		cancelBtn.setText(R.string.multi_clear);
		//设置删除和取消按钮监听事件
		disableButton();
		
		setTitleInMultiDelActivity(preMenuId);

		multiDelListView = (ListView) findViewById(R.id.multi_del_list);
		multiDelAdapter = new MultiDelListAdapter(context, multiDelList, checkItem, handler, preMenuId);
		multiDelListView.setAdapter(multiDelAdapter);
		
	}
	
    /**
     * Picks the title text from preMenuId; unmatched ids leave the layout's title as it is.
     */
    private void setTitleInMultiDelActivity(int menuId)
    {
          //根据不同的调用者设置相应的标题
          
          switch (preMenuId)
          {
              
              case R.id.menu_delete_favorite_id :              
            	  title.setText(R.string.favorite_multi_del_title);                
                  break;
              case R.id.menu_delete_hostory_id:
            	  title.setText(R.string.history_multi_del_title);
            	  
            	  
                  break;
          	  case R.id.menu_delete_message_id:
               	  title.setText(R.string.recommend_multi_del_title);
          		  break;
              case R.id.menu_delete_download_id:
              	  title.setText(R.string.download_multi_del_title);
              	
                  break;
              case R.id.menu_delete_upload_id:
              	  title.setText(R.string.upload_multi_del_title);

            	  break;
              default:            	  
                  break;
          }
    }
	@Override
	public int getCurrentActivityMenuXmlId() {
		return -100;
	}
	
	
	/**
	 * 全选和取消选择的相关逻辑，该操作只是改变相应checkBox的状态
	 * 
	 */
	private void selectAll()
	{
		// Toggles on counts alone: when they match, everything is cleared, otherwise the whole
		// list replaces the selection. With an empty list and an empty selection the counts match
		// (0 and 0), so nothing changes and disableButton shows the cancel text.
		if(checkItem.size()==multiDelList.size()){
	           checkItem.clear();
	          }else{
	         checkItem.clear();
	         checkItem.addAll(multiDelList);
	         }
		
		multiDelAdapter.notifyDataSetChanged();
		disableButton();		
	}
	
	/**
	 * button状态修改
	 */
	private void disableButton()
	{
		// Makes both buttons clickable and attaches the shared listener on every call; only the
		// select-all flag and label depend on the selection.
		delBtn.setClickable(true);
		cancelBtn.setClickable(true);
		delBtn.setOnClickListener(onClickListener);
		cancelBtn.setOnClickListener(onClickListener);
		//当checkItem的size和要删除的数组一样大的时候，证明选中size和数据长度相同，改变全选按钮1为取消
		if(checkItem != null && multiDelList != null && checkItem.size() == multiDelList.size())
		{
			selectedAll = true;
			selectDel.setText(R.string.multi_cancel_select);
		}
		else
		{
			selectedAll = false;
			selectDel.setText(R.string.download_select_all);
		}		
	}
	
	@Override
	public void doConfirmInDialog(int type) {
		super.doConfirmInDialog(type);
		if(type == 343)
		{
			//确认删除所有列表项目
			CacheIndex index=new CacheIndex(null, -1, -1, -1, null);
			index.mustRemmenberInfo.put("contentList", checkItem);
			CacheIndexParcelable cp=new CacheIndexParcelable(index);
			//设置回传码
			this.setResult(-1, this.getIntent().putExtra("del_list_object", cp));	
			super.deleteEventFromHttpAndSystem();
			
			//回到调用前的界面
			this.finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.d("enter onSaveInstaceState :" + checkItem.size());
		// Uses the same wrapping and key that onCreate unwraps, so the ticked items survive
		// recreation.
		CacheIndex index=new CacheIndex(null, -1, -1, -1, null);
		index.mustRemmenberInfo.put("contentList", checkItem);
		CacheIndexParcelable cp=new CacheIndexParcelable(index);
		outState.putParcelable("multidelcontentlist", cp);
		
	}
	
	
}
