/*
 * Data holder for one unit's word list. It keeps both the raw word data and a list of parsed
 * words, and nothing here keeps the two in step.
 */
package com.syremex.fis.edu.model;

import java.util.List;

/**
 * 一个单元的单词表：word 为服务器给的原始单词数据，anchors 为解析后的单词
 */
public class Word {
    private int seq;       //单元序号
    /**
     * Per the field comment, 1 means free. This class itself never reads the value.
     */
    private int free;      //是否免费，1 免费
    private int unit;      //单元
    private String audio;  //单词录音
    private String name;   //单元名
    /**
     * Raw text exactly as received. Setting it does not fill anchors.
     */
    private String word;   //原始单词数据
    /**
     * Stays null until setAnchors is called.
     */
    private List<WordAnchorFox> anchors;  //单词

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public List<WordAnchorFox> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<WordAnchorFox> anchors) {
        this.anchors = anchors;
    }
}
