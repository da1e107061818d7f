/*
 * Stores the logged-in user's details as string entries in one private SharedPreferences file used
 * by every method here. Login state comes only from whether the USER_ID entry is non-empty: saving
 * a UserInfoModel after login sets it, and resetUserInfo on logout blanks it along with phone,
 * nickname and head image. The generic getUserInfo and saveUserInfo read or write any key, such as
 * the city and location keys declared here.
 */
package com.albetia.microdoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albetia.microdoctor.model.UserInfoModel;

/**
 * 
 * 
 * 类名：UserInfoUtils   用户信息的保存与读取
 * 
 */
public class UserInfoUtils {
	private static final String CONFIG_NAME="MicroDoctor";
	public static final String USER_TEL="user_tel";
	public static final String USER_ID="user_id";
	public static final String NICK_NAME="nick_name";//昵称
	public static final String HEAD_IMG="HEAD_IMG";
    public static final String USER_FEES ="user_fees";

    //用户积分
    public static final String USE_SCORE="use_score";
    //优惠券
    public static final String COUPON_COUNT="coupon_count";
    //用户类型
    public static final String USER_TYPE="user_type";

    public static  final String CITY_NAME="city_name";
    public static  final String CITY_ID="city_id";

    public static  final String LA="la";
    public static  final String LO="lo";
    public static final String CONTACT_TELL="telphone";


    public static final String CLASS_ID="class_id";


	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}
	
	public static boolean isLogin(Context context){		
		// A missing key reads as "", so an install that never logged in reports false.
		String userId=getSharedPreferences(context).getString(USER_ID, "");
		return !TextUtils.isEmpty(userId);
	}	
	
	public static String getUserInfo(Context context,String userKey){
		return getSharedPreferences(context).getString(userKey, "");
	}
	
	public static void saveUserInfo(Context context,String userKey,String userValue){
		SharedPreferences.Editor edit=getEditor(context);
		edit.putString(userKey, userValue );
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		edit.commit();
	}
	
	/**
	 * 保存用户信息,用于账号登录成功后操作
	 */
	public static void saveUserInfo(Context context,UserInfoModel user){
		SharedPreferences mSP =context.getSharedPreferences(CONFIG_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor spEd = mSP.edit();
		spEd.putString(COUPON_COUNT, user.getCoupon_count());//优惠券
		spEd.putString(USE_SCORE, user.getUse_score());
		spEd.putString(USER_TYPE, user.getUser_type());
		spEd.putString(HEAD_IMG, user.getHead_img());//头像			
		spEd.putString(USER_FEES, user.getUser_fees());
		spEd.putString(NICK_NAME, user.getNick_name());  

		// Writing the id is what makes isLogin return true; a null or empty id leaves the user
		// logged out.
		spEd.putString(USER_ID, user.getUser_id());
		spEd.commit();
	}
		
	/**
	 * 重置用户信息,用于账号退出操作
	 */
	public static void resetUserInfo(Context mContext){
		SharedPreferences mSP = mContext.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEd = mSP.edit();
		// Score, coupon count, user type, fees and the city and location keys are not cleared here
		// and survive logout.
		spEd.putString(USER_ID, "");
		spEd.putString(USER_TEL, "");

		spEd.putString(NICK_NAME, ""); 
		spEd.putString(HEAD_IMG, "");
		spEd.commit();
	}
}
