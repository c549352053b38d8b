/*
 * Immutable time span within a recording, set once in the constructor and only read after that.
 * Nothing checks that start comes before end.
 */
package com.syremex.fis.edu.widget;

/**
 * 录音中的一段：开始和结束时间，单位毫秒
 */
public class AudioFoxParagraph {
    private int start;
    private int end;

    public AudioFoxParagraph(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
