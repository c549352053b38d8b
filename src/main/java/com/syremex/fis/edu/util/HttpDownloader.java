/*
 * Fetches URLs over HttpURLConnection, either as text or as a file saved through FileUtils.
 * downloadFile needs mounted external storage and skips the fetch when the target path already
 * exists. Otherwise it streams the response into the type's folder. It returns 0 when downloaded
 * and 1 when already present, and reports every failure by throwing RuntimeException after closing
 * the input.
 */
package com.syremex.fis.edu.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import zuo.biao.library.util.Log;

import static android.content.ContentValues.TAG;

/**
 * HTTP下载工具类
 **/
public class HttpDownloader {
    /**
     * Overwritten by each download or getInputStreamFromUrl call; it holds the last URL requested.
     */
    private URL url = null;

    /**
     * 使用HttpURLConnection 根据指定的URL将网络文件转化为字符串
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        BufferedReader buff = null;

        try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Lines are joined without line breaks and read in the default charset. On error, null
            // is returned.
            buff = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = buff.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // buff is still null if the connection failed; the resulting exception is caught
                // and printed.
                buff.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 该函数返回整形 0：代表下载文件成功 1：代表文件已经存在，下载出错时抛出RuntimeException
     */
    public int downloadFile(String httpUrl, String dirName, String fileName, String DownloadType) {
        InputStream input = null;
        FileUtils fileUtils;
        int resultCode = 0;
        // Checked before any file work, so with no storage the method throws at once instead of
        // returning a code.
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            Log.i(TAG, "手机SD卡不存在");
            throw (new RuntimeException("手机SD卡不存在"));
        }
        try {
            fileUtils = new FileUtils(DownloadType);
            // Uses the same dirName + fileName joined under SDPATH that writeInputStream2SD
            // writes, so a hit means a file exists at that exact path.
            if (fileUtils.isFileExist(dirName + fileName)) {
                Log.i(TAG, fileName + "该文件已存在");
                // resultCode is still 0 here, so the finally block closes nothing and does not
                // throw.
                return 1;
            } else {
                input = getInputStreamFromUrl(httpUrl);
                File file = fileUtils.writeInputStream2SD(dirName, fileName, input);
                // writeInputStream2SD reports failure as null, which becomes -1 here.
                if (file == null) {
                    resultCode = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "下载失败：" + e);
            resultCode = -1;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                // This throw is raised inside the try, so the catch below replaces it with a new
                // RuntimeException; callers see "下载失败" and the cause is only logged.
                if (resultCode == -1) {
                    throw (new RuntimeException("下载失败"));
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭失败：" + e);
                throw (new RuntimeException("下载失败"));
            }
        }

        // Reached only when resultCode stayed 0 and the input closed without error.
        return 0;
    }

    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
        Log.i(TAG, "课本请求路径请求路径：" + urlStr);
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // getInputStream throws an IOException for HTTP error statuses, so the caller's catch also
        // covers responses such as 404; the caller must close the returned stream.
        urlConn.setRequestMethod("GET");
        InputStream input = urlConn.getInputStream();
        return input;
    }
}
