/*
 * Wraps a CacheIndex so it can be written into and read back from an Android Parcel. writeToParcel
 * uses Parcel.writeValue, and the Parcel constructor reads the value back with readValue and this
 * class's loader, so CacheIndex must be a type that writeValue accepts.
 */
package com.cmcc.mv.cs.controller;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcc.mv.cs.model.CacheIndex;

public class CacheIndexParcelable implements Parcelable
{
	private CacheIndex index;

	public static final Parcelable.Creator<CacheIndexParcelable> CREATOR = new Parcelable.Creator<CacheIndexParcelable>()
	{

		@Override
		public CacheIndexParcelable createFromParcel(Parcel source)
		{

			return new CacheIndexParcelable(source);
		}

		@Override
		public CacheIndexParcelable[] newArray(int size)
		{
			return new CacheIndexParcelable[size];
		}
	};

	public CacheIndexParcelable(Parcel source)
	{
		index = (CacheIndex)source.readValue(CacheIndexParcelable.class.getClassLoader());
	}

	public CacheIndexParcelable(CacheIndex ci)
	{
		index = ci;
	}

	@Override
	public int describeContents()
	{

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(index);

	}

	public CacheIndex getInfo()
	{
		return index;
	}
}
