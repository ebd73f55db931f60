/*
 * Holds one posted item with images: author details, time, text, like and collect flags, counters,
 * a heat value, a position and three attached lists. The int setters for comment, share and like
 * counts ignore negative values and keep the previous count, while setCollectnum stores any int.
 * The String overloads for the collect, comment and like counts parse the text and then go through
 * those int setters. toString prints every field except linkfavour and linkcollection.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;
import java.util.List;

/**
 * 品尝秀的item类信息
 */
public class ShowtimeItemInfo  implements Serializable{
	private Long idx;
	private Long userid;
	private String userphoto;
	private String nickname;
	private Long publishtime;
	private String content;
	
	private Boolean hadfavour;
	private Boolean hadcollect;
	
	private int collectnum;
	private int sharenum;
	private int commnum;
	private int favournum;
	/**
	 * heat is stored as given, any double including a negative one, with no bounds checked here.
	 */
	private double heat;//表明热度，方便服务器排序
	private int position;//用来表示在哪里
	/**
	 * deleteable is a Boolean, so it is null when unset; unboxing null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean deleteable; //要根据当前用户和发布者用户是否一致来展示是否显示删除在小点点内
	/**
	 * Client-only: the favour and collect request links the shaishai list picks from the current
	 * state on each bind.
	 */
	private String linkfavour;
	private String linkcollection;
	
	/**
	 * photo holds plain strings while imgList holds TShowtimeImg objects; the two are set
	 * separately and nothing here keeps them in step.
	 */
	private List<String> photo;//根据平时老版本服务器的数据格式，都是字符串连接的列表。如果接口变了这里也得变
	
	//新添加服务器给的品尝秀 图片结构
	private List<TShowtimeImg> imgList;
	//赞信息服务器扩展返回
	private List<FavourInfo> favourInfoList;
	//评论数据结构
	private List<CommentInfo> commentInfoList;
	
	public Long getIdx() {
		return idx;
	}
	public void setIdx(Long idx) {
		this.idx = idx;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public String getUserphoto() {
		return userphoto;
	}
	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Long getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(Long publishtime) {
		this.publishtime = publishtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<String> getPhoto() {
		return photo;
	}
	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}
	public Boolean getHadfavour() {
		return hadfavour;
	}
	public void setHadfavour(Boolean hadfavour) {
		this.hadfavour = hadfavour;
	}
	public Boolean getHadcollect() {
		return hadcollect;
	}
	public void setHadcollect(Boolean hadcollect) {
		this.hadcollect = hadcollect;
	}
	public int getCollectnum() {
		return collectnum;
	}
	/**
	 * This setter has no negative check, so setCollectnum("-2") stores -2, whereas the same text
	 * passed to setCommnum leaves commnum unchanged.
	 */
	public void setCollectnum(int collectnum) {
		this.collectnum = collectnum;
	}
	/**
	 * The shaishai list gets the new counts as text. A null count is taken as 0, and a
	 * non-numeric one throws NumberFormatException. The same holds for setCommnum and
	 * setFavournum below.
	 */
	public void setCollectnum(String collectnum) {
		setCollectnum(collectnum == null ? 0 : Integer.parseInt(collectnum));
	}
	public int getSharenum() {
		return sharenum;
	}
	/**
	 * A negative share count is ignored: with sharenum at 5, setSharenum(-1) leaves it at 5. There
	 * is no String overload for shares.
	 */
	public void setSharenum(int sharenum) {
		if(sharenum>=0){
			this.sharenum = sharenum;
		}
	}
	public int getCommnum() {
		return commnum;
	}
	/**
	 * A negative value is dropped, not clamped: with commnum at 3, setCommnum(-1) keeps 3, and
	 * setCommnum("-1") does the same after parsing.
	 */
	public void setCommnum(int commnum) {
		if(commnum>=0){
			this.commnum = commnum;
		}
	}
	public void setCommnum(String commnum) {
		setCommnum(commnum == null ? 0 : Integer.parseInt(commnum));
	}
	public int getFavournum() {
		return favournum;
	}
	/**
	 * The same rule as setCommnum applies. A null String passed to the overload below becomes 0,
	 * passes the check, and so resets the count to 0.
	 */
	public void setFavournum(int favournum) {
		if(favournum>=0){
			this.favournum = favournum;
		}
	}
	public void setFavournum(String favournum) {
		setFavournum(favournum == null ? 0 : Integer.parseInt(favournum));
	}
	public double getHeat() {
		return heat;
	}
	public void setHeat(double heat) {
		this.heat = heat;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	public Boolean getDeleteable() {
		return deleteable;
	}
	public void setDeleteable(Boolean deleteable) {
		this.deleteable = deleteable;
	}
	public String getLinkfavour() {
		return linkfavour;
	}
	public void setLinkfavour(String linkfavour) {
		this.linkfavour = linkfavour;
	}
	public String getLinkcollection() {
		return linkcollection;
	}
	public void setLinkcollection(String linkcollection) {
		this.linkcollection = linkcollection;
	}

	/**
	 * imgList, favourInfoList and commentInfoList are stored by reference, so edits to a passed
	 * list show through the getters.
	 */
	public List<TShowtimeImg> getImgList() {
		return imgList;
	}
	public void setImgList(List<TShowtimeImg> imgList) {
		this.imgList = imgList;
	}
	public List<FavourInfo> getFavourInfoList() {
		return favourInfoList;
	}
	public void setFavourInfoList(List<FavourInfo> favourInfoList) {
		this.favourInfoList = favourInfoList;
	}
	public List<CommentInfo> getCommentInfoList() {
		return commentInfoList;
	}
	public void setCommentInfoList(List<CommentInfo> commentInfoList) {
		this.commentInfoList = commentInfoList;
	}

	/**
	 * linkfavour and linkcollection are left out of this output.
	 */
	@Override
	public String toString() {
		return "ShowtimeItemInfo{" +
				"idx=" + idx +
				", userid=" + userid +
				", userphoto='" + userphoto + '\'' +
				", nickname='" + nickname + '\'' +
				", publishtime=" + publishtime +
				", content='" + content + '\'' +
				", photo=" + photo +
				", hadfavour=" + hadfavour +
				", hadcollect=" + hadcollect +
				", collectnum=" + collectnum +
				", sharenum=" + sharenum +
				", commnum=" + commnum +
				", favournum=" + favournum +
				", heat=" + heat +
				", position=" + position +
				", deleteable=" + deleteable +
				", imgList=" + imgList +
				", favourInfoList=" + favourInfoList +
				", commentInfoList=" + commentInfoList +
				'}';
	}
}
