/*
 * Builds one string-keyed parameter map per server endpoint and posts it through
 * GetPostUtils.getDataByPostEnstry with mode 2. The endpoints cover booking, payment, comments,
 * favourites, shops, masseurs, services, areas, cities, adverts and shop goods. Each method issues
 * one request and returns that call's string untouched, leaving parsing to the caller. No fields
 * or shared state exist, so methods can be called in any order.
 */
package com.albetia.microdoctor.data;

import com.albetia.utils.tools.GetPostUtils;

import java.util.HashMap;
import java.util.Map;

public class MainDataManager {
	//添加订单评论
	 public static String  addOrderComment(String user_id,String order_id,String score,String comment)
	 {
		 // Keys are the server's field names, and values are put in as given; a null argument is
		 // stored as a null map value.
		 Map<String,String> map=new HashMap<String,String>();
			map.put("user_id", user_id);
			map.put("order_id",  order_id);
			map.put("score",score);
			map.put("comment", comment);
			// Every method here passes the same mode 2 and returns the result without inspecting
			// it.
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/addcomment", map, 2);
		 return result;
	 }
	//发起支付
	 public static String payGoodsOrder(String user_id,String use_score,String is_use_user_fees,String order_sn)
	 {
		 Map<String,String> map=new HashMap<String,String>();
		// This goods payment sends use_score, while payOrder sends coupon_id in its place; both
		// identify the order by order_sn.
		map.put("user_id", user_id);
		map.put("use_score",  use_score);
		map.put("is_use_user_fees",is_use_user_fees);
		map.put("order_sn",order_sn);
		String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/paygoodsorder", map, 2);
		return result; 	
	 }
	//发起支付
	 public static String payOrder(String user_id,String coupon_id,String is_use_user_fees,String order_sn)
	 {
		 
		 Map<String,String> map=new HashMap<String,String>();
		map.put("user_id", user_id);
		// This is the appointment payment; apart from coupon_id and the endpoint, its map matches
		// payGoodsOrder.
		map.put("coupon_id",  coupon_id);
		map.put("is_use_user_fees",is_use_user_fees);
		map.put("order_sn",order_sn);
		String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/payappointmentorder", map, 2);
		return result;
		 
	 }
	//添加上门预约订单
	 public static String addVisitOrder(String user_id,String master_id,String item_id,String buy_num,String time,String memo,String address_id,String fees)
	 {
		
			Map<String,String> map=new HashMap<String,String>();
			map.put("user_id", user_id);
			map.put("master_id", master_id);
			map.put("item_id",item_id);
			map.put("buy_num", buy_num);
			// Parameter names differ from the keys sent: time goes out as visit_time and fees as
			// traffic_fees.
			map.put("visit_time", time);
			map.put("memo", memo);
			map.put("address_id", address_id);
			map.put("traffic_fees",fees);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/addvisitappointmentorder", map, 2);
		return result;
	 }
	 //添加到店预约
	 public static String addShopOrder(String user_id,String shop_id,String item_id,String buy_num,String time,String contact,String phone)
	 {
		 Map<String,String> map=new HashMap<String,String>();
			map.put("user_id", user_id);
			map.put("shop_id", shop_id);
			map.put("item_id",item_id);
			map.put("buy_num", buy_num);
			// Here time goes out as arrival_time, contact as consignee and phone as tel_phone.
			map.put("arrival_time", time);
			map.put("consignee", contact);
			map.put("tel_phone", phone);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/addarrivalappointmentorder", map, 2);
		 return result;
	 }
	 //获取可预约时间列表
	 public static String  getTimeList(String key_id,String appoint_time,int mark)
	 {
		 Map<String,String> map=new HashMap<String,String>();
			map.put("key_id", key_id);
			map.put("appoint_time", appoint_time);
			// The int is turned into decimal text by string concatenation, so mark 3 is sent as
			// "3"; type is always "1" from this method.
			map.put("mark",mark+"");
			map.put("type", "1");
			String result=GetPostUtils.getDataByPostEnstry("http://api.booking.example/getusetimelist", map, 2); 
		 return result;
	 }
	 //获取按摩师详情
	 public static String getMasterInfo(String user_id,String master_id,String la,String lo)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("user_id", user_id);
			map.put("master_id", master_id);
			// Coordinates are passed through as strings, with no parsing or range check in this
			// code.
			map.put("latitude", la);
			map.put("longitude", lo);
			String result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getmassagemasterinfo", map, 2);
		 return result;
	 }
	 //服务详情
	 public static String getServiceInfo(String item_id)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("item_id", item_id);
			String result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getserviceiteminfo", map, 2);
		 return result;
	 }
	 //评论列表
	 public static String getCommentList(String key_id,int mark,int page)
	 {
		 Map<String,String> map = new HashMap<String,String>();
			map.put("key_id", key_id);
			// The int arguments become decimal text, for example page 2 becomes "2".
			map.put("mark",mark+"");
			map.put("page", page+"");
			// Every list request here fixes page_size at "30", so paging code in callers depends
			// on pages of 30.
			map.put("page_size","30");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getcommentlist", map, 2);
		 return result;
	 }
	 //取消收藏
	 public static String deleteCollect(String key_id,String user_id,String type)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("key_id", key_id);
			map.put("user_id", user_id);
			// deleteCollect and addCollect send identical maps, and only the endpoint differs;
			// type is forwarded as the caller's string.
			map.put("type", type);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/deletecollect", map, 2);
		 return result;
	 }
	 //添加收藏
	 public static String addCollect(String key_id,String user_id,String type)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("key_id", key_id);
			map.put("user_id", user_id);
			map.put("type", type);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/addcollect", map, 2);
		 return result;
	 }
	 //获取店铺详情
	 public static String getShopInfo(String shop_id,String user_id,String la,String lo)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("shop_id", shop_id);
			map.put("user_id", user_id);
			map.put("latitude", la);
			map.put("longitude", lo);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getarrivalshopinfo", map, 2);
		 return result;
	 }
	 //获取按摩师列表
	 public static String getMasterList(String time,String class_id,String city_id,String item_id,String la,String lo,int page)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			// The time argument is sent as appoint_time, the same key getTimeList uses.
			map.put("appoint_time", time);
			map.put("class_id", class_id);
			map.put("city_id", city_id);
			map.put("item_id", item_id);
			map.put("latitude", la);
			map.put("longitude", lo);
			map.put("page_size","30");
			map.put("page", page+"");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getmassagemasterlist", map, 2);
		 return result;
		 
	 }
	 //获取服务列表
	 public static String getServiceList(String class_id,int page)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("class_id", class_id);
			map.put("page_size","30");
			map.put("page", page+"");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getserviceitemlist", map, 2);
		 return result;
	 }
	 //区域列表
	 public static String getAreaList(String city_id)
	 {
		 Map<String, String> map = new HashMap<String,String>();
			map.put("city_id", city_id);
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/arealist", map, 2);
		 return result;
	 }
	 //到店列表
	 public static String getShopList(String class_id,String city_id,String area_id,int order_mark,int is_coupon,int is_appointment,String user_id,String la,String lo,int page)
	 {
		 Map<String,String> map = new HashMap<String,String>();
			map.put("class_id", class_id);
			map.put("city_id", city_id);
			map.put("area_id", area_id);
			// The three int options go out as decimal text, and two are renamed: is_coupon becomes
			// is_can_use_coupon and is_appointment becomes is_can_appointment.
			map.put("order_mark", order_mark+"");
			map.put("is_can_use_coupon", is_coupon+"");
			map.put("is_can_appointment",is_appointment+"");
			map.put("user_id", user_id);
			map.put("latitude", la);
			map.put("longitude", lo);
			map.put("page_size","30");
			map.put("page",page+"");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getarrivalshoplist", map, 2);
		 return result;
	 }
	 //广告列表
	 public static String getAdverList(String city_id,int posi)
	 {
		 Map<String,String> map = new HashMap<String,String>();
			map.put("city_id", city_id);
			// The posi argument is sent under the key module_id.
			map.put("module_id", posi+"");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/advertlist", map, 2);
		 return result;
	 }
	 //城市列表
	 public static String getCityList()
	 {
		 // The map stays empty, so this code adds no parameters to the city list request.
		 Map<String,String> map = new HashMap<String,String>();
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/citylist", map, 2);
		 return result;
	 }
	 //商城商品列表
	 public static String getGoodsList(String user_id,String key_word,String city_id,int page)
	 {
		 Map<String,String> map = new HashMap<String,String>();
			map.put("user_id", user_id);
			// key_word is forwarded as given, with no trimming or escaping in this method.
			map.put("key_word", key_word);
			map.put("city_id", city_id);
			map.put("page", page+"");
			map.put("page_size", "30");
			String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/getgoodslist", map, 2);
		 return result;
	 }
	//商城商品详情
		 public static String getGoodsDetail(String goods_id)
		 {
			 Map<String,String> map = new HashMap<String,String>();
				// The only parameter is goods_id.
				map.put("goods_id", goods_id);
				String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/goodsdetail", map, 2);
			 return result;
		 }
		 //加入购物车
		 public static String addShopCar(String goods_id,String user_id)
		 {
			 Map<String,String> map = new HashMap<String,String>();
				// Adding to the cart sends only goods_id and user_id, with no quantity key.
				map.put("goods_id", goods_id);
				map.put("user_id", user_id);
				String  result = GetPostUtils.getDataByPostEnstry("http://api.booking.example/addshopcar", map, 2);
			 return result;
		 }

}
