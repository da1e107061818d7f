/*
 * Holds one user comment: nickname, avatar image address, time, score and text. The score is a
 * string, so star rendering or arithmetic must parse it first and cope with null.
 */
package com.albetia.microdoctor.model;

/**
 * 评论
 */
public class CommListModel {
	private String nick_name;
	private String head_img;
	private String add_time;
	private String score;
	private String comment;

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
