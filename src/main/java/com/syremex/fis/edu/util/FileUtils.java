/*
 * Picks a base directory from a download type string, then creates, checks and writes files
 * beneath it. Paths are plain string concatenations of SDPATH with the given names, so callers
 * must supply the separators. writeInputStream2SD creates the directory, then the file, then
 * copies the stream in 5,120-byte chunks. On failure it deletes the partial file and returns null.
 */
package com.syremex.fis.edu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zuo.biao.library.util.Log;

import static android.content.ContentValues.TAG;

/**
 * 文件处理
 **/
public class FileUtils {
    /**
     * Fixed at construction; every path method prefixes it to its argument.
     */
    private String SDPATH;

    public String getSDPATH(){
        return SDPATH;

    }
    public FileUtils(String DownloadType) {
        // A null DownloadType throws here. Anything other than "image" or "mp3" selects
        // Constant.SDPATH.
        if(DownloadType.equals(Constant.image)){
            //图片文件夹
            SDPATH = Constant.DownloadIMAGE;
        }else if(DownloadType.equals(Constant.mp3)){
            //mp3文件夹
            SDPATH = Constant.DownloadMP3;
        }else {
            //其他文件夹
            SDPATH = Constant.SDPATH;
        }
    }
    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File creadSDFile(String fileName) throws IOException {
        Log.i(TAG, "sd 创建路径："+SDPATH + fileName);
        // With no separator, SDPATH ".../Pictures" plus "book/a.jpg" gives
        // ".../Picturesbook/a.jpg"; names must begin with "/" to land inside the folder.
        File file = new File(SDPATH + fileName);
        // createNewFile's result is ignored, so an existing file is returned as is and later
        // overwritten.
        file.createNewFile();
        return file;
    }
    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public File creadSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // The mkdirs result is ignored; if the directory cannot be made, the failure shows up when
        // the file is created.
        dir.mkdirs();

        return dir;
    }
    /**
     * 判断文件是否存在
     *
     * @param fileName
     */
    public boolean isFileExist(String fileName){
        File file = new File(SDPATH + fileName  );
        return file.exists();
    }
    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeInputStream2SD(String dirName, String fileName, InputStream inputStream) {
        File file = null;
        OutputStream outputStream = null;
        try {
            /* 先创建目录，再创建文件 */
            creadSDDir(dirName);
            // dirName and fileName are joined again under SDPATH, so they must match the dirName +
            // fileName that isFileExist was given.
            file = creadSDFile(dirName + fileName);
            android.util.Log.e("文件下载地址",file.getPath());
            outputStream = new FileOutputStream(file);
            // The loop writes only the count each read returns, so a short last chunk is not
            // padded.
            byte buffer[] = new byte[5120];
            int temp;
            while ((temp = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, temp);
            }
            outputStream.flush();
        } catch (Exception e) {
            Log.i(TAG, "创建文件错误："+e);
            // A partly written or empty file would count as downloaded later, so it is removed.
            if (file != null) {
                file.delete();
            }
            file = null;
        }finally{
            try{
                // If the file could not be opened, outputStream is still null; the close then
                // throws, and the catch below only logs it.
                outputStream.close();
            }catch(Exception e){
                Log.e(TAG, "关闭输出流错误："+e);
            }
        }
        // Null if the file could not be created or fully written.
        return file;
    }
}
