/*
 * Carries one update report (sub type, event, status, file type, version, file name and URL) as a
 * Parcelable, so it can be passed through a Parcel. Each group of int codes is defined as
 * constants here, and four static helpers turn a code into a short lowercase label that toString
 * uses for logging. writeToParcel and readFromParcel walk the seven fields in the same order, and
 * CREATOR goes through the Parcel constructor. The two sequences must therefore stay in step
 * whenever a field is added or moved.
 */
package com.telvivik.mtservice.manager;

import android.os.Parcel;
import android.os.Parcelable;

public class ASUpdateInfo implements Parcelable
{
	// SubType
	public static final int UPDATE_SUBTYPE_NONE = 0;
	public static final int UPDATE_SUBTYPE_WEB = 1;
	public static final int UPDATE_SUBTYPE_AUTOPROVISION = 2;
	public static final int UPDATE_SUBTYPE_BY_CONFIGURE = 3;
	public static final int UPDATE_SUBTYPE_BY_CHECK = 4;
	
	// Event
	public static final int UPDATE_EVENT_NONE = 0;
	public static final int UPDATE_EVENT_NOTIFY = 1;
	public static final int UPDATE_EVENT_DOWNLOAD = 2;
	public static final int UPDATE_EVENT_IGNORE = 3;
	public static final int UPDATE_EVENT_UPGRADE = 4;
	public static final int UPDATE_EVENT_CHECK = 5;
	
	// Status
	public static final int UPDATE_STATUS_NONE 	 = 0;
	public static final int UPDATE_STATUS_ERROR  = 1;
	public static final int UPDATE_STATUS_OK     = 2;
	public static final int UPDATE_STATUS_RUNNING= 3;
	public static final int UPDATE_STATUS_TIMEOUT= 4;
	public static final int UPDATE_STATUS_BUSY   = 5;
	
	// File type
	public static final int UPDATE_FILE_TYPE_NONE = 0;
	public static final int UPDATE_FILE_TYPE_FIRMWARE = 1;
	public static final int UPDATE_FILE_TYPE_ETC = 2;
	public static final int UPDATE_FILE_TYPE_CONTACT = 3;
	public static final int UPDATE_FILE_TYPE_COMMON = 4;
	public static final int UPDATE_FILE_TYPE_DEVICE = 5;
	public static final int UPDATE_FILE_TYPE_MMISET = 6;
	public static final int UPDATE_FILE_TYPE_LOGO = 7;
	public static final int UPDATE_FILE_TYPE_INFO = 8;

	/**
	 * The int fields are meant to hold the matching UPDATE_* constants, but nothing checks them; a
	 * value outside a group still round-trips through a Parcel and prints as "none".
	 */
	public int 	mSubType;
	public int		mEvent;
	public int 	mStatus;
	public int 	mFileType;
	public String 	mVersion;
	public String  mFile;
	public String	mUrl;
	
	/**
	 * A fresh instance starts with every code at its NONE value (0) and every string empty rather
	 * than null, so toString prints "none" labels and blank text.
	 */
	public ASUpdateInfo()
	{
		init();
	}
	
	public ASUpdateInfo(Parcel source)
	{
		readFromParcel(source);
	}
	
	public ASUpdateInfo(ASUpdateInfo other)
	{
		copyFrom(other);
	}
	
	/**
	 * Copies field by field, and the Strings are shared, which is harmless because String is
	 * immutable; a null other throws NullPointerException on the first read.
	 */
	public void copyFrom(ASUpdateInfo other)
	{
		mSubType  = other.mSubType;
		mEvent    = other.mEvent;
		mStatus   = other.mStatus;
    	mFileType = other.mFileType;
    	mVersion  = other.mVersion;
    	mFile  	  = other.mFile;
    	mUrl  	  = other.mUrl;
	}
	
	private void init()
	{
		mSubType   = UPDATE_SUBTYPE_NONE;
		mEvent     = UPDATE_EVENT_NONE;
		mStatus    = UPDATE_STATUS_NONE;
    	mFileType  = UPDATE_FILE_TYPE_NONE;
    	mVersion   = "";
    	mFile      = "";
    	mUrl	   = "";
	}
	
	public int getSubType() {
		return mSubType;
	}

	public void setSubType(int mSubType) {
		this.mSubType = mSubType;
	}

	public int getEvent() {
		return mEvent;
	}

	public void setEvent(int mEvent) {
		this.mEvent = mEvent;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public int getFileType() {
		return mFileType;
	}

	public void setFileType(int mFileType) {
		this.mFileType = mFileType;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getFile() {
		return mFile;
	}

	public void setFile(String mFile) {
		this.mFile = mFile;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	/**
	 * Any code without a case falls through with the initial "none", including NONE itself and
	 * out-of-range numbers such as -1 or 9; the other three label helpers follow the same pattern.
	 */
	public static String updateSubTypeString(int subType) {
		String str = "none";
		switch (subType) {
			case UPDATE_SUBTYPE_WEB:
				str = "web";
				break;
			case UPDATE_SUBTYPE_AUTOPROVISION:
				str = "ap";
				break;
			case UPDATE_SUBTYPE_BY_CONFIGURE:
				str = "configure";
				break;
			case UPDATE_SUBTYPE_BY_CHECK:
				str = "check";
				break;
		}
		return str;
	}
	
	public static String updateEventString(int event) {
		String str = "none";
		switch (event) {
		case UPDATE_EVENT_NOTIFY:
			str = "notify";
			break;
		case UPDATE_EVENT_DOWNLOAD:
			str = "download";
			break;
		case UPDATE_EVENT_IGNORE:
			str = "ignore";
			break;
		case UPDATE_EVENT_UPGRADE:
			str = "upgrade";
			break;
		case UPDATE_EVENT_CHECK:
			str = "check";
			break;
		}
		return str;
	}
	
	public static String updateStatusString(int status) {
		String str = "none";
		switch (status) {
		case UPDATE_STATUS_ERROR:
			str = "error";
			break;
		case UPDATE_STATUS_OK:
			str = "ok";
			break;
		case UPDATE_STATUS_RUNNING:
			str = "running";
			break;
		case UPDATE_STATUS_TIMEOUT:
			str = "timeout";
			break;
		case UPDATE_STATUS_BUSY:
			str = "busy";
			break;
		}
		return str;
	}
	
	public static String updateFileTypeString(int fileType) {
		String str = "none";
		switch (fileType) {
		case UPDATE_FILE_TYPE_FIRMWARE:
			str = "firmware";
			break;
		case UPDATE_FILE_TYPE_ETC:
			str = "etc";
			break;
		case UPDATE_FILE_TYPE_CONTACT:
			str = "contact";
			break;
		case UPDATE_FILE_TYPE_COMMON:
			str = "common";
			break;
		case UPDATE_FILE_TYPE_DEVICE:
			str = "device";
			break;
		case UPDATE_FILE_TYPE_MMISET:
			str = "mmiset";
			break;
		case UPDATE_FILE_TYPE_LOGO:
			str = "logo";
			break;
		case UPDATE_FILE_TYPE_INFO:
			str = "info";
			break;
		}
		return str;
	}
	
	/**
	 * Starts with a newline and tab so the dump lands on its own indented line in a log message;
	 * codes are shown as labels, so 0 and unknown values both read "none".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\tASUpdateInfo = {");
		sb.append(" SubType: " + ASUpdateInfo.updateSubTypeString(getSubType()));
		sb.append(" Event: " + ASUpdateInfo.updateEventString(getEvent()));
		sb.append(" Status: " + ASUpdateInfo.updateStatusString(getStatus()));
		sb.append(" FileType: " + ASUpdateInfo.updateFileTypeString(getFileType()));
		sb.append(" Version: " + getVersion());
		sb.append(" File: " + getFile());
		sb.append(" Url: " + getUrl());
		return sb.toString();
	}

	/**
	 * Returning 0 tells the framework the parcel holds no file descriptors or other special
	 * objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the wire format: four ints, then three strings. readFromParcel must read
	 * in exactly this order; otherwise, for example, mStatus would receive the file type.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mSubType);
		parcel.writeInt(mEvent);
		parcel.writeInt(mStatus);
    	parcel.writeInt(mFileType);
    	parcel.writeString(mVersion);
    	parcel.writeString(mFile);
    	parcel.writeString(mUrl);
	}
	
	/**
	 * Reached only through the Parcel constructor, which CREATOR uses; it overwrites all seven
	 * fields, so init is not needed on this path.
	 */
	private final void readFromParcel(Parcel source)
	{
		mSubType  = source.readInt();
		mEvent    = source.readInt();
		mStatus   = source.readInt();
    	mFileType = source.readInt();
    	mVersion  = source.readString();
    	mFile  	  = source.readString();
    	mUrl  	  = source.readString();
	}
	
	/**
	 * The framework looks up this static CREATOR field to rebuild instances; newArray only
	 * allocates slots, each null until filled.
	 */
	public static final Parcelable.Creator<ASUpdateInfo> CREATOR = new Parcelable.Creator<ASUpdateInfo>()
	{
		@Override
		public ASUpdateInfo createFromParcel(Parcel source)
		{
			return new ASUpdateInfo(source);
		}

		@Override
		public ASUpdateInfo[] newArray(int size)
		{
			return new ASUpdateInfo[size];
		}
		
	};
}
