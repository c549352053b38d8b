/*
 * Response model for the initial book list: a status code, a message and a list of nested book
 * entries, each with an id, book number, name and image. Every setter returns the same object, so
 * values can be chained while filling one instance. The getters replace null fields with an empty
 * string or an empty list, so callers never receive null.
 */
package com.syremex.fis.edu.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化书籍返回类
 */
public class BookListBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public BookListBean setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public BookListBean setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * When data is null, each call returns a new empty list that is not stored, so adding to that
     * list does not change this object; use setData to attach entries.
     */
    public List<DataBean> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public BookListBean setData(List<DataBean> data) {
        this.data = data;
        return this;
    }

    public static class DataBean {
        private String id;
        private String bookNo;
        private String name;
        private String image;

        public String getId() {
            return id == null ? "" : id;
        }

        public DataBean setId(String id) {
            this.id = id;
            return this;
        }

        public String getBookNo() {
            return bookNo == null ? "" : bookNo;
        }

        public DataBean setBookNo(String bookNo) {
            this.bookNo = bookNo;
            return this;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public DataBean setName(String name) {
            this.name = name;
            return this;
        }

        public String getImage() {
            return image == null ? "" : image;
        }

        public DataBean setImage(String image) {
            this.image = image;
            return this;
        }
    }
}
