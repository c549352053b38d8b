/*
 * Serializable result of a word test: counts of correct and wrong answers plus a list of ErrorWord
 * records for the words the user got wrong. Each ErrorWord holds the word's unit, sequence id,
 * Chinese meaning, phonetic symbol, English text, a start and end value, and the text the user
 * entered. The whole object, nested records included, can be passed between screens as one
 * Serializable extra. ErrorWord setters return the record, so a record can be built in one chained
 * expression.
 */
package com.syremex.fis.edu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordTestFox implements Serializable {
    //错误单词集合
    private List<ErrorWord> errorWord;
    //正确的个数
    private int correctNum;
    //错误的个数
    private int errorNum;

    /**
     * When the list is null this returns a new empty list that is not stored, so adding to it has
     * no effect on this object.
     */
    public List<ErrorWord> getErrorWord() {
        return errorWord == null ? new ArrayList<>() : errorWord;
    }

    public void setErrorWord(List<ErrorWord> errorWord) {
        this.errorWord = errorWord;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    /**
     * The two counts are set on their own and are not derived from the error list, so the caller
     * keeps them in step.
     */
    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    /**
     * ErrorWord is a static nested class so it can be serialized without a reference to an outer
     * WordTestFox.
     */
    public static class ErrorWord implements Serializable{
        private int unit;//单元
        /**
         * The sequence id of the frame this word belongs to.
         */
        private int seq;//帧ID
        private String chinese;//中文
        private String symbol;//音标
        /**
         * start and end are plain ints; nothing here checks their order or range.
         */
        private int start;//开始
        private int end;//结束
        private String eng;  //英文
        /**
         * Holds what the user actually typed; its getter returns an empty string when unset.
         */
        private String inpuErrorWord;

        public String getInpuErrorWord() {
            return inpuErrorWord == null ? "" : inpuErrorWord;
        }

        public ErrorWord setInpuErrorWord(String inpuErrorWord) {
            this.inpuErrorWord = inpuErrorWord;
            return this;
        }

        public int getUnit() {
            return unit;
        }

        public ErrorWord setUnit(int unit) {
            this.unit = unit;
            return this;
        }

        public int getSeq() {
            return seq;
        }

        public ErrorWord setSeq(int seq) {
            this.seq = seq;
            return this;
        }

        public String getChinese() {
            return chinese == null ? "" : chinese;
        }

        public ErrorWord setChinese(String chinese) {
            this.chinese = chinese;
            return this;
        }

        public String getSymbol() {
            return symbol == null ? "" : symbol;
        }

        public ErrorWord setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public int getStart() {
            return start;
        }

        public ErrorWord setStart(int start) {
            this.start = start;
            return this;
        }

        public int getEnd() {
            return end;
        }

        public ErrorWord setEnd(int end) {
            this.end = end;
            return this;
        }

        public String getEng() {
            return eng == null ? "" : eng;
        }

        public ErrorWord setEng(String eng) {
            this.eng = eng;
            return this;
        }
    }
}
