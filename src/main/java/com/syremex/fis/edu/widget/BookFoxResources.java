/*
 * Stores a book's content in local database tables and reads it back for the current book.
 * storeBookInfo takes a JSON description and writes menu, page, anchor, word and word-anchor rows,
 * then a summary book row. It also saves the book version in DataKeeper. The getters look rows up
 * by keys built from CurrentBookNo.getBookNo(), such as "1001p5" for page 5 of book 1001. Each
 * database method builds its own SQLFoxHelper with getSQLVer() and closes it when done, so no
 * connection is kept between calls. Download flags live separately in DataKeeper under "setDown"
 * keys.
 */
package com.syremex.fis.edu.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syremex.fis.edu.manager.SQLFoxHelper;
import com.syremex.fis.edu.model.BookFox;
import com.syremex.fis.edu.model.BookMenuFox;
import com.syremex.fis.edu.model.BookPageFox;
import com.syremex.fis.edu.model.Word;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.syremex.fis.edu.util.Constant;
import com.syremex.fis.edu.util.CurrentBookNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 书籍资源api
 */
public class BookFoxResources {

    private static String TAG = "BookResources";
    /**
     * DataKeeper file name shared by the book-version and download-state entries.
     */
    private static String PATH_BOOK_INFO = "BOOK_INFO";

    /**
     * @param page 页码
     * @return 当前页信息
     */
    public  static BookPageFox getCurrentPage(Context context,int page) {
        SQLFoxHelper db = new SQLFoxHelper(context,getSQLVer());
        try {

            db.getWritableDatabase();
            // Page rows are keyed as bookNo + "p" + page, the same key storeBookInfo writes, so
            // page 5 of book 1001 reads "1001p5".
            ContentValues result = db.get("book_page", CurrentBookNo.getBookNo() + "p" + String.valueOf(page));
            db.close();
            // No stored row for this page yields null rather than an empty page object.
            if(result == null) {
                return null;
            }
            BookPageFox bookPage = new BookPageFox();
            bookPage.setPage(result.getAsInteger("page"));
            bookPage.setUnit(result.getAsInteger("unit"));
            bookPage.setAudio(result.getAsString("audio"));
            bookPage.setImage(result.getAsString("image"));
            return bookPage;
        } catch (Exception e) {
            // Any exception is logged and turned into null; close runs again here because the
            // earlier close may not have been reached.
            Log.e(TAG, e.getMessage());
            db.close();
        }
        return null;
    }

    /**
     * 获取当前书籍的版本号
     * @return 版本号
     */
    public static int getBookVersion() {
        // Written by storeBookInfo as bookVer + "" under "book_ver" + bookNo; a book never stored
        // has no entry and reports version 0.
        String bookVersion = DataKeeper.get(PATH_BOOK_INFO, "book_ver" + CurrentBookNo.getBookNo());
        if(StringUtil.isEmpty(bookVersion)) {
            return 0;
        }
        return Integer.valueOf(bookVersion);
    }

    /**
     * 全书页数
     */
    public static int getPageCount(Context context){
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        ContentValues book = db.get("book", CurrentBookNo.getBookNo());
        db.close();
        if (book == null){
            return 0;
        }
        // The count stored by storeBookInfo; a missing row or a null column both give 0.
        Integer n = book.getAsInteger("pageCount");
        return n == null ? 0 : n;
    }

    /**
     * 获取书籍信息
     */
    public static BookFox getBook(Context context) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        ContentValues book = db.get("book", CurrentBookNo.getBookNo());
        BookFox bookFox = new BookFox();
        // Unlike getCurrentPage, a missing row gives an empty BookFox rather than null, so callers
        // must check its fields.
        if (book == null || "".equals(book.toString())){
            db.close();
            return bookFox;
        }

        bookFox.setName(book.getAsString("name"));
        bookFox.setBookNo("".equals(book.getAsInteger("bookNo"))? 0:book.getAsInteger("bookNo"));
        bookFox.setBookVer(book.getAsInteger("bookVer"));
        bookFox.setDesc(book.getAsString("description"));
        bookFox.setBookseries(book.getAsString("bookseries"));
        db.close();
        return bookFox;
    }


    /**
     * 获取书籍信息
     */
    public static BookFox getDefalutBook(Context context, int bookNo) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        // Same lookup as getBook, but the key is an explicit book number instead of CurrentBookNo.
        ContentValues book = db.get("book", bookNo);
        BookFox bookFox = new BookFox();
        if (book == null || "".equals(book.toString())){
            db.close();
            return bookFox;
        }
        bookFox.setName(book.getAsString("name"));
        bookFox.setBookNo("".equals(book.getAsInteger("bookNo"))? 0:book.getAsInteger("bookNo"));
        bookFox.setBookVer(book.getAsInteger("bookVer"));
        bookFox.setDesc(book.getAsString("description"));
        bookFox.setBookseries(book.getAsString("bookseries"));
        db.close();
        return bookFox;
    }

    public static int getSQLVer(){
        // Every SQLFoxHelper in this class is constructed with this one fixed value, so all reads
        // and writes share the same database version.
        return 999999;
    }

    public static Bitmap getAnchorImage(Context context, int page) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        try {

            db.getWritableDatabase();
            ContentValues result = db.get("book_page", CurrentBookNo.getBookNo() + "p" + String.valueOf(page));
            db.close();
            if(result == null) {
                return null;
            }
            InputStream inputStream;

            // The book numbered Constant.CURRENT_BOOK_NO is read from the app's assets under
            // page/; any other book is read from its download folder, e.g.
            // DownloadIMAGE/page/1001/ plus the image name.
            if (Constant.CURRENT_BOOK_NO != CurrentBookNo.getBookNo()){
                String outPutPath = Constant.DownloadIMAGE + "/" + "page/" + CurrentBookNo.getBookNo() + "/";
                File file = new File(outPutPath + result.getAsString("image"));
                inputStream = new FileInputStream(file);
            }else {
                inputStream = context.getAssets().open("page/" + result.getAsString("image"));
            }

            // decodeStream returns null for data it cannot decode, so a null result does not
            // always mean the row is missing.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            // A missing image file throws and is reported as null, the same as a missing row.
            Log.e(TAG, "" + e);
            db.close();
            return null;
        }
    }
    public static AssetFileDescriptor getAnchorAudio(Context context, int page) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        try {

            db.getWritableDatabase();
            ContentValues result = db.get("book_page", CurrentBookNo.getBookNo() + "p" + String.valueOf(page));
            db.close();
            if(result == null) {
                return null;
            }
            // Relative assets path for the bundled book; other books switch to the download voice
            // folder for their book number.
            String outPutPath = "voice/";
            if (Constant.CURRENT_BOOK_NO != CurrentBookNo.getBookNo()){
                outPutPath = Constant.DownloadMP3 + "/" + "voice/" + CurrentBookNo.getBookNo() + "/";
            }
            // The descriptor comes from AssetManager.openFd with the chosen path; the caller owns
            // it and must close it.
            return context.getAssets().openFd(outPutPath + result.getAsString("audio"));


        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            db.close();
        }
        return null;
    }
    /**
     * 获取目录
     */
    public static String[] getMenuList(Context context) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        // Menu rows carry the book number in mbookNo, set by storeBookInfo; names come back in
        // whatever order getList returns.
        List<ContentValues> list = db.getList("book_menu", "mbookNo", "" +CurrentBookNo.getBookNo());
        db.close();
        String[] menus ;
        // No menus yields an empty array, never null.
        if (list == null || list.size() == 0){
            menus = new String[0];
            return menus;
        }
        menus = new String[list.size()];
        for (int i=0;i<list.size();i++){
            menus[i] = list.get(i).getAsString("name");
        }
        return menus;

    }

    /**
     * 获取教材某页是否免费
     */
    public static boolean isPageFree(Context context,int page) {
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        ContentValues book = db.get("book_page", CurrentBookNo.getBookNo() + "p" + String.valueOf(page));
        db.close();
        if (book == null){
            return false;
        }
        // A page counts as free only when it was stored with free equal to 1; no row or a null
        // flag means not free.
        Integer n = book.getAsInteger("free");
        return n != null && n == 1;
    }

    /**
     * Takes the book number as a parameter rather than reading CurrentBookNo, and keys anchors by
     * seq so iteration runs in ascending sequence order.
     */
    public static TreeMap<Integer, AnchorFox> getAnchors(Context context, int currentPage, int bookNo) {
        TreeMap<Integer,AnchorFox> anchorFoxes = new TreeMap<>();
        SQLFoxHelper db = new SQLFoxHelper(context,getSQLVer());
        db.getWritableDatabase();
        List<ContentValues> result = db.getByMoreCondition("book_anchor", "select * from book_anchor where page = ? and bookNoAnchor = ? ", new String[]{currentPage+"",bookNo+""});
        db.close();
        if(result == null || result.size() == 0) {
            return anchorFoxes;
        }
        for (int i=0;i<result.size();i++){
            // seq fills both id and sequence. The constructor takes l, r, t, b while storeBookInfo
            // parsed positions as l, t, r, b, so reading by column name keeps them straight.
            AnchorFox anchorFox = new AnchorFox(result.get(i).getAsInteger("seq"),
                    result.get(i).getAsInteger("l"),result.get(i).getAsInteger("r"),result.get(i).getAsInteger("t"),
                    result.get(i).getAsInteger("b"),result.get(i).getAsInteger("seq"),result.get(i).getAsString("words"),result.get(i).getAsString("chinese"));
            // Two rows with the same seq leave only the later one in the map.
            anchorFoxes.put(result.get(i).getAsInteger("seq"),anchorFox);
        }
        return anchorFoxes;
    }
    /**
     * Reads the same book_anchor rows as getAnchors, but for the current book, and keeps only each
     * anchor's audio span s..e keyed by seq.
     */
    public static SparseArray<AudioFoxParagraph> getAudioParagraphs(Context context, int currentPage) {
        SparseArray<AudioFoxParagraph> audioParagraphs = new SparseArray<>();
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        List<ContentValues> list = db.getByMoreCondition("book_anchor","select * from book_anchor where page = ? and bookNoAnchor = ? ",new String[]{currentPage+"",CurrentBookNo.getBookNo()+""});
        db.close();
        if (list == null || list.size() == 0){
            return audioParagraphs;
        }
        for (int i=0;i<list.size();i++){
            // s and e are the two numbers of the third anchor field, e.g. 1200 and 3400 in the
            // storeBookInfo example.
            AudioFoxParagraph p = new AudioFoxParagraph(list.get(i).getAsInteger("s"), list.get(i).getAsInteger("e"));
            audioParagraphs.put(list.get(i).getAsInteger("seq"), p);
        }
        return audioParagraphs;
    }

    public static void storeBookInfo(Context context, Object jsonObject) {
        // Null from parsing means nothing is stored, not even the book row or the version.
        JSONObject jsonObj = JSON.parseObject(jsonObject);
        if(jsonObj == null) {
            return;
        }
        BookFox book = new BookFox();
        book.setBookNo(jsonObj.getInteger("bookNo"));
        book.setName(jsonObj.getString("name"));
        book.setBookVer(jsonObj.getInteger("bookVer"));
        book.setDesc(jsonObj.getString("desc"));
        book.setBookseries(jsonObj.getString("bookseries"));
        // Sets a global access flag from isAccessNet as a side effect, before any row is written.
        CurrentBookNo.setIsAccessOutNet(jsonObj.getInteger("isAccessNet"));
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();

        JSONArray menus = jsonObj.getJSONArray("menus");
        if(menus != null) {
            for (int i=0;i<menus.size();i++){
                JSONObject jsonObjet = JSON.parseObject(menus.get(i));
                BookMenuFox menu = JSON.parseObject(jsonObjet, BookMenuFox.class);
                // An unparseable menu entry is skipped without stopping the loop.
                if(menu == null){
                    continue;
                }
                // 插入数据1001m001
                String key = book.getBookNo() + "m" + menu.getPage();
                ContentValues value = new ContentValues();
                value.put("un_key",key);
                value.put("name",menu.getName());
                value.put("page",menu.getPage());
                value.put("mbookNo",book.getBookNo());
                db.put("book_menu",key,value);
            }
        }
        JSONArray pages = jsonObj.getJSONArray("pages");
        // Counts only pages that parsed, not the JSON array length; the count goes into the book
        // row at the end.
        int pageCount = 0;
        if(pages != null) {
            for (int i=0;i<pages.size();i++){
                JSONObject jsonObjet = JSON.parseObject(pages.get(i));
                BookPageFox page = JSON.parseObject(jsonObjet, BookPageFox.class);
                if (page == null){
                    continue;
                }
                pageCount ++;
                String key = book.getBookNo() + "p" + page.getPage();
                ContentValues value = new ContentValues();
                value.put("un_key",key);
                value.put("page",page.getPage());
                value.put("free",page.getFree());
                value.put("audio",page.getAudio());
                value.put("image",page.getImage());
                value.put("anchors",page.getAnchors());
                value.put("unit",page.getUnit());
                db.put("book_page",key,value);
                // Entries are separated by two single quotes and fields by one: seq, then l,t,r,b,
                // then s,e, then words and an optional translation. For
                // "3'10,20,110,60'1200,3400'Hello" on page 5 of book 1001, an has four fields and
                // the row key is "1001p5s3".
                String[] anchorsList = page.getAnchors().split("''");
                if (anchorsList.length > 0){
                    for (int j=0;j<anchorsList.length;j++){
                        String[] an = anchorsList[j].split("'");
                        // An entry is skipped without error when it has fewer than four fields,
                        // fewer than four coordinates or fewer than two audio numbers.
                        if(an.length < 4) {
                            continue;
                        }
                        String[] pos = an[1].split(",");
                        if (pos.length < 4){
                            continue;
                        }
                        String[] p = an[2].split(",");
                        if (p.length < 2){
                            continue;
                        }
                        String keys = book.getBookNo() + "p" + page.getPage() + "s" + an[0];
                        ContentValues values = new ContentValues();
                        values.put("un_key",keys);
                        values.put("page",page.getPage());
                        values.put("bookNoAnchor",book.getBookNo());
                        // A non-numeric field makes Integer.valueOf throw, which is not caught
                        // here, so rows already put stay and the rest are not stored.
                        values.put("seq",Integer.valueOf(an[0]));
                        // Positions are read in l, t, r, b order; the example gives l=10, t=20,
                        // r=110, b=60.
                        values.put("l",Integer.valueOf(pos[0]));
                        values.put("t",Integer.valueOf(pos[1]));
                        values.put("r",Integer.valueOf(pos[2]));
                        values.put("b",Integer.valueOf(pos[3]));
                        values.put("s",Integer.valueOf(p[0]));
                        values.put("e",Integer.valueOf(p[1]));
                        values.put("words",an[3]);
                        // The translation field is optional; when it is missing, an empty string
                        // is stored so the column is never null.
                        if (an.length >= 5){
                            values.put("chinese",an[4]);
                        }else {
                            values.put("chinese","");
                        }

                        db.put("book_anchor",keys,values);
                    }
                }
            }
        }
        JSONArray words = jsonObj.getJSONArray("words");
        if(words != null) {
            for (int i = 0; i < words.size(); i++) {
                JSONObject jsonObjet = JSON.parseObject(words.get(i));
                Word word = JSON.parseObject(jsonObjet, Word.class);
                ContentValues contentValues = new ContentValues();
                // Word units are keyed bookNo + "wd" + seq, e.g. "1001wd2"; the seq also goes into
                // the unit column that getWord and getWordAnchor later query.
                String wordKey = book.getBookNo() + "wd" + word.getSeq();
                ContentValues values = new ContentValues();
                values.put("un_key", wordKey);
                values.put("free", word.getFree());
                values.put("unit", word.getSeq());
                values.put("audio", word.getAudio());
                values.put("name", word.getName());
                db.put("book_word", wordKey, values);
                // Word entries use the same quoting as page anchors but in the order seq,
                // start,end, English, symbol and optional translation. For example,
                // "7'500,900'apple'x" in unit 2 gives key "1001unit2seq7".
                String[] entries = word.getWord().split("''");
                for (String s : entries) {
                    String[] entie = s.split("'");
                    // Like page anchors, entries lacking seq, span, English or symbol are skipped,
                    // and the Chinese field defaults to an empty string.
                    if (entie.length < 4) {
                        continue;
                    }
                    String key = book.getBookNo() + "unit" + word.getSeq() + "seq" + entie[0];
                    ContentValues anchorValues = new ContentValues();
                    anchorValues.put("un_key", key);
                    anchorValues.put("unit", word.getSeq());
                    anchorValues.put("seq", entie[0]);
                    anchorValues.put("eng", entie[2]);
                    anchorValues.put("symbol", entie[3]);
                    anchorValues.put("wbookNo", book.getBookNo());
                    anchorValues.put("chinese", entie.length >= 5 ? entie[4] : "");
                    // start and wordend come from the second field, e.g. 500 and 900 from
                    // "500,900".
                    anchorValues.put("start", entie[1].split(",")[0]);
                    anchorValues.put("wordend", entie[1].split(",")[1]);
                    db.put("book_word_anchor", key, anchorValues);
                }
            }
        }
        // The summary book row is written last, keyed by the bare book number such as "1001",
        // which is the key getBook and getDefalutBook look up.
        String key =  book.getBookNo() + "";
        ContentValues values = new ContentValues();
        values.put("un_key",key);
        values.put("bookNo",book.getBookNo());
        values.put("name",book.getName());
        values.put("bookVer",book.getBookVer());
        values.put("description",book.getDesc());
        values.put("description",book.getDesc());
        values.put("bookseries",book.getBookseries());
        // With no parsed pages, the count falls back to getPageCount, which reads the stored row
        // of CurrentBookNo; an earlier count is kept when that is the same book.
        values.put("pageCount",pageCount==0?getPageCount(context):pageCount);
        db.put("book",key,values);
        // Records the version that getBookVersion later reads; it is saved only after all rows are
        // put.
        DataKeeper.save(PATH_BOOK_INFO, "book_ver" + book.getBookNo(), book.getBookVer() + "");
        db.close();

    }

    /**
     * 获取书籍信息的含ANCHOR的WORDS
     */
    public static List<Word> getWord(Context context) {
        List<Word> list = new ArrayList<>();
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        // LIKE with bookNo + "wd%" finds every word unit of the current book, e.g. "1001wd1" and
        // "1001wd2".
        List<ContentValues> result = db.getListByLike("book_word", "un_key", CurrentBookNo.getBookNo() + "wd%");
        String[] lists = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            Word word = new Word();
            word.setFree(result.get(i).getAsInteger("free"));
            word.setUnit(result.get(i).getAsInteger("unit"));
            word.setAudio(result.get(i).getAsString("audio"));
            word.setName(result.get(i).getAsString("name"));
            // Each unit triggers a separate query through getWordAnchor with its own helper, while
            // this method's helper stays open until the loop ends.
            List<WordAnchorFox> wordAnchorFoxes = getWordAnchor(context, word.getUnit());
            word.setAnchors(wordAnchorFoxes);
            list.add(word);
        }
        db.close();
        return list;

    }
    public static List<WordAnchorFox> getWordAnchor(Context context, Integer unit) {
        List<WordAnchorFox> list = new ArrayList<>();
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        // Matches word anchors by unit and by the current book's wbookNo, the columns
        // storeBookInfo fills from the word seq and the book number.
        List<ContentValues> result = db.getByMoreCondition("book_word_anchor", "select * from book_word_anchor where unit = ? and wbookNo = ? ", new String[]{unit+"", CurrentBookNo.getBookNo() + ""});
        for (int i = 0; i < result.size(); i++) {
            WordAnchorFox anchorFox = new WordAnchorFox();
            anchorFox.setUnit(result.get(i).getAsInteger("unit"));
            anchorFox.setEng(result.get(i).getAsString("eng"));
            anchorFox.setSeq(result.get(i).getAsInteger("seq"));
            anchorFox.setSymbol(result.get(i).getAsString("symbol"));
            anchorFox.setChinese(result.get(i).getAsString("chinese"));
            anchorFox.setStart(result.get(i).getAsInteger("start"));
            // The column is wordend, matching the name storeBookInfo wrote.
            anchorFox.setEnd(result.get(i).getAsInteger("wordend"));
            list.add(anchorFox);
        }
        db.close();
        return list;
    }

    public static boolean getWordIsFree(Context context, Integer unit) {
        SQLFoxHelper db = new SQLFoxHelper(context,getSQLVer());
        db.getWritableDatabase();
        // Looks up the unit row by bookNo + "wd" + unit; no row means not free.
        ContentValues result = db.get("book_word", CurrentBookNo.getBookNo() + "wd" + unit);
        db.close();
        if(result == null) {
            return false;
        }
        int free = result.getAsInteger("free");
        return free == 1;
    }
    public static AssetFileDescriptor getWordAnchorAudio(Context context, int unit) {
        SQLFoxHelper db = new SQLFoxHelper(context,getSQLVer());
        try {

            db.getWritableDatabase();
            ContentValues result = db.get("book_word", CurrentBookNo.getBookNo() + "wd" + String.valueOf(unit));
            db.close();
            if(result == null) {
                return null;
            }
            String outPutPath = "voice/";
            // Same choice between the assets path and the download path as getAnchorAudio, applied
            // to the unit's audio file.
            if (Constant.CURRENT_BOOK_NO != CurrentBookNo.getBookNo()){
                outPutPath = Constant.DownloadMP3 + "/" + "voice/" + CurrentBookNo.getBookNo() + "/";
                android.util.Log.e("文件下载地址",outPutPath);
            }
            return context.getAssets().openFd(outPutPath + result.getAsString("audio"));


        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            db.close();
        }
        return null;
    }
    public static SparseArray<AudioFoxParagraph> getWordAudioParagraphs(Context context, int unit) {
        SparseArray<AudioFoxParagraph> audioParagraphs = new SparseArray<>();
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        List<ContentValues> list = db.getByMoreCondition("book_word_anchor","select * from book_word_anchor where unit = ? and wbookNo = ? ",new String[]{unit+"",CurrentBookNo.getBookNo()+""});
        db.close();
        if (list == null || list.size() == 0){
            return audioParagraphs;
        }
        for (int i=0;i<list.size();i++){
            // Word spans come from start and wordend and are keyed by each entry's seq within the
            // current book's unit.
            AudioFoxParagraph p = new AudioFoxParagraph(list.get(i).getAsInteger("start"), list.get(i).getAsInteger("wordend"));
            audioParagraphs.put(list.get(i).getAsInteger("seq"), p);
        }
        return audioParagraphs;
    }
    /**
     * 获取所有的目录
     */
    public static TreeMap<String,Integer> getBookMenus(Context context){
        // The map is sorted by menu name rather than by page; two menus with the same name
        // collapse into one entry holding the later row's page.
        TreeMap<String,Integer> map = new TreeMap<>();
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        db.getWritableDatabase();
        List<ContentValues> list = db.getList("book_menu", "mbookNo", "" + CurrentBookNo.getBookNo());
        db.close();
        if (list == null || list.size() == 0){
            return map;
        }
        for (int i=0;i<list.size();i++){
            map.put(list.get(i).getAsString("name"),list.get(i).getAsInteger("page"));
        }
        return map;
    }

    /**
     * 存储书籍下载状态 插入数据库
     */
    public static void insertDownInfo(Context context,int isDown){
        SQLFoxHelper db = new SQLFoxHelper(context, getSQLVer());
        // One row per book number, keyed by its string form, e.g. "1001"; isDown is stored as
        // given.
        String keys = CurrentBookNo.getBookNo() + "";
        ContentValues values = new ContentValues();
        values.put("un_key",keys);
        values.put("isDown",isDown);
        values.put("downBookNo",CurrentBookNo.getBookNo());
        db.put("table_book_is_down",keys,values);
        db.close();
    }
    /**
     * 存储书籍下载状态 插入DataKeeper
     */
    public static void saveIsDown(String save){
        // Book 32's flag, the same key as the per-book "setDown" + bookNo below that LoadingActivity writes.
        DataKeeper.save(PATH_BOOK_INFO, "setDown" + "32", save);

    }

    /**
     * 获取书籍下载状态
     */
    public static int getDownState(){
        // Reads the fixed book-32 key. No entry or an empty string gives 0, while a non-numeric
        // value makes Integer.valueOf throw.
        String json = DataKeeper.get(PATH_BOOK_INFO, "setDown" + "32");
        if(json==null|| json.equals("")) {
            return 0;
        }
        int i = Integer.valueOf(json);
        return i;
    }
    /**
     * 存储书籍下载状态 插入DataKeeper
     */
    public static void saveIsDown(String bookNo,String save){
        // Per-book form of the flag: bookNo "1001" writes key "setDown1001".
        DataKeeper.save(PATH_BOOK_INFO, "setDown" + bookNo, save);

    }

    /**
     * 获取书籍下载状态
     */
    public static int getDownState(String bookNo){
        // Same parsing as getDownState(): a missing or empty value gives 0.
        String json = DataKeeper.get(PATH_BOOK_INFO, "setDown" + bookNo);
        if(json==null|| json.equals("")) {
            return 0;
        }
        int i = Integer.valueOf(json);
        return i;
    }

}
