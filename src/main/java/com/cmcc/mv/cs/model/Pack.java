package com.cmcc.mv.cs.model;

import java.io.Serializable;

/**
 * Serializable package entry holding an access URL, a live-or-video marker, a name and a type. It
 * also holds image references for its selected and unselected states.
 */
public class Pack  implements Serializable{

	private static final long serialVersionUID = -7441025098785445554L;

	public String accessUrl;
	
	public String liveOrVideo;
	
	public String name;
	
	public String selectImage;
	
	public String type;
	
	public String unSelectImage;
	
	@Override
	public String toString() {
		return "Pack [accessUrl=" + accessUrl + ", liveOrVideo=" + liveOrVideo
				+ ", name=" + name + ", selectImage=" + selectImage + ", type="
				+ type + ", unSelectImage=" + unSelectImage + "]";
	}
	
}
