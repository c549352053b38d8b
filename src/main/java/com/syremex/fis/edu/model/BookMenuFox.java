/*
 * Plain data holder for one table-of-contents entry, with no logic. The book_menu table stores the
 * same name and page columns.
 */
package com.syremex.fis.edu.model;

/**
 * 课本目录项：标题和起始页码
 */
public class BookMenuFox {
    private String name;  //目录标题
    private int page;     //起始页码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
