/*
 * Wraps the user-side HTTP API as static methods. Each takes plain strings, puts them into a
 * HashMap under the server's field names, and posts that map to one fixed endpoint through
 * GetPostUtils.getDataByPostEnstry with mode 2. It then logs the reply under TAG and returns the
 * raw response string for the caller to parse. No method keeps state between calls; TAG is the
 * only shared member, so calls can come in any order, though ids such as user_id, order_id,
 * address_id or shop_car_id are values the caller already holds. updateUserImg alone builds its
 * own multipart request, encodes its parameter with Base64Utils and decodes the reply itself.
 */
package com.albetia.microdoctor.data;

import android.util.Log;

import com.albetia.microdoctor.utils.MD5;
import com.albetia.utils.model.CustomMultipartEntity;
import com.albetia.utils.tools.Base64Utils;
import com.albetia.utils.tools.GetPostUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 用户模块接口
 * 
 */
public class UserDataManger {

	/**
	 * Log tag used by every Log.i call in this class, so filtering logcat on it shows the raw
	 * replies of all requests made here.
	 */
	private static final String TAG = "wu";

	/**
	 * 添加投诉信息
	 * 
	 * @param order_id
	 *            订单编号
	 * @param type
	 *            投诉类型
	 * @param content
	 *            投诉内容
	 * @return
	 */
	public static String addComplaint(String user_id, String order_id, String type, String content) {
		// Values go into the map unchanged and unchecked, so a null or empty argument is handed on
		// to GetPostUtils as it is; the HashMap keys are the field names the endpoint reads.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("order_id", order_id);
		map.put("type", type);
		map.put("content", content);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/addcomplaintmasterinfo", map, 2);
		// The log text reuses the regist label, so in logcat a complaint reply and a registration
		// reply carry the same prefix.
		Log.i(TAG, "regist result is ==" + result);
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param device_token
	 *            设备令牌号
	 * @param device_type
	 *            设备类型
	 * @param login_name
	 *            登录名
	 * @param login_pwd
	 *            登录密码
	 * @return json数据
	 */
	public static String login(String latitude, String longitude, String device_token, String device_type,
			String login_name, String login_pwd) {
		Map<String, String> map = new HashMap<String, String>();
		// Coordinates travel as the strings the caller formatted; nothing here parses or
		// range-checks them.
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("device_token", device_token);
		map.put("device_type", device_type);
		// The typed password goes through MD5.getMD5 and that result through MD5.getMD5 again.
		// regist, updatePwd and updateUserPwd apply the same two rounds, so every path sends the
		// same form of a given password, and changing the rounds here means changing them in all
		// four places.
		map.put("login_pwd", MD5.getMD5(MD5.getMD5(login_pwd)));
		map.put("login_name", login_name);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/login", map, 2);
		Log.i(TAG, "login result is ==" + result);
		return result;
	}

	/**
	 * 获取验证码
	 * 
	 * @param user_tel
	 *            电话号码
	 * @return json数据
	 */
	public static String getVerifyCode(String user_tel) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the phone number is sent. regist, updatePwd, safetyVerify and updatePhone each take
		// a verify_code to send with their own fields.
		map.put("user_tel", user_tel);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getverifycode", map, 2);
		Log.i(TAG, "verifyCode result is ==" + result);
		return result;
	}

	/**
	 * 用户注册
	 * 
	 * @param verify_code
	 *            验证码
	 * @param device_token
	 *            设备令牌号
	 * @param device_type
	 *            设备类型
	 * @param login_name
	 *            登录名
	 * @param login_pwd
	 *            登录密码
	 * @return
	 */
	public static String regist(String verify_code, String device_token, String device_type, String login_name, String login_pwd) {
		Map<String, String> map = new HashMap<String, String>();
		// Unlike login, registration sends no coordinates, only the code, device fields and
		// credentials.
		map.put("verify_code", verify_code);
		map.put("device_token", device_token);
		map.put("device_type", device_type);
		// Same two MD5 rounds as login, so a password set here is sent in the same form when the
		// user logs in later.
		map.put("login_pwd", MD5.getMD5(MD5.getMD5(login_pwd)));
		map.put("login_name", login_name);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/regist", map, 2);
		Log.i(TAG, "regist result is ==" + result);
		return result;
	}

	/**
	 * 获取服务人员信息
	 * 
	 * @param helper_id
	 * @return
	 */
	public static String getHelperInfo(String helper_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("helper_id", helper_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/gethelperinfo", map, 2);
		Log.i(TAG, "gethelperinfo result is ==" + result);
		return result;
	}

	/**
	 * 更新密码
	 * 
	 * @param verify_code
	 * @param user_pwd
	 * @param user_tel
	 * @return
	 */
	public static String updatePwd(String verify_code, String user_pwd, String user_tel) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verify_code", verify_code);
		// The phone number goes under login_name, the key login and regist use for the login name,
		// while the password goes under new_pwd instead of login_pwd.
		map.put("login_name", user_tel);
		// Two MD5 rounds, matching login and regist.
		map.put("new_pwd", MD5.getMD5(MD5.getMD5(user_pwd)));
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updatepwd", map, 2);
		Log.i(TAG, "update_pwd result is ==" + result);
		return result;
	}

	/**
	 * 获取购物车列表
	 * 
	 * @param userId
	 * @return
	 */
	public static String getShopCarList(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		// The Java parameter userId is sent under the server key user_id, as in the other user
		// calls.
		map.put("user_id", userId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getshopcarlist", map, 2);
		Log.i(TAG, "getShopCarList result is ==" + result);
		return result;
	}

	/**
	 * 更新购物车商品数量
	 * 
	 * @param shopCarId
	 * @param count
	 * @return
	 */
	public static String updateShopCarCount(String shopCarId, String count) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("shop_car_id", shopCarId);
		// The count is passed as a string under buy_num, so the caller formats the number itself,
		// for example "2".
		map.put("buy_num", count);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updateshopcarcount", map, 2);
		Log.i(TAG, "updateShopCarCount result is ==" + result);
		return result;
	}

	/**
	 * 获取商品订单列表
	 * 
	 * @param order_mark
	 *            订单状态
	 * @param user_id
	 *            用户ID
	 * @param pageIndex
	 *            分页索引
	 * @return
	 */
	public static String getOrderList(String order_mark, String user_id, int pageIndex) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_mark", order_mark);
		map.put("user_id", user_id);
		// Appending an empty string turns the int into its decimal text, so pageIndex 3 is sent as
		// "3"; there is no bounds check, so 0 or a negative value goes out unchanged.
		map.put("page", pageIndex + "");
		// Page size is fixed at 30 in every paged call here (goods orders, all orders,
		// collections, coupons, balance, score and message lists), so showing a different number
		// of rows per page means changing each method.
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getmygoodsorderlist", map,
				2);
		Log.i(TAG, "getOrderList result is ==" + result);
		return result;
	}

	/**
	 * 获取商品订单详情
	 * 
	 * @param order_id
	 * @return
	 */
	public static String getOrderDetails(String order_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the order id is sent; the reply is returned as received, with no parsing here.
		map.put("order_id", order_id);
		String result = GetPostUtils
				.getDataByPostEnstry("http://api.service.example/getgoodsorderinfo", map, 2);
		Log.i(TAG, "getOrderDetails result is ==" + result);
		return result;
	}

	/**
	 * 收藏商家列表
	 * 
	 * @param userId
	 * @param la
	 * @param lo
	 * @return
	 */
	public static String getCollectShopList(String userId, String la, String lo, int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		// la and lo are sent as latitude and longitude, presumably so the server can relate each
		// shop to the caller's position.
		map.put("latitude", la);
		map.put("longitude", lo);
		map.put("page", page + "");
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getcollectshoplist", map,
				2);
		Log.i(TAG, "getCollectShopList result is ==" + result);
		return result;
	}

	/**
	 * 获取收藏的师傅列表
	 * 
	 * @param userId
	 * @param la
	 * @param lo
	 * @param page
	 * @return
	 */
	public static String getCollectMasterList(String userId, String la, String lo, int page) {
		// Same fields and page handling as getCollectShopList; only the endpoint differs.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("latitude", la);
		map.put("longitude", lo);
		map.put("page", page + "");
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getcollectmasterlist", map,
				2);
		Log.i(TAG, "getCollectMasterList result is ==" + result);
		return result;
	}

	/**
	 * 获取用户所有信息
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserInfo(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		// A single user_id field; the whole profile comes back in the reply string.
		map.put("user_id", userId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/userinfo", map, 2);
		Log.i(TAG, "getUserInfo result is ==" + result);
		return result;
	}

	/**
	 * 用户建议接口
	 * 
	 * @param content
	 * @param userId
	 * @return
	 */
	public static String feedBack(String content, String userId) {
		Map<String, String> map = new HashMap<String, String>();
		// Feedback text is sent as given, with no length or empty check.
		map.put("user_id", userId);
		map.put("content", content);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/addfeedback", map, 2);
		Log.i(TAG, "feedback result is ==" + result);
		return result;
	}

	/**
	 * 获取用户地址信息
	 * 
	 * @param userId
	 * @return
	 */
	public static String getReceiverAddressList(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		// Lists addresses for one user; the address_id values in the reply are what the detail,
		// update and delete calls take.
		map.put("user_id", userId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/receiveaddresslist", map, 2);
		Log.i(TAG, "getReceiverAddressList result is ==" + result);
		return result;
	}

	/**
	 * 获取用户地址详情
	 * 
	 * @param addressId
	 * @return
	 */
	public static String getReceiverAddressDetails(String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		// Looks up one address by its id alone; no user_id is sent.
		map.put("address_id", addressId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/receiveaddressinfo", map, 2);
		Log.i(TAG, "getReceiverAddressDetails result is ==" + result);
		return result;
	}

	/**
	 * 获取优惠券列表
	 * 
	 * @param type
	 * @param state
	 * @param userId
	 * @param page
	 * @return
	 */
	public static String getCouponList(String type, String state, String userId, int page) {
		Map<String, String> map = new HashMap<String, String>();
		// type and state are forwarded as opaque strings; this class gives them no meaning of its
		// own.
		map.put("type", type);
		map.put("state", state);
		map.put("user_id", userId);
		map.put("page", page + "");
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getcouponlist", map, 2);
		Log.i(TAG, "getcouponlist result is ==" + result);
		return result;
	}

	/**
	 * 获取所有订单列表
	 * 
	 * @param order_mark
	 * @param userId
	 * @param page
	 * @return
	 */
	public static String getMyOrderList(String order_mark, String userId, int page) {
		// Same four fields as getOrderList but a different endpoint, and no log line.
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_mark", order_mark);
		map.put("user_id", userId);
		map.put("page", page + "");
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getmyorderlist", map, 2);
		return result;
	}

	/**
	 * 新增地址
	 * 
	 * @param is_default
	 * @param house_number
	 * @param longitude
	 * @param latitude
	 * @param address
	 * @param tel
	 * @param consignee
	 * @param userId
	 * @return
	 */
	public static String addReceiverAddress(String is_default, String house_number, String longitude, String latitude,
			String address, String tel, String consignee, String userId) {
		Map<String, String> map = new HashMap<String, String>();
		// Keys differ from parameter names: tel becomes tel_phone and userId becomes user_id;
		// is_default is forwarded as the caller's string.
		map.put("is_default", is_default);
		map.put("house_number", house_number);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		map.put("address", address);
		map.put("tel_phone", tel);
		map.put("consignee", consignee);
		map.put("user_id", userId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/addreceiveaddress", map,
				2);
		Log.i(TAG, "addReceiverAddress result is ==" + result);
		return result;
	}

	/**
	 * 修改用户头像
	 */

	public static String updateUserImg(String path, final String user_id) {
		// Stays null unless the response body is read, which is what reaches decode below when the
		// request fails.
		String updateResult = null;
		// A fresh client is created for each upload and its connection manager is shut down in the
		// finally block, so no connection outlives the call.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpContext httpContext = new BasicHttpContext();
			HttpPost post = new HttpPost("http://api.service.example/updateuserimg");
			// 进度监听
			CustomMultipartEntity cmp = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				}

			});
			// The image is sent as the multipart part named "file", read from the given path when
			// the request is written.
			cmp.addPart("file", new FileBody(new File(path)));
			// user_id 先单独编码，整个参数串再编码一次
			String json = "{\"user_id\":\"" + Base64Utils.encode(user_id, 1) + "\"}";
			json = Base64Utils.encode(json, 2);
			// The doubly encoded JSON goes out as the text part named "para" beside the file part.
			cmp.addPart("para", new StringBody(json));
			post.setEntity(cmp);
			// execute blocks until the server answers, so this method has to be called off
			// Android's main thread, which rejects network work.
			HttpResponse response = client.execute(post, httpContext);
			// The body is read into a string inside the try, before the finally shuts the
			// connection manager down; reading it after shutdown would have no open connection to
			// read from.
			updateResult = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// Any failure, including a missing file, is only printed, and the method carries on to
			// decode with updateResult still null.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
		Log.i(TAG, "upateUserImg is ==" + Base64Utils.decode(updateResult, 2));
		// The reply is decoded with mode 2, the mode used for the outer encoding of the request;
		// decode runs twice, once for the log line and once for the return value.
		return Base64Utils.decode(updateResult, 2);
	}

	/**
	 * 编辑用户信息
	 * 
	 * @param userId
	 * @param content
	 * @param type
	 * @return
	 */
	public static String userInfoEdit(String userId, String content, String type) {
		Map<String, String> map = new HashMap<String, String>();
		// One call edits one field: content goes under name_or_sex and type under mark, which
		// tells the server which field it is.
		map.put("user_id", userId);
		map.put("name_or_sex", content);
		map.put("mark", type);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/userinfoedit", map, 2);
		Log.i(TAG, "userInfoEdit result is ==" + result);
		return result;
	}

	/**
	 * 安全认证
	 */
	public static String safetyVerify(String user_id, String verify_code, String user_tel) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the user, the code and the phone number together; no log line is written.
		map.put("user_id", user_id);
		map.put("verify_code", verify_code);
		map.put("user_tel", user_tel);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/verifyloginname", map, 2);
		return result;
	}

	/**
	 * 修改绑定手机号 user_id user_tel verify_code
	 */
	public static String updatePhone(String verify_code, String user_tel, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Same three fields as safetyVerify but posted to a different endpoint, with no log line.
		map.put("verify_code", verify_code);
		map.put("user_tel", user_tel);
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updateloginname", map, 2);
		return result;
	}

	/**
	 * 获取默认地址
	 */
	public static String getDefaultAddress(String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Only the user id is sent; the reply holds whichever address the server has marked as
		// default.
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getdefault", map, 2);
		Log.i(TAG, "getDefaultAddress result is ==" + result);
		return result;
	}

	/**
	 * 产生订单
	 * 
	 * @param memo
	 *            //买家留言
	 * @param shop_car_id
	 *            //购物车编号
	 * @param userId
	 * @param address_id
	 * @return
	 */
	public static String addShopCarOrder(String memo, String shop_car_id, String userId, String address_id) {
		Map<String, String> map = new HashMap<String, String>();
		// shop_car_id is one string; the caller builds it, and this method sends it unchanged.
		map.put("user_id", userId);
		map.put("memo", memo);
		map.put("address_id", address_id);
		map.put("shop_car_id", shop_car_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/addshopcarorder", map, 2);
		Log.i(TAG, "addShopCarOrder result is ==" + result);
		return result;
	}

	/**
	 * 充值
	 * 
	 * @param recharge_amount
	 *            //充值金额
	 * @param user_id
	 *            //会员编号
	 * @return
	 */
	public static String recharge(String recharge_amount, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// The amount is sent as the caller's string, unparsed and unchecked.
		map.put("recharge_amount", recharge_amount);
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/recharge", map, 2);
		return result;
	}

	/**
	 * 获取余额明细
	 * 
	 * @param page
	 * @param user_id
	 * @return
	 */
	public static String getMyAccountList(int page, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Same paging fields as the other list calls: the page number as decimal text and a fixed
		// size of 30.
		map.put("user_id", user_id);
		map.put("page", page + "");
		map.put("page_size", "30");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/userfeesrecordlist", map,
				2);
		Log.i(TAG, "getMyAccountList result is ==" + result);
		return result;
	}

	/**
	 * 获取余额和积分
	 * 
	 * @param userId
	 * @param type
	 * @return json
	 */
	public static String getMyAccountAndIntegral(String userId, String type) {
		Map<String, String> map = new HashMap<String, String>();
		// type is sent under mark, choosing what the server returns for this user.
		map.put("user_id", userId);
		map.put("mark", type);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getuserfeesandscoreandcount", map,
				2);
		Log.i(TAG, "getMyAccountAndIntegral result is ==" + result);
		return result;
	}

	/**
	 * 修改商品订单状态
	 * 
	 * @param orderId
	 * @param state
	 * @return
	 */
	public static String updateGoodsOrderState(String orderId, String state) {
		Map<String, String> map = new HashMap<String, String>();
		// The argument order here is (orderId, state), the reverse of updateAppointOrderState, so
		// callers must pass arguments in the right order for each.
		map.put("order_id", orderId);
		map.put("order_state", state);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updategoodsorderstate", map,
				2);
		Log.i(TAG, "updateGoodsOrderState result is ==" + result);
		return result;
	}

	/**
	 * 获取我的积分记录
	 * 
	 * @param page
	 *            第几页
	 * @param user_id
	 * @return
	 */
	public static String getMyIntegralList(int page, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Adding page_size before page changes nothing, because a HashMap keeps no insertion
		// order.
		map.put("user_id", user_id);
		map.put("page_size","30");
		map.put("page", page + "");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/usescorerecordlist", map,
				2);
		Log.i(TAG, "getMyIntegralList result is ==" + result);
		return result;
	}

	/**
	 * 预约订单详情
	 * 
	 * @param orderId
	 * @return
	 */
	public static String getAppointOrderDetails(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		// Takes only the order id, like getOrderDetails, but posts to the appointment endpoint.
		map.put("order_id", orderId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/getappointmentorderinfo", map,
				2);
		Log.i(TAG, "getAppointOrderDetails result is ==" + result);
		return result;
	}

	/**
	 * 修改预约订单状态
	 * 
	 * @param state
	 *            订单状态
	 * @param orderId
	 * @return
	 */
	public static String updateAppointOrderState(String state, String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		// The argument order is (state, orderId), the reverse of updateGoodsOrderState; both are
		// sent under the same keys, order_id and order_state.
		map.put("order_id", orderId);
		map.put("order_state", state);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updateappointmentorderstate", map,
				2);
		Log.i(TAG, "updateAppointOrderState result is ==" + result);
		return result;
	}

	/**
	 * 立即购买
	 * 
	 * @param goods_id
	 * @param address_id
	 * @param buyer_id
	 * @param count
	 * @param memo
	 *            买家留言
	 * @return
	 */
	public static String addOrderNow(String goods_id, String address_id, String buyer_id, String count, String memo) {
		Map<String, String> map = new HashMap<String, String>();
		// buyer_id goes under user_id and count under buy_num, the key updateShopCarCount also
		// uses for a quantity.
		map.put("goods_id", goods_id);
		map.put("address_id", address_id);
		map.put("user_id", buyer_id);
		map.put("buy_num", count);
		map.put("memo", memo);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/addordernow", map, 2);
		Log.i(TAG, "addOrderNow result is ==" + result);
		return result;
	}

	/**
	 * 删除收货地址
	 * 
	 * @param addressId
	 * @return
	 */
	public static String deleteReceiveAddress(String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		// Deletes by address id alone; no user_id is sent.
		map.put("address_id", addressId);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/deletereceiveaddress", map,
				2);
		Log.i(TAG, "deleteReceiveAddress result is ==" + result);
		return result;
	}

	/**
	 * 设置默认地址
	 * 
	 * @param userId
	 * @param isDefault
	 * @param oid
	 * @return
	 */
	public static String updateDefaultAddress(String userId, String isDefault, String oid) {
		Map<String, String> map = new HashMap<String, String>();
		// oid is sent as address_id and isDefault as is_default, exactly as given.
		map.put("address_id", oid);
		map.put("user_id", userId);
		map.put("is_default", isDefault);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updatedefaultaddress", map,
				2);
		Log.i(TAG, "updateDefaultAddress result is ==" + result);
		return result;
	}

	/**
	 * 修改地址
	 * 
	 * @param oid
	 * @param uid
	 * @param consignee
	 * @param tel
	 * @param address
	 * @param latitude
	 * @param longitude
	 * @param house_number
	 * @param is_default
	 * @return
	 */
	public static String updateReceiveAddress(String oid, String uid, String consignee, String tel, String address,
			String latitude, String longitude, String house_number, String is_default) {
		Map<String, String> map = new HashMap<String, String>();
		// Posts to the same updatedefaultaddress endpoint as updateDefaultAddress, but carries
		// every address field along with address_id and user_id.
		map.put("address_id", oid);
		map.put("user_id", uid);
		map.put("consignee", consignee);
		map.put("tel_phone", tel);
		map.put("address", address);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("house_number", house_number);
		map.put("is_default", is_default);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updatedefaultaddress", map,
				2);
		Log.i(TAG, "updateDefaultAddress result is ==" + result);
		return result;
	}

	/**
	 * 删除收藏
	 * 
	 * @param userId
	 * @param oid
	 * @param mark
	 * @return
	 */
	public static String deleteCollect(String userId, String oid, String mark) {
		Map<String, String> map = new HashMap<String, String>();
		// oid goes under key_id and mark under type, so the same call removes whichever kind of
		// collected item mark names.
		map.put("user_id", userId);
		map.put("key_id", oid);
		map.put("type", mark);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/deletecollect", map, 2);
		Log.i(TAG, "deleteCollect result is ==" + result);
		return result;
	}

	/**
	 * 删除购物车
	 * 
	 * @param oid
	 * @return
	 */
	public static String delShopCar(String oid) {
		Map<String, String> map = new HashMap<String, String>();
		// One shop_car_id per call; the entry is named only by its id.
		map.put("shop_car_id", oid);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/delshopcar", map, 2);
		Log.i(TAG, "delShopCar result is ==" + result);
		return result;
	}

	/**
	 * 删除订单
	 * 
	 * @param mark
	 * @param oid
	 * @return
	 */
	public static String deleteAppointOrder(String mark, String oid) {
		Map<String, String> map = new HashMap<String, String>();
		// mark is forwarded as an opaque string beside the order id.
		map.put("mark", mark);
		map.put("order_id", oid);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/deleteappointmentorder", map,
				2);
		Log.i(TAG, "deleteAppointOrder result is ==" + result);
		return result;
	}

	/**
	 * 修改个人密码
	 * 
	 * @param new_pwd
	 * @param old_pwd
	 * @param user_id
	 * @return
	 */
	public static String updateUserPwd(String new_pwd, String old_pwd, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Both passwords get the same two MD5 rounds as login, so the old one is sent in the form
		// it had when it was set.
		map.put("new_pwd", MD5.getMD5(MD5.getMD5(new_pwd)));
		map.put("old_pwd", MD5.getMD5(MD5.getMD5(old_pwd)));
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updateoldpwd", map, 2);
		return result;
	}

	/**
	 * 版本更新
	 * 
	 * @return
	 */
	public static String versionUpdate() {
		Map<String, String> map = new HashMap<String, String>();
		// The only field is the fixed category "2"; the method takes no arguments, so the app's
		// own version is not sent and any comparison is left to the caller.
		map.put("category", "2");
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/checksoftversion", map, 2);
		Log.i(TAG, "versionUpdate result is ==" + result);
		return result;
	}

	/**
	 * 获取系统消息列表
	 */
	public static String systemList(String user_id, int page) {
		Map<String, String> map = new HashMap<String, String>();
		// Paged like the other lists: the page as decimal text and a fixed size of 30.
		map.put("page", page + "");
		map.put("page_size", "30");
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/systemlist", map, 2);
		Log.i(TAG, "系统消息列表 result is ==" + result);
		return result;
	}

	/**
	 * 删除消息
	 */
	public static String delMsg(String msg_id, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// msg_id is sent under system_id together with the user id.
		map.put("system_id", msg_id);
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/delsinglesystemuser", map,
				2);
		Log.i(TAG, "删除系统消息 result is ==" + result);
		return result;
	}

	/**
	 * 系统消息info
	 */
	public static String getsystemInfo(String msg_id, String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		// Same two fields as delMsg, posted to the detail endpoint.
		map.put("system_id", msg_id);
		map.put("user_id", user_id);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/systeminfo", map, 2);
		Log.i(TAG, "系统消息info result is ==" + result);
		return result;
	}

	/**
	 * 退出登录
	 */
	public static String exit(String device_token) {
		Map<String, String> map = new HashMap<String, String>();
		// user_id and device_type are fixed at "0" and only the token comes from the caller, so
		// this request names the device by the same device_token that login sent.
		map.put("user_id", "0");
		map.put("device_type", "0");
		map.put("device_token", device_token);
		String result = GetPostUtils.getDataByPostEnstry("http://api.service.example/updatedevicestate", map,
				2);
		Log.i(TAG, "updatedevicestate result is ==" + result);
		return result;
	}

}
