/*
 * Turns JSON response bodies into plain maps, lists and School objects, with one static method per
 * response shape. Nearly every method reads the same envelope: a "result" object holding "flag"
 * and "msg", plus a "data" member that is an object, an array or a scalar. Notification is the
 * exception and reads top-level fields instead. A flag of "0" means success, and the method then
 * copies named data fields into String values, mostly through optString so that absent fields
 * become empty strings. Other flags become a single entry keyed "-1" or keyed by the flag itself.
 * Each JSONException is printed and swallowed, so the caller gets whatever was filled in before
 * the failure, often an empty container.
 */
package com.example.beibeistudent.util;

import com.example.beibeistudent.entity.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and keeps nothing between calls; every method builds and returns its own fresh
 * container, so calls need no particular order.
 */
public class parseJsonUtils {

	/**
	 * Because "0" is stored with msg before "data" is parsed, a missing or malformed "data" leaves
	 * a map holding only "0"; that key alone does not prove the user fields are present. A flag
	 * other than "0" or "-1" yields an empty map.
	 */
	public static Map<String,String> Login(String json){
		Map<String,String> map = new HashMap<String,String>();
		try {
			JSONObject jso = new JSONObject(json);
			// "result" is read as a string and parsed again into its own object. getString throws
			// if the key is absent, which ends in the catch and returns an empty map.
			JSONObject  jsonResult =new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			if(flag.equals("0")){
				map.put("0", jsonResult.getString("msg"));
				JSONObject jsonData =new JSONObject(jso.getString("data"));
				// Each data field uses optString, so an absent field is stored as an empty string
				// rather than failing. Numbers arrive in text form, e.g. a balance of 12.5 is
				// stored as "12.5".
				map.put("balance", jsonData.optString("balance"));
				map.put("headPicture", jsonData.optString("headPicture"));
				map.put("payPd", jsonData.optString("payPd"));
				map.put("userid", jsonData.optString("userid"));
				map.put("userName", jsonData.optString("userName"));
				map.put("account", jsonData.optString("account"));
				map.put("code", jsonData.optString("code"));
				map.put("points", jsonData.optString("points"));
				map.put("orderStatus", jsonData.optString("orderStatus"));
				map.put("url", jsonData.optString("url"));
				map.put("orderId", jsonData.optString("orderId"));
			}else if(flag.equals("-1")){
				map.put("-1", jsonResult.getString("msg"));
			}
			
		} catch (JSONException e) {
			// The failure is only printed; the map is returned with whatever entries were already
			// put.
			e.printStackTrace();
		}
		
		
		return map;
	}
	
	/**
	 * Any flag other than "0" lands under "-1", unlike Login, which ignores unknown flags. msg is
	 * read with getString before the branch, so a response without "msg" fails entirely and
	 * returns an empty map, even on success.
	 */
	public static Map<String,String> QueryPhone(String json){
		Map<String,String> map = new HashMap<String,String>();
		try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.optString("result"));
			String flag = jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				map.put("0", msg);
				// The "0" entry is already stored here, so a bad "data" leaves a map with just "0"
				// and msg.
				JSONObject jsonData = new JSONObject(jso.optString("data"));
				map.put("status", jsonData.optString("status"));
				map.put("balance", jsonData.optString("balance"));
				map.put("picture", jsonData.optString("picture"));
				map.put("url", jsonData.optString("url"));
				map.put("orderid", jsonData.optString("orderid"));
				map.put("payMoney", jsonData.optString("payMoney"));
			}else{
				map.put("-1", msg);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return map;
	}
	
	/**
	 * Follows the same envelope handling as QueryPhone. On success the map holds "0" with msg plus
	 * picture, description and url, each empty when absent.
	 */
	public static Map<String,String>getShareContent(String json){
		Map<String,String> map = new HashMap<String,String>();
		try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.optString("result"));
			String flag = jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				map.put("0", msg);
				JSONObject jsonData = new JSONObject(jso.optString("data"));
				map.put("picture",jsonData.optString("picture"));
				map.put("description",jsonData.optString("description"));
				map.put("url",jsonData.optString("url"));
			}else{
				map.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	
	/**
	 * QuerySubjectPrice:查询课程定价. <br/> 
	 */
	public static Map<String,String> QuerySubjectPrice(String json){
		// flag and msg both use optString, so a result without "flag" is not an error. The empty
		// flag fails the "0" test, and the map gets "-1" with msg, or "-1" with an empty value if
		// msg is also absent.
		Map<String,String> map = new HashMap<String,String>();
		try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.optString("result"));
			String flag = jsonResult.optString("flag");
			String msg = jsonResult.optString("msg");
			if(flag.equals("0")){
				map.put("0", msg);
				// data is taken whole as text rather than as an object: a data of 80 is stored as
				// "80", and an object data would be stored as its JSON text.
				map.put("price", jso.optString("data"));
			}else{
				map.put("-1", msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	
	/**
	 * Register:用户注册. <br/> 
	 */
	public static Map<String,String> Register(String json){
		// Reports status only: one entry, "0" or "-1", carrying msg, and any non-"0" flag counts
		// as failure. A parse error returns an empty map, which matches neither outcome.
		Map<String,String> map = new HashMap<String,String>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				map.put("0", msg);
			}else{
				map.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	/**
	 * DetailUser:查看用户信息详细信息. <br/> 
	 */
	public static Map<String,String> DetailUser(String json){
		// Mirrors Login: "0" is stored before data is parsed, and flags other than "0" and "-1"
		// give an empty map.
		Map<String,String> map =new HashMap<String,String>();
		
		try {
		JSONObject jso = new JSONObject(json);	
		JSONObject  jsonResult =new JSONObject(jso.getString("result"));
		String flag = jsonResult.getString("flag");
		if(flag.equals("0")){
			map.put("0", jsonResult.getString("msg"));
			// getString makes "data" required; if it is absent, the map keeps only the "0" entry.
			JSONObject jsonData =new JSONObject(jso.getString("data"));
			map.put("birthday", jsonData.optString("birthday"));
			map.put("phone", jsonData.optString("phone"));
			map.put("sex", jsonData.optString("sex"));
			map.put("headPicture", jsonData.optString("headPicture"));
			map.put("star", jsonData.optString("star"));
			map.put("userid", jsonData.optString("userid"));
			map.put("url", jsonData.optString("url"));
			map.put("creator", jsonData.optString("creator"));
			map.put("id", jsonData.optString("id"));
			map.put("createtime", jsonData.optString("createtime"));
			map.put("username", jsonData.optString("username"));
			map.put("field2", jsonData.optString("field2"));
			map.put("email", jsonData.optString("email"));
			map.put("field1", jsonData.optString("field1"));
			
		}else if(flag.equals("-1")){
			map.put("-1", jsonResult.getString("msg"));
		}
			
		} catch (JSONException e) {
		e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * The status entries carry the flag itself, not msg. On success map.get("0") is "0", and on
	 * failure the "-1" entry holds the flag text, e.g. a flag of "2" is stored as "-1" with value
	 * "2".
	 */
	public static Map<String,String> getMyDetailAddress(String json){
		Map<String,String> map =new HashMap<String,String>();
		try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.optString("result"));
			String flag = jsonResult.getString("flag");
			if(flag.equals("0")){
				map.put("0", flag);
				JSONObject jsonData = new JSONObject(jso.optString("data"));
				map.put("id", jsonData.optString("id"));
				// The keys "filed2", "filed3" and "provice" are read and stored with exactly this
				// spelling, so changing the spelling changes which data field is read.
				map.put("filed2", jsonData.optString("filed2"));
				map.put("filed3", jsonData.optString("filed3"));
				map.put("phoneNum", jsonData.optString("phoneNum"));
				map.put("sex", jsonData.optString("sex"));
				map.put("provice", jsonData.optString("provice"));
				map.put("address", jsonData.optString("address"));
				map.put("name", jsonData.optString("name"));
				map.put("field1", jsonData.optString("field1"));
				map.put("district", jsonData.optString("district"));
				map.put("city", jsonData.optString("city"));
				map.put("userid", jsonData.optString("userid"));
			}else{
				map.put("-1", flag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * getMyAddress:查看所有的地址. <br/> 
	 */
	public static List<Map<String,String>> getMyAddress(String json){
	
		// Here "data" is an array of address objects. On success each element becomes one map with
		// no status key, so an empty address array gives an empty list. On failure the result is a
		// one-element list whose map is keyed by the flag, e.g. {"-1": msg}.
		List<Map<String,String>> listItem = new ArrayList<Map<String,String>>();
		
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			
			if(flag.equals("0")){
			JSONArray jsonArray =new JSONArray(jso.getString("data"));
				for(int i=0;i<jsonArray.length();i++){
					// getJSONObject(i) throws for a non-object element; that abandons the rest of
					// the array but keeps the rows already added to listItem.
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					Map<String,String> map=new HashMap<String,String>();
					map.put("id", jsonObject.optString("id"));
					map.put("filed3", jsonObject.optString("filed3"));
					map.put("filed2", jsonObject.optString("filed2"));
					map.put("phoneNum", jsonObject.optString("phoneNum"));
					map.put("sex", jsonObject.optString("sex"));
					map.put("provice", jsonObject.optString("provice"));
					map.put("address", jsonObject.optString("address"));
					map.put("name", jsonObject.optString("name"));
					map.put("userid", jsonObject.optString("userid"));
					map.put("field1", jsonObject.optString("field1"));
					map.put("district", jsonObject.optString("district"));
					map.put("city", jsonObject.optString("city"));
					listItem.add(map);
			}
				return listItem;
		}else{
			// msg is needed only on the failure path; if it is absent there, the exception leaves
			// the list empty.
			String msg = jsonResult.getString("msg");
			Map<String,String> map=new HashMap<String,String>();
			map.put(flag, msg);
			listItem.add(map);
			return listItem;
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	/**
	 * getMyCoupons:查看我的优惠劵. <br/> 
	 */
	public static List<Map<String,String>> getMyCoupons(String json){
	// Here "data" is an object whose "list" array holds the coupons. Each row repeats the flag
	// under "0", which sets success rows apart from the single failure map keyed by the flag. An
	// empty coupon list and a parse error both return an empty list.
	List<Map<String,String>> listItem =new ArrayList<Map<String,String>>();
	try {
		JSONObject jso =new JSONObject(json);
		JSONObject jsonResult =new JSONObject(jso.getString("result"));
		String flag = jsonResult.getString("flag");
		if(flag.equals("0")){
			JSONObject jsonData =new JSONObject(jso.getString("data"));
			// getJSONArray throws if "list" is absent or not an array, so no row is produced.
			JSONArray jsonArray =jsonData.getJSONArray("list");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				Map<String,String> map=new HashMap<String,String>();
				map.put("0",flag);
				map.put("getWay", jsonObject.optString("getWay"));
				map.put("picture", jsonObject.optString("picture"));
				map.put("id", jsonObject.optString("id"));
				map.put("createTime", jsonObject.optString("createTime"));
				map.put("getTime", jsonObject.optString("getTime"));
				map.put("useType", jsonObject.optString("useType"));
				map.put("status", jsonObject.optString("status"));
				map.put("userId", jsonObject.optString("userId"));
				map.put("money", jsonObject.optString("money"));
				map.put("code", jsonObject.optString("code"));
				map.put("endTime", jsonObject.optString("endTime"));
				map.put("useTime", jsonObject.optString("useTime"));
				map.put("creator", jsonObject.optString("creator"));
				listItem.add(map);
			}
			return listItem;
		}else{
			String msg = jsonResult.getString("msg");
			Map<String,String> map=new HashMap<String,String>();
			map.put(flag, msg);
			listItem.add(map);
			return listItem;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
		return listItem;
}
	
	
	/**
	 * getTopNews:首页新闻. <br/> 
	 */
	public static List<Map<String,String>> getTopNews(String json){
		// Uses the same layout as getMyCoupons: data.list is an array of items, each row carries
		// "0" with the flag, and failure gives a single map keyed by the flag with msg.
		List<Map<String,String>> listItem=new ArrayList<Map<String,String>>();
		try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			
			if(flag.equals("0")){
				JSONObject jsonData =new JSONObject(jso.getString("data"));
				JSONArray jsonArray =jsonData.getJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					Map<String,String> map=new HashMap<String,String>();
					map.put("0", flag);
					map.put("field1", jsonObject.optString("field1"));
					// Both "createtime" and "createTime" are copied; whichever spelling the item
					// lacks is stored as an empty string.
					map.put("createtime", jsonObject.optString("createtime"));
					map.put("top", jsonObject.optString("top"));
					map.put("createTime", jsonObject.optString("createTime"));
					map.put("pictureUrl", jsonObject.optString("pictureUrl"));
					map.put("listPictureUrl", jsonObject.optString("listPictureUrl"));
					map.put("id", jsonObject.optString("id"));
					map.put("field3", jsonObject.optString("field3"));
					map.put("title", jsonObject.optString("title"));
					map.put("field2", jsonObject.optString("field2"));
					map.put("content", jsonObject.optString("content"));
					listItem.add(map);
				}
				return listItem;
			}else{
				String msg = jsonResult.getString("msg");
				Map<String,String> map=new HashMap<String,String>();
				map.put(flag, msg);
				listItem.add(map);
				return listItem;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}
	
	
	/**
	 * getAllTeacher:获取所有的老师. <br/> 
	 */
	public static List<Map<String,String>> getAllTeacher(String json){
	    // Has the same layout as getMyCoupons, with one teacher per row. On failure msg is read
	    // with optString, so the failure map is produced even when msg is absent, with an empty
	    // value.
	    List<Map<String,String>> listItem =new ArrayList<Map<String,String>>();
		 try {
			JSONObject jso = new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONObject jsonData =new JSONObject(jso.getString("data"));
				JSONArray jsonArray = jsonData.getJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					Map<String,String> map=new HashMap<String,String>();
					map.put("0", flag);
					map.put("birthday", jsonObject.optString("birthday"));
					map.put("university", jsonObject.optString("university"));
					map.put("subject", jsonObject.optString("subject"));
					map.put("idnumber", jsonObject.optString("idnumber"));
					map.put("type", jsonObject.optString("type"));
					map.put("userid", jsonObject.optString("userid"));
					map.put("prize", jsonObject.optString("prize"));
					map.put("studentId", jsonObject.optString("studentId"));
					map.put("major", jsonObject.optString("major"));
					map.put("school", jsonObject.optString("school"));
					map.put("id", jsonObject.optString("id"));
					map.put("email", jsonObject.optString("email"));
					map.put("introduction", jsonObject.optString("introduction"));
					map.put("resume", jsonObject.optString("resume"));
					map.put("createtime", jsonObject.optString("createtime"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("star", jsonObject.optString("star"));
					map.put("teacherName", jsonObject.optString("teacherName"));
					map.put("sex", jsonObject.optString("sex"));
					map.put("spread", jsonObject.optString("spread"));
					map.put("headPicture", jsonObject.optString("headPicture"));
					map.put("field1", jsonObject.optString("field1"));
					map.put("phone", jsonObject.optString("phone"));
					map.put("field2", jsonObject.optString("field2"));
					map.put("age", jsonObject.optString("age"));
					
					listItem.add(map);
				}
				return listItem;
			}else{
				String msg =jsonResult.optString("msg");
				Map<String,String> map =new HashMap<String,String>();
				map.put(flag, msg);
				listItem.add(map);
				return listItem;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listItem;
	}
	
	/**
	 * getTeacherDetail:获取老师的详细信息. <br/> 
	 */
	public static Map<String,String> getTeacherDetail(String json){
	  // "0" is stored only after data parses, so an unparsable data gives an empty map. Besides
	  // the fields getAllTeacher copies per teacher, this also copies "account". Failure is keyed
	  // by the flag, e.g. {"-1": msg}.
	  Map<String,String> map =new HashMap<String,String>();
	  try {
		JSONObject jso = new JSONObject(json);
		JSONObject jsonResult = new JSONObject(jso.optString("result"));
		String flag = jsonResult.getString("flag");
		if(flag.equals("0")){
			JSONObject jsonData =new JSONObject(jso.optString("data"));
			map.put("0",flag);
			if(jsonData!=null){
				map.put("birthday", jsonData.optString("birthday"));
				map.put("university", jsonData.optString("university"));
				map.put("subject", jsonData.optString("subject"));
				map.put("idnumber", jsonData.optString("idnumber"));
				map.put("type", jsonData.optString("type"));
				map.put("userid", jsonData.optString("userid"));
				map.put("prize", jsonData.optString("prize"));
				map.put("studentId", jsonData.optString("studentId"));
				map.put("major", jsonData.optString("major"));
				map.put("school", jsonData.optString("school"));
				map.put("id", jsonData.optString("id"));
				map.put("email", jsonData.optString("email"));
				map.put("introduction", jsonData.optString("introduction"));
				map.put("resume", jsonData.optString("resume"));
				map.put("createtime", jsonData.optString("createtime"));
				map.put("creator", jsonData.optString("creator"));
				map.put("star", jsonData.optString("star"));
				map.put("teacherName", jsonData.optString("teacherName"));
				map.put("sex", jsonData.optString("sex"));
				map.put("spread", jsonData.optString("spread"));
				map.put("headPicture", jsonData.optString("headPicture"));
				map.put("field1", jsonData.optString("field1"));
				map.put("phone", jsonData.optString("phone"));
				map.put("field2", jsonData.optString("field2"));
				map.put("age", jsonData.optString("age"));
				map.put("account", jsonData.optString("account"));
			}
		}else{
			// optString keeps this entry even without msg, storing an empty value.
			map.put(flag, jsonResult.optString("msg"));
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  
	  return map;
	}
	
	
	/**
	 * getComment:获取评论. <br/> 
	 */
	public static List<Map<String,String>> getComment(String json){
		// Here "data" is an array of comments. Rows carry no status key, so a caller can tell a
		// failure only by the single map keyed by the flag. An empty comment array gives an empty
		// list.
		List<Map<String,String>> listItem =new ArrayList<Map<String,String>>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult =new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONArray jsonArray =new JSONArray(jso.getString("data"));
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Map<String,String> map=new HashMap<String,String>();
					map.put("score", jsonObject.optString("score"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("orderId", jsonObject.optString("orderId"));
					map.put("id", jsonObject.optString("id"));
					map.put("createTime", jsonObject.optString("createTime"));
					map.put("serviceId", jsonObject.optString("serviceId"));
					map.put("type", jsonObject.optString("type"));
					map.put("userId", jsonObject.optString("userId"));
					map.put("content", jsonObject.optString("content"));
					listItem.add(map);
				}
				return listItem;
			}else{
				String msg = jsonResult.getString("msg");
				Map<String,String> map =new HashMap<String,String>();
				map.put(flag, msg);
				listItem.add(map);
				return listItem;
			}
			
		} catch (JSONException e) {
		e.printStackTrace();
		}
		return listItem;
	}
	
	
	
	/**
	 * getSchoolName:获取所有的学校. <br/> 
	 */
	public static Map<String,List<School>> getSchoolName(String json){
		// Builds School objects rather than maps. place, properties and name are read with
		// getString, so one school missing any of them aborts the whole parse. Because "0" is
		// stored only after the loop, the result is then an empty map, never a partial list. A
		// non-"0" flag also gives an empty map, so only the "0" key signals success.
		Map<String,List<School>> map =new HashMap<String,List<School>>();
		List<School> list =new ArrayList<School>();
		School school;
		
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONArray jsonArray =new JSONArray(jso.getString("data"));
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					school =new School();
					school.setPlace(jsonObject.getString("place"));
					school.setProperties(jsonObject.getString("properties"));
					// The JSON field "name" is stored as the school name.
					school.setSchoolName(jsonObject.getString("name"));
					list.add(school);
				}
				map.put("0", list);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	

	/**
	 * getAllOrder:获取所有的订单. <br/> 
	 */
	public static List<Map<String,String>> getAllOrder(String json){
		// Here "data" is an array of orders, and each row carries "0" with the flag plus every
		// order field as text, empty where absent. Failure gives a single map keyed by the flag,
		// with msg read through optString.
		List<Map<String,String>> listItem =new ArrayList<Map<String,String>>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONArray jsonData = new JSONArray(jso.getString("data"));
				for(int i=0;i<jsonData.length();i++){
					JSONObject jsonObject =jsonData.getJSONObject(i);
					Map<String,String> map =new HashMap<String,String>();
					map.put("0", flag);
					map.put("sex", jsonObject.optString("sex"));
					map.put("paidTime", jsonObject.optString("paidTime"));
					map.put("location", jsonObject.optString("location"));
					map.put("subject", jsonObject.optString("subject"));
					map.put("userid", jsonObject.optString("userid"));
					map.put("teacherid", jsonObject.optString("teacherid"));
					map.put("endTime", jsonObject.optString("endTime"));
					map.put("type", jsonObject.optString("type"));
					map.put("teacherName", jsonObject.optString("teacherName"));
					map.put("people", jsonObject.optString("people"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("createtime", jsonObject.optString("createtime"));
					map.put("startTime", jsonObject.optString("startTime"));
					map.put("id", jsonObject.optString("id"));
					map.put("field2", jsonObject.optString("field2"));
					map.put("predictEndTime", jsonObject.optString("predictEndTime"));
					map.put("waitPay", jsonObject.optString("waitPay"));
					map.put("userName", jsonObject.optString("userName"));
					map.put("grade", jsonObject.optString("grade"));
					map.put("longitude", jsonObject.optString("longitude"));
					map.put("field1", jsonObject.optString("field1"));
					map.put("university", jsonObject.optString("university"));
					map.put("status", jsonObject.optString("status"));
					map.put("couponMoney", jsonObject.optString("couponMoney"));
					map.put("payid", jsonObject.optString("payid"));
					map.put("payMoney", jsonObject.optString("payMoney"));
					map.put("duration", jsonObject.optString("duration"));
					map.put("address", jsonObject.optString("address"));
					map.put("additional", jsonObject.optString("additional"));
					map.put("predictStartTime", jsonObject.optString("predictStartTime"));
					map.put("couponid", jsonObject.optString("couponid"));
					map.put("account", jsonObject.optString("account"));
					map.put("orderid", jsonObject.optString("orderid"));
					map.put("latitude", jsonObject.optString("latitude"));
					map.put("channel", jsonObject.optString("channel"));
					map.put("totalMoney", jsonObject.optString("totalMoney"));
					map.put("teacherMoney", jsonObject.optString("teacherMoney"));
					listItem.add(map);
				}
				return listItem;
			}else{
				String msg = jsonResult.optString("msg");
				Map<String,String> map =new HashMap<String,String>();
				map.put(flag, msg);
				listItem.add(map);
				return listItem;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return listItem;
	}
	
	/**
	 * getNewOrder:判断返回的数据中是否有订单. <br/> 
	 */
	public static boolean getNewOrder(String json){
		// Returns true only when flag is "0" and data is a non-empty array: data [] gives false,
		// while [{...}] gives true. An absent result, any other flag, a data that is not an array,
		// and every parse error all give false.
		boolean sign = false;
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONArray jsonData = new JSONArray(jso.getString("data"));
				// Only the array length is checked; the elements themselves are not read.
				if(jsonData.length()==0){
					sign =false;
				}else{
					sign =true;
				}
			}else {
				sign =false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sign;
	}
	
	/**
	 * Copies the same fields as one getAllOrder row, but from a single data object. "0" is put
	 * after data parses, so a bad data gives an empty map. The early return on failure gives the
	 * same result as falling through.
	 */
	public static Map<String,String> getOrderDetail(String json){
		Map<String,String> map =new HashMap<String,String>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			if(flag.equals("0")){
				JSONObject jsonData = new JSONObject(jso.getString("data"));
				map.put("0", flag);
				map.put("sex", jsonData.optString("sex"));
				map.put("paidTime", jsonData.optString("paidTime"));
				map.put("location", jsonData.optString("location"));
				map.put("subject", jsonData.optString("subject"));
				map.put("userid", jsonData.optString("userid"));
				map.put("teacherid", jsonData.optString("teacherid"));
				map.put("endTime", jsonData.optString("endTime"));
				map.put("type", jsonData.optString("type"));
				map.put("teacherName", jsonData.optString("teacherName"));
				map.put("people", jsonData.optString("people"));
				map.put("creator", jsonData.optString("creator"));
				map.put("createtime", jsonData.optString("createtime"));
				map.put("startTime", jsonData.optString("startTime"));
				map.put("id", jsonData.optString("id"));
				map.put("field2", jsonData.optString("field2"));
				map.put("predictEndTime", jsonData.optString("predictEndTime"));
				map.put("waitPay", jsonData.optString("waitPay"));
				map.put("userName", jsonData.optString("userName"));
				map.put("grade", jsonData.optString("grade"));
				map.put("longitude", jsonData.optString("longitude"));
				map.put("field1", jsonData.optString("field1"));
				map.put("university", jsonData.optString("university"));
				map.put("status", jsonData.optString("status"));
				map.put("couponMoney", jsonData.optString("couponMoney"));
				map.put("payid", jsonData.optString("payid"));
				map.put("payMoney", jsonData.optString("payMoney"));
				map.put("duration", jsonData.optString("duration"));
				map.put("address", jsonData.optString("address"));
				map.put("additional", jsonData.optString("additional"));
				map.put("predictStartTime", jsonData.optString("predictStartTime"));
				map.put("couponid", jsonData.optString("couponid"));
				map.put("account", jsonData.optString("account"));
				map.put("orderid", jsonData.optString("orderid"));
				map.put("latitude", jsonData.optString("latitude"));
				map.put("channel", jsonData.optString("channel"));
				map.put("totalMoney", jsonData.optString("totalMoney"));
				map.put("teacherMoney", jsonData.optString("teacherMoney"));
				
			}else{
				// optString means a failure without msg still yields an entry keyed by the flag,
				// with an empty value.
				String msg = jsonResult.optString("msg");
				map.put(flag, msg);
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * getAllApplyTeacher:获取所有Apply的老师. <br/> 
	 */
	public static List<Map<String,String>> getAllApplyTeacher(String json){
	  // Here data.list is an array of entries, one map per entry with "0" set to the flag. The
	  // success path falls through to the final return, so a parse error midway also returns the
	  // rows gathered so far.
	  List<Map<String,String>> listItem =new ArrayList<Map<String,String>>();
	  try {
		JSONObject jso =new JSONObject(json);
		JSONObject jsonResult = new JSONObject(jso.getString("result"));
		String flag =jsonResult.getString("flag");
		if(flag.equals("0")){
			JSONObject jsonData =new JSONObject(jso.getString("data"));
			JSONArray jsonArray =jsonData.getJSONArray("list");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String,String> map=new HashMap<String,String>();
				map.put("0", flag);
				map.put("cancelReason", jsonObject.optString("cancelReason"));
				map.put("cancelTime", jsonObject.optString("cancelTime"));
				map.put("contact", jsonObject.optString("contact"));
				map.put("content", jsonObject.optString("content"));
				map.put("creator", jsonObject.optString("creator"));
				map.put("createTime", jsonObject.optString("createTime"));
				map.put("endTime", jsonObject.optString("endTime"));
				map.put("id", jsonObject.optString("id"));
				map.put("orderId", jsonObject.optString("orderId"));
				map.put("phone", jsonObject.optString("phone"));
				map.put("push", jsonObject.optString("push"));
				map.put("serviceId", jsonObject.optString("serviceId"));
				map.put("startTime", jsonObject.optString("startTime"));
				map.put("status", jsonObject.optString("status"));
				map.put("userId", jsonObject.optString("userId"));
				listItem.add(map);
			}
			
		}else{
			String msg = jsonResult.optString("msg");
			Map<String,String> map =new HashMap<String,String>();
			map.put(flag, msg);
			listItem.add(map);
			return listItem;
		}
		
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  
	  return listItem;
	}
	
	/**
	 * Copies payment parameters from data, renaming the lower-case incoming keys to camelCase,
	 * e.g. partnerid becomes partnerId and timestamp becomes timeStamp. getString makes all five
	 * fields required, and "0" is put last. A missing field, say "sign", therefore leaves
	 * partnerId, prepayId and nonceStr in the map without "0".
	 */
	public static Map<String,String> getWXPayInfo(String json){
	  Map<String,String> map =new HashMap<String,String>();
	  try {
		JSONObject jso = new JSONObject(json);
		JSONObject jsonResult =new JSONObject(jso.getString("result"));
		String flag =jsonResult.getString("flag");
		// msg is required even on success; without it nothing is stored.
		String msg =jsonResult.getString("msg");
		if(flag.equals("0")){
			JSONObject jsonData =new JSONObject(jso.getString("data"));
			map.put("partnerId",jsonData.getString("partnerid"));
			map.put("prepayId", jsonData.getString("prepayid"));
			map.put("nonceStr", jsonData.getString("noncestr"));
			map.put("sign", jsonData.getString("sign"));
			map.put("timeStamp", jsonData.getString("timestamp"));
			map.put("0", msg);
		}else if(flag.equals("-1")){
			map.put("-1", msg);
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  return map;
	}
	
	
	/**
	 * Reads top-level "type" and "orderid" directly, with no result or data envelope. Unlike the
	 * other methods, a parse failure is recorded in the returned map, so exactly one of "0" or
	 * "-1" is always present.
	 */
	public static Map<String,Object> Notification(String json){
		Map<String,Object> map =new HashMap<String,Object>();
		
		try {
			JSONObject jso =new JSONObject(json);
			String type =jso.getString("type");
			String orderId = jso.getString("orderid");
			// This is put only after both reads succeed, so a missing "orderid" leaves no "0"
			// entry and the catch then adds "-1".
			map.put("0","成功");
			map.put("type", type);
			map.put("orderid", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
			// The catch records the failure itself instead of returning a map with no status
			// entry.
			map.put("-1", "失败");
		}
		
		return map;
	}
	
	/**
	 * Each row repeats msg under "0". An empty data array and a flag other than "0" or "-1" both
	 * give an empty list, while "-1" gives a single map. The values are always Strings even though
	 * the map is typed to Object.
	 */
	public static List<Map<String,Object>> getMyChargeHistory(String json){
		List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();
		try {
			JSONObject jso=new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				// data is fetched as text and parsed as an array; a non-array data throws and
				// leaves the list empty.
				JSONArray jsonArray =new JSONArray(jso.optString("data"));
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					Map<String,Object> map =new HashMap<String,Object>();
					map.put("amount", jsonObject.optString("amount"));
					map.put("account", jsonObject.optString("account"));
					map.put("createTime", jsonObject.optString("createTime"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("id", jsonObject.optString("id"));
					map.put("status", jsonObject.optString("status"));
					map.put("userId", jsonObject.optString("userId"));
					map.put("name", jsonObject.optString("name"));
					map.put("0", msg);
					list.add(map);
				}
				
			}else if(flag.equals("-1")){
				Map<String,Object> map =new HashMap<String,Object>();
				map.put("-1", msg);
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * Returns a flat list of strings. On success each data element goes through toString, so
	 * strings and numbers arrive as text and objects as JSON text: data ["a",2] gives ["a","2"].
	 * On "-1" the list is exactly [msg, "-1"], so the failure marker is the last element rather
	 * than a key.
	 */
	public static List<String> getMyCourseing(String json){
		List<String> list =new ArrayList<String>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult =new  JSONObject(jso.getString("result"));
			String flag =jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				JSONArray jsonArray =new JSONArray(jso.optString("data"));
				for(int i=0;i<jsonArray.length();i++){
					// get(i) accepts any element type, unlike getJSONObject, so mixed arrays do
					// not throw here.
					list.add(jsonArray.get(i).toString());
				}
			}else if(flag.equals("-1")){
				list.add(msg);
				list.add("-1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Here "data" is an object with "sum" and a "list" array. sum is copied into every row, so
	 * with an empty list the sum is lost and the result is empty. getMyMessageSum reads the same
	 * sum without the list. Each row also carries msg under "0".
	 */
	public static List<Map<String,String>> getMyMessageHistory(String json){
		List<Map<String,String>> list =new ArrayList<Map<String,String>>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				JSONObject jsonData =new JSONObject(jso.optString("data"));
				// sum is read once, before the loop, and shared by all rows; it is empty when
				// absent.
				String sum =jsonData.optString("sum");
				JSONArray jsonArray =new JSONArray(jsonData.optString("list"));
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject =jsonArray.getJSONObject(i);
					Map<String,String> map =new HashMap<String,String>();
					map.put("sum", sum);
					map.put("content", jsonObject.optString("content"));
					map.put("id", jsonObject.optString("id"));
					map.put("createTime", jsonObject.optString("createTime"));
					map.put("title", jsonObject.optString("title"));
					map.put("userId", jsonObject.optString("userId"));
					map.put("orderId", jsonObject.optString("orderId"));
					map.put("type", jsonObject.optString("type"));
					map.put("creator", jsonObject.optString("creator"));
					map.put("isRead", jsonObject.optString("isRead"));
					map.put("0", msg);
					list.add(map);
				}
			}else if(flag.equals("-1")){
				Map<String,String> map=new HashMap<String,String>();
				map.put("-1", msg);
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * getMyMessageSum:获取消息的条数. <br/> 
	 */
	public static Map<String,String> getMyMessageSum(String json){
		// On success the "0" entry holds the sum, not msg: a data of {"sum":3} gives {"0":"3"}.
		// msg is still required, and a flag other than "0" or "-1" gives an empty map.
		Map<String,String> map=new HashMap<String,String>();
		try {
			JSONObject jso =new JSONObject(json);
			JSONObject jsonResult = new JSONObject(jso.getString("result"));
			String flag = jsonResult.getString("flag");
			String msg = jsonResult.getString("msg");
			if(flag.equals("0")){
				// A data that is absent or not an object throws here, leaving the map empty.
				String sum = new JSONObject(jso.optString("data")).optString("sum");
				map.put("0", sum);
			}else if(flag.equals("-1")){
				map.put("-1", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	
	
}
