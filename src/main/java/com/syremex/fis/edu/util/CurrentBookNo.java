/*
 * Process-wide static holder for the current book number, its page count, current page, a data map
 * and an out-of-network flag. Every caller shares these values with no synchronization, and they
 * reset when the process restarts.
 */
package com.syremex.fis.edu.util;

import java.util.Map;

/**
 * 保存当前使用课本数据
 */

public class CurrentBookNo {

    /**
     * Starts at Constant.CURRENT_BOOK_NO (38) until setBookNo replaces it.
     */
    private static int bookNo = Constant.CURRENT_BOOK_NO;

    /**
     * pageCount and currentPage default to 0 until set, so readers should treat 0 as not yet
     * loaded.
     */
    private static int pageCount;

    private static int currentPage;

    /**
     * Stored by reference: getMap returns the same object that was passed in, or null before any
     * setMap call.
     */
    private static Map<String, Object> map;

    /**
     * An int flag that is 0 until setIsAccessOutNet is called.
     */
    private static int isAccessOutNet;

    /*--------------------getter and setter------------------------*/

    public static int getIsAccessOutNet() {
        return isAccessOutNet;
    }

    public static void setIsAccessOutNet(int isAccessOutNet) {
        CurrentBookNo.isAccessOutNet = isAccessOutNet;
    }

    public static Map<String, Object> getMap() {
        return map;
    }

    public static void setMap(Map<String, Object> map) {
        CurrentBookNo.map = map;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(int currentPage) {
        CurrentBookNo.currentPage = currentPage;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static void setPageCount(int pageCount) {
        CurrentBookNo.pageCount = pageCount;
    }

    public static int getBookNo() {
        return bookNo;
    }

    public static void setBookNo(int bookNo) {
        CurrentBookNo.bookNo = bookNo;
    }
}
