/*
 * Account data stored as JSON under "user_info", with the password encrypted by AESUtil only in
 * the stored form. readFromLocal parses the JSON and decrypts the password in place.
 * writeIntoLocal swaps in the encrypted password, serializes, then restores the plain value, so
 * the in-memory object always holds the plain password. isLogin treats a non-empty uid as signed
 * in, and clear nulls all nine exposed fields.
 */
package com.drabelix.reader.internal.json.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanlemex.util.AESUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.LocalPrefs;

public class UserInfo {

	/**
	 * The same key encrypts in writeIntoLocal and decrypts in readFromLocal, so changing it stops
	 * passwords stored earlier from decrypting to their original value.
	 */
	private static final String KEY = "YOUR_AES_KEY";

	/**
	 * A missing key parses to null and gives an empty user. If decryption throws, the exception is
	 * swallowed and the password field keeps the stored encrypted text.
	 */
	public static UserInfo readFromLocal(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref_local", Context.MODE_PRIVATE);
		String local = prefs.getString("user_info", "");
		UserInfo user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(local, UserInfo.class);
		if (user == null) {
			user = new UserInfo();
		} else {
			try {
				if (!TextUtils.isEmpty(user.getPassword())) {
					user.setPassword(AESUtil.decrypt(KEY, user.getPassword()));
				}
			} catch (Exception e) {
			}
		}
		return user;
	}

	@Expose
	private String uid;
	@Expose
	private String username;
	@Expose
	private String password;
	@Expose
	private String nickname;
	@Expose
	private String experience;
	@Expose
	private String contributions;
	@Expose
	private String reviewcount;
	@Expose
	private String personalizedsignature;
	@Expose
	private String image;

	/**
	 * Returns this after nulling fields, so a caller can clear and then write or refill the same
	 * object.
	 */
	public UserInfo clear() {
		this.setUid(null);
		this.setUsername(null);
		this.setPassword(null);
		this.setNickname(null);
		this.setExperience(null);
		this.setContributions(null);
		this.setReviewcount(null);
		this.setImage(null);
		this.setPersonalizedsignature(null);
		return this;
	}

	public String getContributions() {
		return contributions;
	}

	public String getExperience() {
		return experience;
	}

	public String getImage() {
		return image;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getPersonalizedsignature() {
		return personalizedsignature;
	}

	public String getReviewcount() {
		return reviewcount;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Example: a uid of null or "" gives false, while " " gives true because TextUtils.isEmpty
	 * does not trim.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(getUid());
	}

	/**
	 * Each setter returns this so calls can be chained.
	 */
	public UserInfo setContributions(String contributions) {
		this.contributions = contributions;
		return this;
	}

	public UserInfo setExperience(String experience) {
		this.experience = experience;
		return this;
	}

	public UserInfo setImage(String image) {
		this.image = image;
		return this;
	}

	public UserInfo setNickname(String nickname) {
		this.nickname = nickname;
		return this;
	}

	public UserInfo setPassword(String password) {
		this.password = password;
		return this;
	}

	public UserInfo setPersonalizedsignature(String personalizedsignature) {
		this.personalizedsignature = personalizedsignature;
		return this;
	}

	public UserInfo setReviewcount(String reviewcount) {
		this.reviewcount = reviewcount;
		return this;
	}

	public UserInfo setUid(String uid) {
		this.uid = uid;
		return this;
	}

	public UserInfo setUsername(String username) {
		this.username = username;
		return this;
	}

	/**
	 * pwd keeps the plain password during serialization. A null or empty password is stored as is,
	 * and if encryption throws, the plain password is written unencrypted.
	 */
	public void writeIntoLocal(Context context) {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String pwd = password;
		try {
			if (!TextUtils.isEmpty(password)) {
				setPassword(AESUtil.encrypt(KEY, password));
			}
		} catch (Exception e) {
		}
		String json = gson.toJson(this);
		LocalPrefs.getEditor(context).putString("user_info", json).commit();
		// Restoring after the write keeps the object plain, so writing it again encrypts once
		// rather than encrypting ciphertext.
		setPassword(pwd);
	}
}
