/*
 * Feeds a gallery from a list of Pack entries, showing each entry's name cut to two characters and
 * a bitmap looked up in IndexActivity.picMap. Once the list holds at least
 * IndexActivity.specialNumber entries, the count becomes Integer.MAX_VALUE and getView folds each
 * position back into the list with a modulo, so the entries repeat in a cycle.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.model.Pack;
import com.cmcc.mv.ui.activity.IndexActivity;

import java.util.List;

public class SpecialGalleryAdapter extends BaseAdapter   {

    private List<Pack> videoList;
    private Context      cxt = null;

    private MyLogger logger=MyLogger.getLogger();
    public SpecialGalleryAdapter(Context c, List<Pack> videoList) {
        cxt = c;
        this.videoList=videoList;
    }

    /**
     * With 5 entries and specialNumber 4 this returns Integer.MAX_VALUE; with 3 entries it returns
     * 3. An empty list gives 0 whenever specialNumber is positive, so getView is then never asked
     * to divide by a size of 0.
     */
    public int getCount() {
        // enough items loaded: pretend the gallery is endless so it can wrap around
        return videoList.size()<IndexActivity.specialNumber ? videoList.size() : Integer.MAX_VALUE;
    }

    /**
     * Returns the position itself, not the Pack.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        logger.d("getView");
        ViewHolder holder = null;

        if (view == null) {
            holder=new ViewHolder();
            LayoutInflater inflater=LayoutInflater.from(cxt);
            view=inflater.inflate(R.layout.a_special_gallery_adapter, null);
            holder.image=(ImageView)view.findViewById(R.id.special_image);
            holder.text=(TextView)view.findViewById(R.id.special_text);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        // Every lookup uses position modulo size: with 5 entries, position 12 maps to entry 2.
        // Names of up to two characters show whole; "abc" and longer show only the first two, e.g.
        // "ab".
        if(videoList.get(position%videoList.size()).name.length()<3){
            holder.text.setText(videoList.get(position%videoList.size()).name);
        }else{
            holder.text.setText(videoList.get(position%videoList.size()).name.substring(0, 2));
        }
        // The bitmap map is keyed by the hashCode of the entry's accessUrl, and the centerBit of
        // the stored value is shown.
        holder.image.setImageBitmap(IndexActivity.picMap.get(videoList.get(position%videoList.size()).accessUrl.hashCode()).centerBit);
        return view;
    }

    static class ViewHolder{
        ImageView image;
        TextView  text;
    }
}
