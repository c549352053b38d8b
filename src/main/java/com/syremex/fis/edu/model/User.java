/*
 * User account model: numeric id, phone, login token, an auto-login flag and the set of book
 * numbers the user owns. The book set is created on first use, so the getter and addBookNo work on
 * a new user. A user counts as correct only when its id, held by BaseModel, is positive.
 */
package com.syremex.fis.edu.model;

import java.util.HashSet;

import zuo.biao.library.base.BaseModel;

/**用户账号信息
 */
public class User extends BaseModel {
    private static final long serialVersionUID = 1L;

    public User() {
    }

    /**
     * Chained constructors: User(id, phone) calls User(id), which calls the empty one, then each
     * sets its own field.
     */
    public User(long id) {
        this();
        this.id = id;
    }

    public User(long id, String phone) {
        this(id);
        this.phone = phone;
    }

    private boolean autoLogin;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    //书籍信息
    private HashSet<Integer> bookNos;    //用户拥有的书籍编号

    /**
     * Creates and stores an empty set on first access, so this never returns null and callers can
     * call contains() directly.
     */
    public HashSet<Integer> getBookNos() {
        if (bookNos == null) {
            bookNos = new HashSet<>();
        }
        return bookNos;
    }

    public void setBookNos(HashSet<Integer> bookNos) {
        this.bookNos = bookNos;
    }
    /**
     * Adding a number that is already present leaves the set unchanged.
     */
    public void addBookNo(int bookNo){
        if (bookNos==null){
            bookNos = new HashSet<>();
        }
        bookNos.add(bookNo);
    }

    @Override
    protected boolean isCorrect() {
        // An id of 0 or below, including the default for the empty constructor, marks the user as
        // not correct.
        return id > 0;
    }
}
