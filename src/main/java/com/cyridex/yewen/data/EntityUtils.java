/*
 * Builds the caller-identity map sent with every request and turns raw server replies into typed
 * results. A reply string is parsed into ResponseInfo only when it contains both command and
 * beanlist; otherwise a synthetic error reply with rescode -1 is made. The byte[] overloads
 * convert to a string and reuse the string path, and entity results come from re-serialising the
 * first bean, or the whole list, with Gson into the requested type. The identity map is per
 * instance, filled by a buildBeanInfo method before getBeanInfo reads it.
 */
package com.cyridex.yewen.data;

import com.google.gson.Gson;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName: EntityUtils
 * @Description: Related tools to analyze communication with the backend, the
 *               conversion logic class
 */
public class EntityUtils {

	private static Gson gson = new Gson();
	
	/**
	 * Per-instance identity fields; ConcurrentHashMap rejects null values, so every put must pass
	 * a non-null string.
	 */
	protected ConcurrentHashMap<String,String> map = new ConcurrentHashMap<String,String>();
	
	public void buildBeanInfo(String userId, String voipId, String channelId){
		// An empty userId adds nothing, leaving the map empty so getBeanInfo later fills in blank
		// defaults; voipId and channelId must be non-null or put throws.
		if(!TextUtils.isEmpty(userId)){
		    map.put("id", userId);
			map.put("voipid", voipId);
			map.put("channelid", channelId);
		}
	}
	
	public void buildBeanInfo(){
		UserInfo userInfo = AccountManager.getAccountManager().getUserInfo();
		if(userInfo != null){
			// Each value falls back to an empty string because the map cannot hold null; with no
			// signed-in user nothing is written.
			map.put("id", TextUtils.isEmpty(userInfo.getUserid())? "" : userInfo.getUserid());
			map.put("voipid", TextUtils.isEmpty(userInfo.getVoipid())? "" : userInfo.getVoipid());
			// getChannelID runs twice here, reading the asset file each time.
			map.put("channelid", TextUtils.isEmpty(getChannelID())? "" : getChannelID());
		}
	}
	
	public static String getChannelID(){
		// Read from the id.dat asset on every call; nothing is cached.
		String channelid = FileUtils.getFromAssets(YeWenApplication.getInstance(), "id.dat");
		if(TextUtils.isEmpty(channelid)){
			channelid = "";
		}
		return  channelid;
	}
	
	public void buildDefaultBeanInfo(){
		map.put("id", "");
		map.put("voipid", "");
		map.put("channelid", "");
	}

	public Map getBeanInfo() {
		// An empty map means no identity was built, so all three keys are set to empty strings;
		// the live map itself is returned.
		if(map.isEmpty()){
			buildDefaultBeanInfo();
		}
		return map;
	}

	/**
	 * @Title: exceptionCatch
	 * @Description: 異常處理
	 * @param: @param error
	 * @param: @return
	 * @return: String
	 * @throws
	 */
	public static String exceptionCatch(Throwable error) {
		// Timeouts map to a fixed localized message; every other error becomes its toString text,
		// so error must be non-null.
		if (error instanceof SocketTimeoutException) {
			return "服务器超时";
		}
		return error.toString();
	}

	/**
	 * @Title: analyzeData
	 * @Description: 转换成Response 对象
	 * @param: @param resultString
	 * @param: @return
	 * @return: ResponseInfo
	 * @throws
	 */
	public static ResponseInfo analyzeData(String resultString) {
		ResponseInfo responseInfo = null;
		// A substring test, not a parse: a reply mentioning both words goes to Gson, which can
		// still throw on malformed JSON, and a null resultString throws here.
		if(resultString.contains("command") && resultString.contains("beanlist")){
			responseInfo = gson.fromJson(resultString,
					ResponseInfo.class);
		}else{
			responseInfo = new ResponseInfo();
			responseInfo.setMsg("服务器错误");
			responseInfo.setRescode(-1);
		}
		return responseInfo;
	}
	
	public static int getResCode(String resultString) {
		ResponseInfo responseInfo = analyzeData(resultString);
		// -1 doubles as the code for an unparseable reply, matching the rescode set in
		// analyzeData.
		return responseInfo != null ? responseInfo.getRescode() : -1;
	}


	public static int getResCode(byte[] object) {
		return getResCode(StringUtils.bytes2String(object));
	}

	/**
	 * @Title: getMsg
	 * @Description: 获取Message
	 * @param: @param resultString
	 * @param: @return
	 * @return: String
	 * @throws
	 */
	public static String getMsg(String resultString) {
		ResponseInfo responseInfo = analyzeData(resultString);
		return responseInfo != null ? responseInfo.getMsg() : null;
	}

	public static String getMsg(byte[] object) {
		return getMsg(StringUtils.bytes2String(object));
	}
	
	public static List<?> getBeanlist(ResponseInfo responseInfo){
		return  responseInfo != null  && responseInfo.getBeanlist() != null ? responseInfo.getBeanlist() : null;
	}
	
	public static List<?> getBeanlist(String resultString){
		ResponseInfo responseInfo = analyzeData(resultString);
		return  responseInfo != null  && responseInfo.getBeanlist() != null ? responseInfo.getBeanlist() : null;
	}

	/** The first bean of the list, or null when there is none (an error reply has none). */
	private static Object firstBean(List<?> beanlist) {
		return beanlist == null || beanlist.isEmpty() ? null : beanlist.get(0);
	}

	/**
	 * @Title: analyzeDataToString
	 * @Description: 分析返回单一字符串
	 * @param: @param resultString
	 * @param: @return
	 * @return: String
	 * @throws
	 */
	public static String analyzeDataToString(ResponseInfo resultString) {
		Object bean = firstBean(getBeanlist(resultString));
		return bean == null ? "" : bean.toString();
	}

	public static String analyzeDataToString(String resultString) {
		Object bean = firstBean(getBeanlist(resultString));
		String result = bean == null ? null : bean.toString();
		return  result == null ? "" : result;
	}

	public static String analyzeDataToString(byte[] object) {
		return analyzeDataToString(StringUtils.bytes2String(object));
	}

	/**
	 * @Title: analyzeDataToInt
	 * @Description: 转换成Int
	 * @param: @param resultString
	 * @param: @return
	 * @return: int
	 * @throws
	 */
	public static int analyzeDataToInt(ResponseInfo resultString) {
		// -1 is the fallback handed to StringUtils.toInt when the first bean's text cannot become
		// an int.
		return StringUtils.toInt(analyzeDataToString(resultString), -1);
	}

	public static int analyzeDataToInt(String resultString) {
		return StringUtils.toInt(analyzeDataToString(resultString), -1);
	}

	public static int analyzeDataToInt(byte[] object) {
		return analyzeDataToInt(StringUtils.bytes2String(object));
	}
	
	/**
	 * @Title: analyzeDataToEntity
	 * @Description: 将Json字符串转化成对象
	 * @param: @param resultString
	 * @param: @param clazz
	 * @param: @return
	 * @return: EntityInfo
	 * @throws
	 */
	public static EntityInfo analyzeDataToEntity(ResponseInfo resultString, Class<? extends EntityInfo> clazz) {
		// Round-trips through JSON: the first bean, already a generic Gson structure, is written
		// back out and parsed into clazz; with no bean, toJson yields null JSON and the result is
		// null.
		return gson.fromJson(gson.toJson(firstBean(getBeanlist(resultString))), clazz);
	}
	
	public static EntityInfo analyzeDataToEntity(String resultString, Class<? extends EntityInfo> clazz) {
		return gson.fromJson(gson.toJson(firstBean(getBeanlist(resultString))), clazz);
	}
	
	public static EntityInfo analyzeDataToEntity(byte[] object,Class<? extends EntityInfo> clazz){
		return analyzeDataToEntity(StringUtils.bytes2String(object), clazz);
	}
	
	public static List<? extends EntityInfo> analyzeDataToList(ResponseInfo resultString, Type type) {
		// type must describe a List, e.g. from a TypeToken; the whole beanlist is re-serialised,
		// so a missing list gives a null result.
		return gson.fromJson(gson.toJson(getBeanlist(resultString)), 
				type);
	}

	public static List<? extends EntityInfo> analyzeDataToList(String resultString, Type type) {
		return gson.fromJson(gson.toJson(getBeanlist(resultString)), 
				type);
	}
	
	public static List<? extends EntityInfo> analyzeDataToList(byte[] object,Type type){
		return analyzeDataToList(StringUtils.bytes2String(object), type);
	}
}
