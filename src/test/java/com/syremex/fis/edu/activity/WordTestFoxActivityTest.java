/*
 * Robolectric tests of the word test screen on stored book 38 data. The helper answer types an
 * answer, submits, reads which mark image appeared and waits for the next word. The first test
 * comes from WordMemoryActivity unit 1 and swaps in a counting Random to fix each word's mode. It
 * answers four words and expects a score of 75. The second test rewrites two stored words to
 * contain "@" and checks how answers are compared and what the result data carries.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static com.syremex.fis.edu.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordTestFox;
import com.syremex.fis.edu.ui.WordMemoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WordTestFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** Lets a listening-mode word play, types the answer, submits, and tells whether the right mark showed; then waits for the next word. */
    private static boolean answer(WordTestFoxActivity test, String text) {
        // Gives a word in listening mode time to start playing before the answer is typed.
        AppHost.idleFor(300);
        type(test, R.id.et_eng_test, text);
        click(test, R.id.tv_tijiao);
        ImageView mark = test.findViewById(R.id.iv_is_yes);
        // The answer counts as right only when the mark drawable was created from R.mipmap.yes.
        boolean right = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.yes;
        // Two seconds let the screen step on to the next word before the next answer.
        AppHost.idleFor(2000);
        return right;
    }

    @Test
    public void wordTest_meaningOrListeningThenMarksAndOpensResult() {
        // An identity transform stores the book data unchanged.
        AccountSteps.storeBook38(s -> s);
        WordMemoryActivity memory = Robolectric.buildActivity(WordMemoryActivity.class,
                WordMemoryActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        click(memory, R.id.but_in_test);
        WordTestFoxActivity test = AppHost.openNext(memory);
        // Submitting with nothing typed only raises a toast.
        click(test, R.id.tv_tijiao);
        assertEquals("请先输入英文单词", ShadowToast.getTextOfLatestToast());
        // Words 2 and 4 in meaning mode, word 3 in listening mode.
        test.random = new Random() {
            // Counts calls, so nextInt returns 0, 1, 2 and so on in turn whatever bound is passed.
            int n;

            @Override
            public int nextInt(int bound) {
                return n++;
            }
        };
        // "OLD" is marked right for "old", so case is ignored.
        assertTrue(answer(test, "OLD"));
        TextView word = test.findViewById(R.id.tv_word_text), meaning = test.findViewById(R.id.tv_word_explanation_1);
        assertEquals(View.VISIBLE, meaning.getVisibility());
        assertEquals("年轻的", meaning.getText().toString());
        // In meaning mode the English word is hidden until the tips button is pressed.
        assertEquals(View.GONE, word.getVisibility());
        click(test, R.id.tv_tips);
        assertEquals(View.VISIBLE, word.getVisibility());
        assertEquals("young", word.getText().toString());
        // "yung" is marked wrong for "young".
        assertTrue(!answer(test, "yung"));
        ImageView play = test.findViewById(R.id.iv_paly_1);
        assertEquals(View.GONE, meaning.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        // In listening mode the meaning is hidden and the play button shows, already animating.
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
        assertTrue(answer(test, "Funny"));
        assertTrue(answer(test, "kind"));
        WordTestResultFoxActivity result = AppHost.openNext(test);
        // Three of the four answers were right: 3 / 4 is 75.
        assertEquals("75", ((TextView) result.findViewById(R.id.tv_fenshu)).getText().toString());
    }

    @Test
    public void answerComparison_ignoresCaseAndReadsAtAsApostrophe() {
        // Replaces the quoted words 'old' and 'young' in the stored data with 'don@t' and 'can@t'.
        AccountSteps.storeBook38(s -> s.replace("'old'", "'don@t'").replace("'young'", "'can@t'"));
        WordTestFoxActivity test = Robolectric.buildActivity(WordTestFoxActivity.class,
                WordTestFoxActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("page", 1)).setup().get();
        // Typing the stored form "don@t" is marked wrong.
        assertTrue(!answer(test, "don@t"));
        // "Can't" is marked right for can@t: case is ignored and "@" is compared as an apostrophe.
        assertTrue(answer(test, "Can't"));
        assertTrue(!answer(test, "funy"));
        AppHost.idleFor(300);
        // The fourth answer is typed and submitted by hand so that tips and play can be pressed
        // before the screen moves on.
        type(test, R.id.et_eng_test, "KIND");
        click(test, R.id.tv_tijiao);
        // Until the next step, tips and play keep to the answered word.
        click(test, R.id.tv_tips);
        assertEquals("kind", ((TextView) test.findViewById(R.id.tv_word_text)).getText().toString());
        click(test, R.id.iv_paly_1);
        // After the last word's wait, the result screen has been started with the test data.
        AppHost.idleFor(2000);
        WordTestFox data = (WordTestFox) shadowOf(test).getNextStartedActivity().getSerializableExtra("data");
        // Two right answers: "Can't" and "KIND".
        assertEquals(2, data.getCorrectNum());
        // The wrong entry keeps the word with an apostrophe next to the raw input "don@t".
        assertEquals("don't", data.getErrorWord().get(0).getEng());
        assertEquals("don@t", data.getErrorWord().get(0).getInpuErrorWord());
    }
}
