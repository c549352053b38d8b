/*
 * Plain data holder for one book, with a getter and setter for each field and no logic of its own.
 */
package com.syremex.fis.edu.model;

/**
 * 课本信息
 */
public class BookFox {
    private String name;        //书名
    private int bookNo;         //课本编号
    private int bookVer;        //数据版本
    /**
     * Named desc here, while the book table's column is description, so the two do not match by
     * name.
     */
    private String desc;        //描述
    /**
     * Same name as the book table's bookseries column.
     */
    private String bookseries;  //系列

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBookNo() {
        return bookNo;
    }

    public void setBookNo(int bookNo) {
        this.bookNo = bookNo;
    }

    public int getBookVer() {
        return bookVer;
    }

    public void setBookVer(int bookVer) {
        this.bookVer = bookVer;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBookseries() {
        return bookseries;
    }

    public void setBookseries(String bookseries) {
        this.bookseries = bookseries;
    }
}
