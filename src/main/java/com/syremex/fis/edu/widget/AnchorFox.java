/*
 * Holds one tappable page region: its left, right, top and bottom bounds, sequence number and two
 * text fields. Two instances are equal when id and sequence match, and hashCode combines those
 * same two fields.
 */
package com.syremex.fis.edu.widget;

public class AnchorFox {
    public int left, right, top, bottom, sequence, id;
    public String subtitle;
    public String chinese;

    public AnchorFox(int idx, int l, int r, int t, int b, int seq, String title, String desc) {
        id = idx;
        left = l;
        right = r;
        top = t;
        bottom = b;
        sequence = seq;
        subtitle = title;
        chinese = desc;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AnchorFox){
            AnchorFox o = (AnchorFox) obj;
            return id == o.id && sequence == o.sequence;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * id + sequence;
    }
}
