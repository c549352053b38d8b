/*
 * Model for one page of a book: its page and unit numbers, a page image, an audio value, a payment
 * flag, and anchor data kept in two forms, a raw string and a BookAnchor array.
 */
package com.syremex.fis.edu.model;

import zuo.biao.library.base.BaseModel;

public class BookPageFox extends BaseModel {

    private int page;        //页码
    private int unit;        //单元
    private String image;    //页码图片
    /**
     * The raw string and the array are set separately; nothing here builds one from the other, so
     * callers must keep them consistent.
     */
    private String anchors;  //原始帧数据
    private BookAnchor[] bookAnchors;  //帧数据
    /**
     * Stored as an int, not a boolean; this class gives no meaning to its values.
     */
    private int free;  //是否为付费内容
    private String audio;    //录音

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnchors() {
        return anchors;
    }

    public void setAnchors(String anchors) {
        this.anchors = anchors;
    }

    public BookAnchor[] getBookAnchors() {
        return bookAnchors;
    }

    public void setBookAnchors(BookAnchor[] bookAnchors) {
        this.bookAnchors = bookAnchors;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    protected boolean isCorrect() {
        return false;
    }
}
