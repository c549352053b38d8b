/*
 * Shared constants for the app: API result codes, app identifiers, payment type names, download
 * URLs, storage paths, cache and broadcast keys, and request codes. DownloadIMAGE and DownloadMP3
 * are computed during static initialization from XiaoxueFoxApplication.getInstance(). The first
 * access to any member of Constant therefore needs that application instance to exist already.
 */
package com.syremex.fis.edu.util;

import android.os.Environment;

import com.syremex.fis.edu.application.XiaoxueFoxApplication;

public class Constant {


    /*****************************API Config     Start**********************************/


    //操作成功
    public static final int API_RESULT_CODE_OK=1;
    //操作失败
    public static final int API_RESULT_CODE_FAIL=0;
    //未登陆
    public static final int API_RESULT_CODE_NEED_LOGIN=11;
    //参数错误
    public static final int API_RESULT_CODE_ERROR=21;

    //应用唯一标识
    public static final String APP_ID="YOUR_APP_ID";
    //应用编号
    public static final String APP_NO="x5a";
    /**
     * Built from APP_NO, so the link ends in downloadn/x5a/app_share_release.apk; changing APP_NO
     * moves it.
     */
    public static final String APP_DOWNLOAD_WEBSITE="http://www.app-download.example/downloadn/"+Constant.APP_NO+"/app_share_release.apk";

    /**
     * Text placed before the download address when the app is shared.
     */
    public static final String APP_SHARE_WORD="小学英语五年级上册，伴您学习，伴您成长。请将以下地址复制到浏览器中访问，并选择普通下载。";


    //当前课本编号
    public static final int CURRENT_BOOK_NO=38;

    //支付方式
    public static final String PAY_TYPE_WECHAT_PAY  = "wechatpay";
    /**
     * Payment type strings; they must match the names the server expects for each payment channel.
     */
    public static final String PAY_TYPE_ALIPAY  = "alipay";



    /*****************************API Config      End**********************************/

    //下载链接
    public static final String DownloadDomainUrl="http://cdn.app-download.example/";
    /**
     * Root of external storage plus a fixed folder; FileUtils falls back to it for any download
     * type other than image or mp3.
     */
    public static final String SDPATH= Environment.getExternalStorageDirectory().getAbsolutePath()+"/com.zhidi.fox.engtt";
    //图片和mp3的SD地址
    public static final  String DownloadIMAGE= XiaoxueFoxApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    /**
     * DownloadMP3 is the app-specific external music directory. Like DownloadIMAGE, getPath() is
     * called directly on the result of getExternalFilesDir.
     */
    public static final String DownloadMP3=XiaoxueFoxApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
    /**
     * image and mp3 are the DownloadType keys that FileUtils compares to choose a folder.
     */
    public static final String image ="image";
    public static final String mp3 ="mp3";



    /*****************************本地缓存     Start**********************************/

    //设备信息
    public static final String DEVICE_INFO_CACHE                    = "DEVICE_INFO_CACHE";
    //设备id
    public static final String DEVICE_ID                            = "DEVICE_ID";
    /**
     * Broadcast action names; senders and receivers must use these same strings to match.
     */
    public static final String BROADCAST_ACTION_SHOW_CHINESE       = "BROADCAST_ACTION_SHOW_CHINESE";
    public static final String BROADCAST_ACTION_PLAY_STOP          = "BROADCAST_ACTION_PLAY_STOP";
    /** 支付回调广播*/
    public static final String BROADCAST_ACTION_PAY_RESULT          = "BROADCAST_ACTION_PAY_RESULT";

    /**
     * A key name in the local cache section, not a version number itself.
     */
    public static final String BOOK_CURRENT_VERSION                  = "BOOK_CURRENT_VERSION";
    /*****************************本地缓存        End**********************************/


    /*************************请求码     Start*****************************/
    public static final int REQUEST_CODE_LOGIN=1;
    /**
     * Request codes run from 1 to 14 in sequence. They are a separate set from the API result
     * codes, even where values coincide, such as 1 for both LOGIN and OK.
     */
    public static final int REQUEST_CODE_REGISTER=2;
    public static final int REQUEST_CODE_FORGET_PWD=3;
    public static final int REQUEST_CODE_RESET_PWD=4;
    public static final int REQUEST_CODE_SEND_AUTH_CODE=5;
    public static final int REQUEST_CODE_REFRESH_LOGIN=6;
    public static final int REQUEST_CODE_SEND_SUGGEST=7;
    public static final int REQUEST_CODE_LOGOUT=8;
    public static final int REQUEST_CODE_CHECK_UPDATE=9;
    public static final int REQUEST_CODE_SUBMIT_PAY=10;
    //获取我购买的相关课本编号
    public static final int REQUEST_CODE_GET_MY_BOOKS=11;
    //获取课本编号
    public static final int REQUEST_CODE_GET_BOOK=12;
    //获取课本信息
    public static final int REQUEST_CODE_GET_BOOK_DATA=13;
    //获取支付类型
    public static final int REQUEST_CODE_GET_PAY_TYPE=14;
    /*************************请求码      End*****************************/




}
