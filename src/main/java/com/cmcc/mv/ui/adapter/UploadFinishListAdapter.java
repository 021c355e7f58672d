/*
 * Lists finished uploads by display name and turns clicks on a row's icon or delete image into
 * messages for the Handler passed in. The adapter performs no action itself: message what 1 stands
 * for an icon click and 2 for a delete click, each carrying the clicked view as obj, so the
 * handler's owner decides what happens.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.UploadItem;

import java.util.List;

public class UploadFinishListAdapter extends BaseAdapter      {
    private List<UploadItem> contentList;
    private Context          cxt  = null;
    private Handler handler;
    public UploadFinishListAdapter(Context c, List<UploadItem> contentList,Handler handler) {
        cxt = c;
        this.contentList=contentList;
        this.handler=handler;
    }

    public int getCount() {
        return contentList.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the UploadItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder=null;
        if(view==null){
            holder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(cxt);
            view=inflater.inflate(R.layout.a_upload_finish_list_adapter, null);
            
            holder.uploadName=(TextView)view.findViewById(R.id.upload_finish_name);
            holder.icon=(ImageView)view.findViewById(R.id.upload_finish_icon);
            holder.del=(ImageView)view.findViewById(R.id.upload_finish_del);
            
            // One listener instance is shared by every row; it tells the two targets apart by view
            // id.
            holder.icon.setOnClickListener(onClickListener);
            holder.del.setOnClickListener(onClickListener);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        
        UploadItem item = contentList.get(position);
        // Only the name is rebound on reuse; the listeners stay attached from inflation.
        holder.uploadName.setText(item.mShowName);
        
        return view;
    }
    
    
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * getView attaches it; the handler field is read at click time.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.upload_finish_icon) {
                handler.sendMessage(handler.obtainMessage(1, v));
            } else if (v.getId() == R.id.upload_finish_del) {
                handler.sendMessage(handler.obtainMessage(2, v));
            }
        }
    };

    static class ViewHolder{
        TextView  uploadName;
        TextView  size;
        TextView  time;
        ImageView icon;
        ImageView del;
    }
}
