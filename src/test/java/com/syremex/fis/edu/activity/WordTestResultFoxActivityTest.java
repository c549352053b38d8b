/*
 * Robolectric tests of the word test result screen, each built by the helper open from a unit page
 * and a WordTestFox holding the right count and the wrong words. The first test checks the score,
 * message, counts and wrong-word rows, then the retry button and the next-unit button, which also
 * saves the page. The second test walks the score bands and their messages at the 60, 70 and 85
 * edges.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordTestFox;
import com.syremex.fis.edu.ui.WordMemoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.AppHost;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class WordTestResultFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** The result screen as the word test opens it for this unit and these counts. */
    private static WordTestResultFoxActivity open(int page, int right, WordTestFox.ErrorWord... wrong) {
        // Built the way the word test passes it: the wrong count is taken from the number of wrong
        // words, and the list is copied into an ArrayList.
        WordTestFox data = new WordTestFox();
        data.setCorrectNum(right);
        data.setErrorNum(wrong.length);
        data.setErrorWord(new ArrayList<>(Arrays.asList(wrong)));
        Intent intent = WordTestResultFoxActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("page", page).putExtra("data", data);
        return Robolectric.buildActivity(WordTestResultFoxActivity.class, intent).setup().get();
    }

    private static String text(WordTestResultFoxActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void result_scoreCountsWrongWordsRetryAndNextUnit() {
        AccountSteps.storeBook38(s -> s);
        // Three right and one wrong: 3 / 4 gives 75.
        WordTestResultFoxActivity result = open(1, 3, new WordTestFox.ErrorWord().setUnit(1).setEng("young").setInpuErrorWord("yung"));
        assertEquals("75", text(result, R.id.tv_fenshu));
        assertEquals("不错哦！再努力一点就更完美了！", text(result, R.id.tv_content));
        assertEquals("3", text(result, R.id.tv_correctNum));
        assertEquals("1", text(result, R.id.tv_errorNum));
        RecyclerView list = result.findViewById(R.id.recyclerView);
        // Each wrong row shows unit, typed answer and correct word.
        assertEquals("1 | yung | young", AppHost.texts(list.getChildAt(0)));
        click(result, R.id.tv_chongxin);
        // Retry opens the same unit, 1.
        assertEquals(1, shadowOf(result).getNextStartedActivity().getIntExtra("unit", 0));

        // With no wrong words the score is 100 and the list holds a single row with the
        // all-correct message.
        result = open(1, 4);
        assertEquals("100", text(result, R.id.tv_fenshu));
        assertEquals("恭喜你全部答对", AppHost.texts(((RecyclerView) result.findViewById(R.id.recyclerView)).getChildAt(0)));
        click(result, R.id.tv_next);
        // Next saves page "2" in WordMemoryActivity's cache and opens unit 2.
        assertEquals("2", DataKeeper.get(WordMemoryActivity.CACHE_PATH_BOOK, WordMemoryActivity.CACHE_KEY_BOOK_PAGE));
        assertEquals(2, shadowOf(result).getNextStartedActivity().getIntExtra("unit", 0));

        // From unit 2, next still saves and opens unit 2, so it does not go past 2 with this data.
        result = open(2, 4);
        click(result, R.id.tv_next);
        assertEquals("2", DataKeeper.get(WordMemoryActivity.CACHE_PATH_BOOK, WordMemoryActivity.CACHE_KEY_BOOK_PAGE));
        assertEquals(2, shadowOf(result).getNextStartedActivity().getIntExtra("unit", 0));
    }

    @Test
    public void scoreBands_messageChangesAt60_70_85() {
        // Pairs of right and wrong counts: 13 of 22 is 59.09 and shows as 59, 3 of 5 is 60, 69 of
        // 100 is 69, 7 of 10 is 70, 84 of 100 is 84 and 17 of 20 is 85.
        int[][] counts = {{13, 9}, {3, 2}, {69, 31}, {7, 3}, {84, 16}, {17, 3}};
        String[] scores = {"59", "60", "69", "70", "84", "85"};
        // One message below 60, one from 60 to 69, one from 70 to 84 and one from 85, with scores
        // on both sides of each edge.
        String[] messages = {"小朋友要使出吃奶的劲努力喽！", "小朋友还需要加油哦！", "小朋友还需要加油哦！",
                "不错哦！再努力一点就更完美了！", "不错哦！再努力一点就更完美了！", "哎呦！今天的记忆之星就是你了！"};
        for (int i = 0; i < counts.length; i++) {
            WordTestFox.ErrorWord[] wrong = new WordTestFox.ErrorWord[counts[i][1]];
            // One empty ErrorWord object fills every slot, since only the count matters here.
            Arrays.fill(wrong, new WordTestFox.ErrorWord());
            WordTestResultFoxActivity result = open(1, counts[i][0], wrong);
            assertEquals(scores[i], text(result, R.id.tv_fenshu));
            assertEquals(messages[i], text(result, R.id.tv_content));
        }
    }
}
