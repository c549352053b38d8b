/*
 * Produces a device identifier and caches it in a file. getDeviceId first reads the cache and
 * returns any non-empty content. Otherwise it joins the IMEI (only with READ_PHONE_STATE granted)
 * and the eth1 or wlan0 MAC without colons. If both are empty it uses a random UUID instead. The
 * result is hashed to lowercase MD5 hex and written back. Reading and writing both go through
 * getDevicesDir, which uses external storage when mounted and internal files otherwise, so a
 * change in mount state switches which file is used.
 */
package com.syremex.fis.edu.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class GetFoxDeviceId {


    /**
     * 手机设备ID
     **/
    private static final String DEVICES_FILE_NAME = ".DEVICES";
    /**
     * Relative path created under either external storage or the app's files directory.
     */
    private static final String CACHE_DEVICES_DIR = "edou/cache/devices";


    /**
     * 获取设备ID
     * 由IMEI和MAC地址拼接后取MD5,都没有就用uuid
     **/
    public static String getDeviceId(Context context) {
        //优先从本地文件读取id
        String storedId = readDeviceID(context);

        StringBuffer deviceId = new StringBuffer();

        // An empty file counts as missing; any other content is returned untrimmed, exactly as
        // stored.
        if (storedId != null && !"".equals(storedId)) {
            return storedId;
        }
        //根据硬件信息来获取
        try {
            // Returns "" without the permission; any exception from the telephony call is logged
            // and leaves the buffer unchanged.
            String imei = getIMIEStatus(context);
            // StringBuffer.append writes a null IMEI as the four characters "null".
            deviceId.append(imei);
        } catch (Exception e) {
            Log.d("Cache", "getDeviceId: 获取失败" + e);
        }

        try {
            // A null hardware address makes getLocalMac throw, which is caught here, so the ID
            // then comes from the IMEI alone.
            deviceId.append(getLocalMac(context).replace(":", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The UUID is used only when neither source added a character; with dashes removed it is
        // 32 hex characters.
        if (deviceId.length() <= 0) {
            // 长度为32的随机字符串
            deviceId.append (UUID.randomUUID().toString().replace("-",""));
        }
        //生成MD5摘要

        String md5 = getMD5(deviceId.toString(), false);

        if (deviceId.length() > 0) {
            // The MD5 hash is stored, not the raw IMEI and MAC, so later calls return this same
            // 32-character value. If hashing failed, "" is saved, and the next read treats it as
            // missing.
            saveDeviceID(md5, context);
        }

        return md5;

    }


    /**
     * read DEVICES_FILE_NAME from storage
     *
     * @return device code
     */
    public static String readDeviceID(Context context) {
        // Reads the whole file as UTF-8, one char at a time. A missing file raises
        // FileNotFoundException, an IOException, so the method returns null.
        File file = getDevicesDir(context);
        // If can't read, return null
        StringBuffer sb = new StringBuffer();
        FileInputStream fis;
        InputStreamReader isr;
        BufferedReader br;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            int ch;
            while ((ch = br.read()) > -1) {
                sb.append((char) ch);
            }
            br.close();

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // default return
        return null;
    }

    /**
     * 获取IMEI
     **/
    private static String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, the IMEI part stays empty rather than failing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return tm.getDeviceId();
        }
        return "";
    }

    /**
     * write DEVICES_FILE_NAME to storage
     *
     * @param deviceId
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void saveDeviceID(String deviceId, Context context) {
        // Overwrites any earlier ID; write errors are only printed, so the caller cannot tell
        // whether saving worked.
        File file = getDevicesDir(context);
        FileOutputStream fos;
        OutputStreamWriter ow;
        try {
            fos = new FileOutputStream(file);
            ow = new OutputStreamWriter(fos, "UTF-8");
            ow.write(deviceId);
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取手机mac地址
     * 错误返回空字符串 ,如果找不到eth1和wlan0接口,也返回空字符串
     * 否则返回以冒号分隔的十六进制字符串
     *
     * @return mac
     */
    private static String getLocalMac(Context context) {

        StringBuffer result = new StringBuffer();
        // 依次查找名称为eth1、wlan0的接口
        try {
            // eth1 is tried first and wlan0 only if eth1 does not exist.
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return "";
            } else {
                // getHardwareAddress can return null; the resulting exception is not a
                // SocketException and reaches getDeviceId's catch.
                byte[] macEthBytes = nif.getHardwareAddress();
                int len = macEthBytes.length;
                for (int i = 0; i < len; i++) {
                    // 以十六进制形式格式化字符串
                    result.append(String.format("%02X:", macEthBytes[i]));
                }
                if (result.length() > 0) {
                    // Removes the trailing colon: bytes 0x0A, 0x1B become "0A:1B:" and then
                    // "0A:1B".
                    result.deleteCharAt(result.length() - 1);
                }
                return result.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param data 字节数组
     * @param upperCase 是否输出大写
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] data, boolean upperCase) {
        StringBuffer hexString = new StringBuffer();
        int temValue = 0;
        for (int i = 0; i < data.length; i++) {
            temValue = data[i];
            // Java bytes are signed: -1 becomes 255, which prints as "ff".
            if (temValue < 0) {
                temValue += 256;
            }
            // Pads single-digit values: 10 gives "0a", so every byte adds exactly two characters;
            // {0x0A, -1} gives "0aff".
            if (temValue < 16) {

                hexString.append("0");
            }
            hexString.append(Integer.toHexString(temValue));
        }
        if (upperCase) {

            return hexString.toString().toUpperCase();
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * 获取保存文件
     *
     * @return devicesDir
     */
    private static File getDevicesDir(Context context) {
        File filesDir;

        // Determine whether external storage is mounted,if not,store in the local storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            filesDir = new File(cacheDir, DEVICES_FILE_NAME);
        } else {
            File cacheDir = new File(context.getFilesDir(), CACHE_DEVICES_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            filesDir = new File(cacheDir, DEVICES_FILE_NAME);
        }
        return filesDir;
    }


    public static String getMD5(String str, boolean upperCase) {

        String enStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; the 16-byte digest becomes 32 hex
            // characters.
            byte[] md5StrBuff = messageDigest.digest(str.getBytes());
            enStr = bytesToHex(md5StrBuff, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, an empty string is returned, which getDeviceId still stores.
            enStr = "";
        }
        return enStr;

    }
}
