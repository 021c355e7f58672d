package com.cmcc.mv.cs.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Carries a screen's data map in its saved state, written with writeMap/readHashMap, so the
 * values must be types a Parcel can write (strings, lists, maps, Serializable).
 */
public class HttpMapParcelable implements Parcelable
{
	public HashMap data;

	public static final Parcelable.Creator<HttpMapParcelable> CREATOR = new Parcelable.Creator<HttpMapParcelable>()
	{

		@Override
		public HttpMapParcelable createFromParcel(Parcel source)
		{
			HttpMapParcelable map = new HttpMapParcelable();
			map.data = source.readHashMap(HttpMapParcelable.class.getClassLoader());
			return map;
		}

		@Override
		public HttpMapParcelable[] newArray(int size)
		{
			return new HttpMapParcelable[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeMap(data);
	}
}
