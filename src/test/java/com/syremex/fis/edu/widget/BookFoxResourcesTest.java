/*
 * Stores one small book, number 501, through BookFoxResources.storeBookInfo and reads it back. The
 * reads cover book fields, version, menus, pages and their free flags, the anchors of a page with
 * their boxes and audio spans, and word units with their words. Reads go by the current book
 * number from CurrentBookNo, so setUp sets 501 before storing, and switching to another number
 * finds nothing.
 */
package com.syremex.fis.edu.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syremex.fis.edu.model.BookFox;
import com.syremex.fis.edu.model.Word;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.syremex.fis.edu.util.CurrentBookNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeMap;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BookFoxResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.boot();
        CurrentBookNo.setBookNo(501);
        // Page 1: two good anchors (the second without Chinese), then one with too few fields, one with a
        // short box and one with a short span, all three skipped. Page 2 has no anchors and is not free.
        String anchors = "2'10,20,110,60'0,1500'Hello.'你好。''1'5,6,7,8'1600,2000'Bye.''3'1,2,3,4'9,9''4'1,2,3'0,5'x''5'1,2,3,4'7'y";
        // Anchor entries are split by '' and their fields by ', so
        // "2'10,20,110,60'0,1500'Hello.'你好。" is key 2, box left,top,right,bottom, span 0 to 1500,
        // subtitle, then Chinese. Word entries follow the same scheme as seq, span, English,
        // symbol and Chinese, so "1'0,900'cat'kæt'猫" is seq 1 spanning 0 to 900.
        BookFoxResources.storeBookInfo(context, "{\"bookNo\":501,\"name\":\"测试课本\",\"bookVer\":3,\"desc\":\"d\","
                + "\"bookseries\":\"s\",\"isAccessNet\":0,\"menus\":[{\"name\":\"Unit 1\",\"page\":1},{\"name\":\"Unit 2\",\"page\":2}],"
                + "\"pages\":[{\"page\":1,\"unit\":1,\"image\":\"1.jpg\",\"audio\":\"1.mp3\",\"free\":1,\"anchors\":\"" + anchors + "\"},"
                + "{\"page\":2,\"unit\":2,\"image\":\"2.jpg\",\"audio\":\"2.mp3\",\"free\":0,\"anchors\":\"\"}],"
                + "\"words\":[{\"seq\":1,\"free\":1,\"audio\":\"w1.mp3\",\"name\":\"Unit 1\",\"word\":\"1'0,900'cat'kæt'猫''2'1000,1800'dog'dɒɡ'狗\"},"
                + "{\"seq\":2,\"free\":0,\"audio\":\"w2.mp3\",\"name\":\"Unit 2\",\"word\":\"1'0,700'red'red'红色''2'800,1500'blue'bluː\"}]}");
    }

    @Test
    public void storeBookInfoWritesBookMenusPagesAndVersion() {
        BookFox book = BookFoxResources.getBook(context);
        assertEquals("测试课本", book.getName());
        assertEquals(3, BookFoxResources.getBookVersion());
        assertEquals(2, BookFoxResources.getPageCount(context));
        assertArrayEquals(new String[]{"Unit 1", "Unit 2"}, BookFoxResources.getMenuList(context));
        assertEquals(Integer.valueOf(2), BookFoxResources.getBookMenus(context).get("Unit 2"));
        assertEquals("2.jpg", BookFoxResources.getCurrentPage(context, 2).getImage());
        assertTrue(BookFoxResources.isPageFree(context, 1));
        assertFalse(BookFoxResources.isPageFree(context, 2));
        // Page 3 is not in the book and counts as not free.
        assertFalse(BookFoxResources.isPageFree(context, 3));
        CurrentBookNo.setBookNo(502);
        // Book 502 has nothing stored, so the version reads 0 and the menu list is empty rather
        // than null.
        assertEquals(0, BookFoxResources.getBookVersion());
        assertEquals(0, BookFoxResources.getMenuList(context).length);
    }

    @Test
    public void anchorLookupSkipsBadEntriesAndKeepsBoxesAndSpans() {
        TreeMap<Integer, AnchorFox> anchors = BookFoxResources.getAnchors(context, 1, 501);
        // Out of five entries only keys 1 and 2 survive, and the TreeMap gives them in ascending
        // order.
        assertEquals("[1, 2]", anchors.keySet().toString());
        AnchorFox hello = anchors.get(2);
        assertEquals("10,20,110,60", hello.left + "," + hello.top + "," + hello.right + "," + hello.bottom);
        assertEquals("Hello.|你好。", hello.subtitle + "|" + hello.chinese);
        // The Bye. entry has no Chinese field, which reads as an empty string.
        assertEquals("", anchors.get(1).chinese);
        // Audio spans come from the same anchors: key 1 starts at 1600 and key 2 ends at 1500.
        assertEquals(1600, BookFoxResources.getAudioParagraphs(context, 1).get(1).getStart());
        assertEquals(1500, BookFoxResources.getAudioParagraphs(context, 1).get(2).getEnd());
        assertTrue(BookFoxResources.getAnchors(context, 2, 501).isEmpty());
    }

    @Test
    public void wordLookupGivesUnitsWithTheirWords() {
        List<Word> words = BookFoxResources.getWord(context);
        assertEquals(2, words.size());
        List<WordAnchorFox> unit1 = BookFoxResources.getWordAnchor(context, 1);
        assertEquals(2, unit1.size());
        // The word is picked by seq so the check holds whichever order the unit's list comes in.
        WordAnchorFox dog = unit1.get(1).getSeq() == 2 ? unit1.get(1) : unit1.get(0);
        assertEquals("dog dɒɡ 狗 1000 1800", dog.getEng() + " " + dog.getSymbol() + " " + dog.getChinese() + " " + dog.getStart() + " " + dog.getEnd());
        assertEquals(2, BookFoxResources.getWordAudioParagraphs(context, 2).size());
        // getWordAudioParagraphs takes the unit number, and unit 2's key 1 (red) ends at 700.
        assertEquals(700, BookFoxResources.getWordAudioParagraphs(context, 2).get(1).getEnd());
        WordAnchorFox blue = BookFoxResources.getWordAnchor(context, 2).get(1);
        // blue has no Chinese field, so two spaces come before its start of 800.
        assertEquals("blue bluː  800", blue.getEng() + " " + blue.getSymbol() + " " + blue.getChinese() + " " + blue.getStart());
        // Free flags come per unit from each word entry's free value, 1 for unit 1 and 0 for unit
        // 2.
        assertTrue(BookFoxResources.getWordIsFree(context, 1));
        assertFalse(BookFoxResources.getWordIsFree(context, 2));
    }
}
