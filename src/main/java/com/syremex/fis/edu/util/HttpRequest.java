/*
 * Static helpers build a parameter map for each server call and pass it, with a URL built from the
 * current server address, to the shared HttpManager instance, which delivers the result to the
 * given listener tagged with requestCode. Many calls read the current user from the application
 * object and append its id and token to the query string, so a non-null current user must exist
 * before they are called. Other calls carry their arguments only in the query string and send an
 * empty map. Passwords are hashed with MD5Util before being placed in a map, and the key-name
 * constants are shared between methods.
 */
package com.syremex.fis.edu.util;

import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.SettingUtil;
import zuo.biao.library.util.StringUtil;

/**联网请求类
 */
public class HttpRequest {
    /**
     * Read once when the class loads, so a later change to the server address setting does not
     * affect URLs built here.
     */
    public static final String URL_BASE = SettingUtil.getCurrentServerAddress();
    public static final String ID = "id";

    /**
     * Fetches a translation of name as JSON from the public translation endpoint with fixed key
     * and format parameters; it does not use URL_BASE.
     */
    public static void translate(String name, int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", name);
        params.put("keyfrom", "ZBLibrary");
        params.put("key", "YOUR_YOUDAO_API_KEY");
        params.put("type", "data");
        params.put("doctype", "json");
        params.put("version", "1.1");

        HttpManager.getInstance().get(params, "http://fanyi.youdao.com/openapi.do", requestCode, listener);
    }

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTH_CODE = "authCode";
    public static final String INVITE_CODE = "inviteCode";
    public static final String OBJECT = "obj";
    /**
     * The phone number is sent as the username, the invite code is always "0", and object is
     * passed through unchanged under "obj".
     */
    public static void register(Object object,String phone, String password, String verifyCode, int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(USERNAME, phone);
        params.put(PASSWORD, MD5Util.MD5(password));
        params.put(AUTH_CODE, verifyCode);
        params.put(INVITE_CODE, "0");
        params.put(OBJECT, object);

        HttpManager.getInstance().post(params, URL_BASE + "/api/reg", true, requestCode, listener);
    }


    /**
     * Sends an empty map because the user id and token travel in the query string, as mid and
     * token.
     */
    public static void logout( int requestCode, OnHttpResponseListener listener) {
        Map<String,  Object> params = new HashMap<>();
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().get(params, URL_BASE + "/api/logout?mid=" + mUser.getId() + "&token=" + mUser.getToken(), requestCode, listener);
    }

    public static final String DEVICE_ID = "deviceId";
    /**
     * Only the MD5 hash of the password is put in the map, next to the device id and phone.
     */
    public static void login( String deviceId,String phone, String password, int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(DEVICE_ID, deviceId);
        params.put(USERNAME, phone);
        params.put(PASSWORD, MD5Util.MD5(password));

        HttpManager.getInstance().post(params, URL_BASE + "/api/login", true, requestCode, listener);
    }

    public static final String MOBILE = "mobile";

    /**
     * Both the old and the new password are hashed, so the server compares hashes; mode is sent as
     * given.
     */
    public  static void  resetPwd(int mode,String newPwd,String oldPwd, int requestCode, OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        params.put("mode", mode);
        params.put("newPwd"  , MD5Util.MD5(newPwd));
        params.put("oldPwd" ,MD5Util.MD5( oldPwd));
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(params, URL_BASE + "/api/changepwd" + "?mid=" + mUser.getId() + "&token=" + mUser.getToken(), true, requestCode, listener);
    }
    /**
     * Carries no password, only the mobile number, the SMS code and the pass-through object.
     */
    public  static void  forgetPwd(Object object,String mobile,String authCode, int requestCode, OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        params.put(MOBILE, mobile);
        params.put(AUTH_CODE  , authCode);
        params.put(OBJECT, object);
        HttpManager.getInstance().post(params, URL_BASE + "/api/forgetpwd" , true, requestCode, listener);
    }

    /**
     * Needs no logged-in user: the phone and mode are concatenated straight into the query string.
     */
    public static void sendAuthCode(int mode,String phone, int requestCode, OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BASE + "/api/sendsmscode?mobile=" + phone + "&mode=" + mode, requestCode, listener);
    }

    public static void sendSuggest(String suggest,int requestCode, OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        params.put("suggest", suggest);
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(params, URL_BASE + "/api/suggest" + "?mid=" + mUser.getId() + "&token=" + mUser.getToken(), true, requestCode, listener);
    }

    /**
     * Posts an empty body; the server identifies the session only by the mid and token in the URL.
     */
    public static void refreshLogin(int requestCode,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(params, URL_BASE + "/api/refreshlogin" + "?mid=" + mUser.getId() + "&token=" + mUser.getToken(), true, requestCode, listener);
    }

    /**
     * Reports the local version number with fixed os and app values so the server can decide
     * whether a newer build exists.
     */
    public static void checkUpdate(int requestCode,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        int ver=XiaoxueFoxApplication.getInstance().getLocalVersion();
        HttpManager.getInstance().get(params, URL_BASE + "/api/checkupdate" + "?os=android&app=x5a&ver=" + ver,   requestCode, listener);
    }
    public static void getMyBooks(int requestCode,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().get(params, URL_BASE + "/api/getmybooks" + "?mid=" + mUser.getId() + "&token=" + mUser.getToken(),   requestCode, listener);
    }
    /**
     * Unlike most helpers, requestCode comes before the book number, so getBook(5, 12, l) requests
     * book 12 with request code 5.
     */
    public static void getBook(int requestCode,int bno,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();

        HttpManager.getInstance().get(params, URL_BASE + "/api/getbook" + "?bno="+ bno,   requestCode, listener);
    }
    public static void getPayType(int requestCode,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();

        HttpManager.getInstance().get(params, URL_BASE + "/api/getpaytype",   requestCode, listener);
    }
    /**
     * A call with bno 12 and ver 3 requests /api/getbookdata?bno=12&bver=3.
     */
    public static void getBookData(int requestCode,int bno,int ver,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();

        HttpManager.getInstance().get(params, URL_BASE + "/api/getbookdata" + "?bno="+ bno+"&bver="+ver,   requestCode, listener);
    }

    /**
     * 根据用户id获取用户
     * @param userId
     * @param requestCode
     * @param listener
     */
    public static final String CURRENT_USER_ID = "currentUserId";
    public static final String USER_ID = "userId";

    /**
     * Calls /user rather than /api, and sends both the viewer's id and the requested user's id as
     * parameters.
     */
    public static void getUser(long userId, int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());
        params.put(USER_ID, userId);
        HttpManager.getInstance().get(params, URL_BASE + "/user", requestCode, listener);
    }


    public static final String PAGE_NUM = "pageNum";
    public static final String RANGE = "range";
    public static final int USER_LIST_RANGE_ALL = 0;//获取全部用户
    public static final int USER_LIST_RANGE_RECOMMEND = 1;//获取推荐用户

    /**
     * range and pageNum are sent as given; range is not checked against the two constants below.
     */
    public static void getUserList(int range, int pageNum, int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());
        params.put(RANGE, range);
        params.put(PAGE_NUM, pageNum);
        HttpManager.getInstance().get(params, URL_BASE + "/user/list", requestCode, listener);
    }

    /**
     * Identifies the user by id only, with no token.
     */
    public static void getUnlockBooks( int requestCode, OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());
        HttpManager.getInstance().get(params, URL_BASE + "/user/books", requestCode, listener);
    }

    /**
     * 参数名和参数值都不为空时，将参数加入参数列表
     * @return 参数列表，传入 null 时为新建的列表
     */
    @Deprecated
    public static List<Parameter> addExistParameter(List<Parameter> urlParamList, String paramName, Object paramValue) {
        // A null list is replaced by a new one, so callers can chain calls starting from null and
        // keep the returned list.
        if (urlParamList == null) {
            urlParamList = new ArrayList<Parameter>();
        }
        // A pair with an empty name or value is skipped silently; the list is still returned
        // unchanged.
        if (StringUtil.isNotEmpty(paramName, true) && StringUtil.isNotEmpty(paramValue, true)) {
            urlParamList.add(new Parameter(paramName, paramValue));
        }
        return urlParamList;
    }



    /**
     * The book number is read from CurrentBookNo, so it must be set to the book being paid for
     * before this call.
     */
    public static void submitPay(int payMode, String payType,String amount, int requestCode, OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("payMode"  , payMode);
        params.put("payType", payType);
        params.put("amount", amount);
        params.put("bookNo", CurrentBookNo.getBookNo());
        User mUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(params, URL_BASE + "/api/submitpay" + "?mid=" + mUser.getId() + "&token=" + mUser.getToken(), true, requestCode, listener);

    }
    /**
     * Sends the current user id as mid in the query string but no token.
     */
    public static void getBookSerices(int requestCode,int bnos,int ver,OnHttpResponseListener listener){
        Map<String, Object> params = new HashMap<>();
        HttpManager.getInstance().get(params, URL_BASE + "/api/getBookSerices" + "?bnos="+ bnos+"&bver="+ver+"&mid="+XiaoxueFoxApplication.getInstance().getCurrentUserId(),   requestCode, listener);
    }


}
