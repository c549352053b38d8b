/*
 * Data holder for one word: its unit and order, its texts, and its time span in the unit
 * recording. Each field has a getter and setter with no checks, so start is not required to come
 * before end.
 */
package com.syremex.fis.edu.model;

/**
 * 一个单词：英文、音标、中文，以及它在单元录音中的起止时间（毫秒）
 */
public class WordAnchorFox {
    private int unit;        //单元
    private int seq;         //序号
    private String eng;      //英文
    private String symbol;   //音标
    private String chinese;  //中文
    private int start;       //开始
    /**
     * The book_word_anchor table stores this as wordend, while start keeps its name.
     */
    private int end;         //结束

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getEng() {
        return eng;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
