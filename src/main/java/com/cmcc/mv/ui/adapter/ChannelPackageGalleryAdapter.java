/*
 * Shows each List<Pack> of the array as one gallery page laid out as a two-row, four-column grid
 * of images decoded from the picture cache directory. Touching a slot restores the previous
 * touched slot's image, records the new slot and its current drawable, and posts the slot index (0
 * to 7) to the handler. The caller then uses setBackground to swap that recorded slot to its
 * selected image. onTouch, flushView and setBackground share lastView and lastDrawable, so
 * setBackground does nothing until a slot has been touched.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.model.Pack;

import java.io.File;
import java.util.List;

public class ChannelPackageGalleryAdapter extends BaseAdapter{
	private MyLogger logger = MyLogger.getLogger();
	private Context cxt = null;
	/**
	 * One list per gallery page, so the page count is the array length; the grid has eight slots,
	 * and getView indexes them by list position, so each list must hold at most eight entries.
	 */
	private List<Pack>[] subCpList = null;
	private Handler handler = null;
	
	public ChannelPackageGalleryAdapter(Context context,List<Pack>[] subCpList,Handler handler){
		this.cxt = context;
		this.subCpList = subCpList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return subCpList.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		logger.d("getView");
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_channelpackage_gallery_adapter, null);
			// Slots 0 to 3 are the first row from left to right and 4 to 7 the second row; these
			// indices match the message codes sent from onTouch.
			holder.CPGirdImage = new ImageView[8];
			holder.CPGirdImage[0] = (ImageView)convertView.findViewById(R.id.cpGrid_line1_1);
			holder.CPGirdImage[1] = (ImageView)convertView.findViewById(R.id.cpGrid_line1_2);
			holder.CPGirdImage[2] = (ImageView)convertView.findViewById(R.id.cpGrid_line1_3);
			holder.CPGirdImage[3] = (ImageView)convertView.findViewById(R.id.cpGrid_line1_4);
			holder.CPGirdImage[4] = (ImageView)convertView.findViewById(R.id.cpGrid_line2_1);
			holder.CPGirdImage[5] = (ImageView)convertView.findViewById(R.id.cpGrid_line2_2);
			holder.CPGirdImage[6] = (ImageView)convertView.findViewById(R.id.cpGrid_line2_3);
			holder.CPGirdImage[7] = (ImageView)convertView.findViewById(R.id.cpGrid_line2_4);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		List<Pack> cpList = subCpList[position];
		// Recycled pages can still hold the previous page's images and listeners, so every slot is
		// cleared first; slots past the list's size stay invisible and ignore touches.
		for(int i = 0; i < holder.CPGirdImage.length; i++){
			holder.CPGirdImage[i].setImageDrawable(null);
			holder.CPGirdImage[i].setVisibility(View.INVISIBLE);
			holder.CPGirdImage[i].setOnTouchListener(null);
		}
		for(int i =0;i< cpList.size();i++){
			if(cpList.get(i).unSelectImage == null || cpList.get(i).unSelectImage.trim().length() == 0){
			}else{
				// The relative image path is flattened into one file name; for example "img/a.png"
				// becomes CACHE_PIC_MAIN + "img_a.png".
				String path = GlobalSetting.CACHE_PIC_MAIN + cpList.get(i).unSelectImage.replaceAll("/", "_");
				File file = new File(path);
				// The image is set only if the cached file exists and decodes; otherwise the slot
				// stays empty.
				if(file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if(bitmap != null){
						holder.CPGirdImage[i].setImageBitmap(bitmap);
					}
				}
			}
			// A slot with a matching entry is shown and touchable even when it has no image or the
			// cached file is missing.
			holder.CPGirdImage[i].setVisibility(View.VISIBLE);
			holder.CPGirdImage[i].setOnTouchListener(onTouchListener);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView[] CPGirdImage;
	}
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			logger.d("onTouchListener:"+v.getId()+ "   "+event.getAction());
			// Only ACTION_DOWN acts; returning false leaves the event unconsumed, so the gallery's
			// own touch handling still sees it.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				int message = 0;
				flushView();
				lastDrawable = ((ImageView)v).getDrawable();
				lastView = v;
				switch (v.getId()) {
		          // 第一排上左边第一个item
				case R.id.cpGrid_line1_1:
				  message = 0;
				  break;
				case R.id.cpGrid_line1_2:
				  message = 1;
				  break;
				case R.id.cpGrid_line1_3:
				  message = 2;
				  break;
				case R.id.cpGrid_line1_4:
				  message = 3;
				  break;
				case R.id.cpGrid_line2_1:
					message = 4;
					break;
				case R.id.cpGrid_line2_2:
					message = 5;
					break;
				case R.id.cpGrid_line2_3:
					message = 6;
					break;
				case R.id.cpGrid_line2_4:
					message = 7;
					break;
				default:
					break;
				}
				// The message's what field is the slot index; an unmatched id keeps the initial 0
				// and reads the same as the first slot.
				handler.sendMessage(handler.obtainMessage(message));
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				
			}
			return false;
		}
	};
	
	/**
	 * The unselected drawable of the last touched slot, captured in onTouch so flushView can put
	 * it back when another slot is touched.
	 */
	private Drawable lastDrawable;
	private View lastView;
	/**
	 * Puts the remembered drawable back on the last touched slot; before the first touch there is
	 * nothing to restore.
	 */
	public void flushView(){
		if(lastView != null){
				((ImageView)lastView).setImageDrawable(lastDrawable);
		}
	}
	
	/**
	 * Applies to lastView, not to the slot at position. An empty selectImage falls back to a
	 * selector resource, while a missing or undecodable cached file leaves the current image in
	 * place.
	 */
	public void setBackground(int parentPostion,int position){
		List<Pack> cpList = subCpList[parentPostion];
		if(lastView!=null && position < cpList.size()){
			if(cpList.get(position).selectImage == null || cpList.get(position).selectImage.trim().length() == 0){
				((ImageView)lastView).setImageResource(R.drawable.list_selector_background);
			}else{
				String path = GlobalSetting.CACHE_PIC_MAIN + cpList.get(position).selectImage.replaceAll("/", "_");
				File file = new File(path);
				if(file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					if(bitmap != null){
						((ImageView)lastView).setImageBitmap(bitmap);
					}
				}
			}
		}
	}

}
