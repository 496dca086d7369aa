/*
 * Holds one song's data in plain fields. The six-argument constructor fills id, title, singer,
 * url, album and cover; nothing in this class assigns lrc, downloadPath or downloaded, so they
 * keep null, null and false. There is no equals override, so callers compare songs by getId.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.model;

public class Music {
	
	private String id;
	private String title;
	private String singer;
	private String url;
	private String album;
	private String cover;
	private String lrc;
	private String downloadPath;
	/**
	 * Only read, by isDownloaded and toString; nothing in this class sets it to true.
	 */
	private boolean downloaded = false;
	
	public Music() {
		
	}
	
	public Music(String id, String title, String singer, String url, String album, String cover) {
		this.id = id;
		this.title = title;
		this.singer = singer;
		this.url = url;
		this.album = album;
		this.cover = cover;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSinger() {
		return singer;
	}
	
	public void setSinger(String singer) {
		this.singer = singer;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public String getCover() {
		return cover;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public String getLrc() {
		return lrc;
	}
	
	public boolean isDownloaded() {
		return this.downloaded;
	}
	
	/**
	 * Prints all nine fields; a null value appears quoted, for example lrc='null'.
	 */
	@Override
	public String toString() {
		return "Music{" +
			"id='" + id + '\'' +
			", title='" + title + '\'' +
			", singer='" + singer + '\'' +
			", url='" + url + '\'' +
			", album='" + album + '\'' +
			", cover='" + cover + '\'' +
			", lrc='" + lrc + '\'' +
			", downloadPath='" + downloadPath + '\'' +
			", isDownloaded=" + downloaded +
			'}';
	}
}
