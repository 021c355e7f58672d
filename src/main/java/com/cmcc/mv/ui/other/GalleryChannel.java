/*
 * A gallery with no spacing between items that shows each child's imageView1 only while that
 * child's centre sits exactly on the gallery's centre. The check runs again on every static
 * transformation pass, with centerX set in onSizeChanged.
 */
package com.cmcc.mv.ui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.cmcc.mobilevideo.R;

public class GalleryChannel extends Gallery {
	
	private Context context = null;

	public GalleryChannel(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	
    	setSpacing(0);
        setStaticTransformationsEnabled(true);
    }
    
    public GalleryChannel(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    	
    	setSpacing(0);
    	setStaticTransformationsEnabled(true);
    }
    
    @Override 
    protected boolean getChildStaticTransformation(View child, Transformation t) { 
        // This is an exact pixel match, so mid-scroll, when no child is centred, every indicator
        // is hidden. The transformation t itself is left unchanged.
        if ((child.getLeft() + child.getWidth() / 2) == centerX) { 
        	child.findViewById(R.id.imageView1).setVisibility(View.VISIBLE); 
        } else { 
        	child.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE); 
        } 
        return true; 
    } 
    
	private int centerX;
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Gives the centre of the padded content area: a width of 480 with paddings 10 and 20
    	// gives 450/2 + 10 = 235.
    	centerX = (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
