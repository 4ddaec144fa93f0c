/*
 * Holds one audio track's queue data (id, protocol type, duration, URL and descriptive tags) and
 * lets it move between Android components through Parcel or Java serialization. Every field except
 * the id starts with a preset value, so an object built with the no-arg constructor and only
 * partly filled still has a value for each tag; the text tags start as defaultUnknow.
 * writeToParcel and the private Parcel constructor must handle the nine strings in the same order,
 * and CREATOR is what Android calls to rebuild an instance from a parcel.
 */
package wimo.tx.upnp.queue;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 描述音频列表对象的封装类
 */
public class AudioQueueInfo implements Serializable,Parcelable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protocol-info string used as the type until a non-empty one is set.
	 */
	private static final String defaultAudioType = "http-get:*:audio/mp3:*";

	private static final String defaultUnknow = "UnKnow";

	private String audioId;

	private String audioType = defaultAudioType;

	private String audioDuration = "00:03:49";

	private String audioUrl = "http://192.168.1.101:10246/MDEServer/A6EF1EA7-EF36-4422-8AFE-BFA6FB74F524/1000.mp3";

	private String audioName = defaultUnknow;

	private String audioDate = defaultUnknow;

	private String audioArtist = defaultUnknow;

	private String audioCreator = defaultUnknow;

	private String audioAlbum = defaultUnknow;

	public AudioQueueInfo() {

	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAudioType() {
		return audioType;
	}

	public void setAudioType(String audioType) {
		// Null or empty input is ignored, so the current type (at first defaultAudioType) stays;
		// the other setters store whatever they get, including null.
		if(!TextUtils.isEmpty(audioType))
			this.audioType = audioType;
	}

	public String getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(String audioDuration) {
		this.audioDuration = audioDuration;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getAudioDate() {
		return audioDate;
	}

	public void setAudioDate(String audioDate) {
		this.audioDate = audioDate;
	}

	public String getAudioArtist() {
		return audioArtist;
	}

	public void setAudioArtist(String audioArtist) {
		this.audioArtist = audioArtist;
	}

	public String getAudioCreator() {
		return audioCreator;
	}

	public void setAudioCreator(String audioCreator) {
		this.audioCreator = audioCreator;
	}

	public String getAudioAlbum() {
		return audioAlbum;
	}

	public void setAudioAlbum(String audioAlbum) {
		this.audioAlbum = audioAlbum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor reads back one for one; a new
	 * field has to be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// 序列化
		out.writeString(audioId);
		out.writeString(audioType);
		out.writeString(audioDuration);
		out.writeString(audioUrl);
		out.writeString(audioName);
		out.writeString(audioDate);
		out.writeString(audioArtist);
		out.writeString(audioCreator);
		out.writeString(audioAlbum);
	}
	
	public static final Parcelable.Creator<AudioQueueInfo> CREATOR = new Creator<AudioQueueInfo>() {

		@Override
		public AudioQueueInfo createFromParcel(Parcel in) {
			return new AudioQueueInfo(in);
		}

		@Override
		public AudioQueueInfo[] newArray(int size) {
			return new AudioQueueInfo[size];
		}
	};

	/**
	 * Overwrites every field with the parcel's strings directly, bypassing setAudioType, so a null
	 * type that was written out comes back as null rather than as the default.
	 */
	private AudioQueueInfo(Parcel in) {
		this();
		// 反序列化
		audioId = in.readString();
		audioType = in.readString();
		audioDuration = in.readString();
		audioUrl = in.readString();
		audioName = in.readString();
		audioDate = in.readString();
		audioArtist = in.readString();
		audioCreator = in.readString();
		audioAlbum = in.readString();
	}

}
