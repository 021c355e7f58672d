/*
 * Shows uploads in progress with a status icon and, for the active one, a progress bar and
 * percentage. Clicks on a row's icon or delete image are forwarded to the Handler as messages what
 * 1 and 2 with the clicked view as obj. refresh swaps in a new list and asks the attached view to
 * redraw.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.UploadItem;

import java.util.List;

public class UploadingListAdapter extends BaseAdapter   {
    private List<UploadItem> contentList;
    private Context          cxt  = null;
    private Handler handler;

    public UploadingListAdapter(Context c, List<UploadItem> contentList, Handler handler) {
        cxt = c;
        this.contentList = contentList;
        this.handler = handler;
    }

    public int getCount() {
        return contentList.size();
    }

    public Object getItem(int position) {
        // Returns the UploadItem at the position, unlike the finished-upload adapter which returns
        // the position.
        return contentList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a tag is inflated anew as well, so the else branch never casts a
        // null tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(cxt);
            convertView = inflater.inflate(R.layout.a_uploading_list_adapter, null);
            holder.uploadIcon = (ImageView) convertView.findViewById(R.id.upload_icon);
            holder.uploadName = (TextView) convertView.findViewById(R.id.upload_name);
            holder.uploadBar = (ProgressBar) convertView.findViewById(R.id.upload_progress_bar);
            holder.uploadProgress = (TextView) convertView.findViewById(R.id.upload_progress);
            holder.speed = (TextView) convertView.findViewById(R.id.upload_speed);
            holder.time = (TextView) convertView.findViewById(R.id.upload_time);
            holder.del = (ImageView) convertView.findViewById(R.id.upload_del);
            holder.progress_layout = (RelativeLayout) convertView.findViewById(R.id.progress_layout);

            holder.uploadIcon.setOnClickListener(onClickListener);
            holder.del.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These are hidden on every bind because rows are recycled: a view last used for an
        // uploading item would otherwise keep its progress bar when reused for a paused one. Speed
        // and time stay hidden for every status.
        holder.progress_layout.setVisibility(View.GONE);
        holder.speed.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);

        UploadItem item = contentList.get(position);
        holder.uploadName.setText(item.mShowName);

        // status: 1 uploading, 3 paused, 5 waiting, 2 failed
        if (item.mStatus == 1) {
            holder.uploadIcon.setImageResource(R.drawable.uploading);
            holder.uploadBar.setProgress(item.mProgress);
            // With mProgress 37 the label reads "37%"; the bar gets the same raw value.
            holder.uploadProgress.setText(new StringBuilder(String.valueOf(item.mProgress)).append("%").toString());
            holder.progress_layout.setVisibility(View.VISIBLE);
        } else if (item.mStatus == 3) {
            // Statuses other than 1 only change the icon; the progress layout stays hidden from
            // the reset above.
            holder.uploadIcon.setImageResource(R.drawable.upload_pause);
        } else if (item.mStatus == 5) {
            holder.uploadIcon.setImageResource(R.drawable.upload_waiting);
        } else if (item.mStatus == 2) {
            holder.uploadIcon.setImageResource(R.drawable.download_fail);
        }

        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the view
     * call getCount and getView again against the new list.
     */
    public void refresh(List<UploadItem> contentList) {
        this.contentList = contentList;
        this.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView     uploadName;
        TextView     speed;
        TextView     time;
        ImageView    uploadIcon;
        ProgressBar  uploadBar;
        TextView     uploadProgress;
        RelativeLayout progress_layout;
        ImageView    del;
        
    }

    /**
     * Only the clicked view is sent, not the position or the item, with what 1 for the icon and 2
     * for delete.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.upload_icon) {
                handler.sendMessage(handler.obtainMessage(1, v));
            } else if (v.getId() == R.id.upload_del) {
                handler.sendMessage(handler.obtainMessage(2, v));
            }
        }
    };
}
