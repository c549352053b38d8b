/*
 * Renders a numbered word list in which each row shows the English word, its phonetic symbol and
 * its Chinese explanation. One row is highlighted: the row whose adapter position equals the
 * stored position field. Callers pick that row through the chaining setter and then refresh the
 * adapter, because the setter does not trigger a redraw. The highlighted row swaps its number for
 * a play icon, uses the main color for the word text and border, and shows the second pause
 * drawable.
 */
package com.syremex.fis.edu.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordAnchorFox;
import com.ruffian.library.widget.RLinearLayout;

import org.jetbrains.annotations.NotNull;

public class WordMemoryAdapter extends BaseQuickAdapter<WordAnchorFox, BaseViewHolder> {
    /**
     * The value -1 highlights no row, since adapter positions start at 0.
     */
    private int position = -1;
    public WordMemoryAdapter() {
        super(R.layout.item_word_memory);
    }
    public int getPosition() {
        return position;
    }

    /**
     * Returns this so calls can be chained. Rows only redraw on their next bind, so the caller
     * must notify the adapter.
     */
    public WordMemoryAdapter setPosition(int position) {
        this.position = position;
        return this;
    }
    @Override
    protected void convert(@NotNull BaseViewHolder helper, WordAnchorFox item) {
        //设置是否复用，默认为true
        helper.setIsRecyclable(false);
        // Each visual property is set in both branches below, so a row that loses the highlight is
        // fully restored to its normal look.
        TextView tv_position = helper.getView(R.id.tv_position);
        TextView tv_word_explanation = helper.getView(R.id.tv_word_explanation);
        TextView tv_symbol = helper.getView(R.id.tv_symbol);
        TextView tv_word_text = helper.getView(R.id.tv_word_text);
        ImageView iv_paly = helper.getView(R.id.iv_paly);
        ImageView image_suspend = helper.getView(R.id.image_suspend);
        RLinearLayout layout_bg = helper.getView(R.id.layout_bg);
        // The displayed number is 1-based: adapter position 0 shows "1".
        tv_position.setText("" + (helper.getAdapterPosition() + 1));
        // The holder's adapter position at bind time is compared with the selected index.
        if (getPosition() == helper.getAdapterPosition()) {
            //选中
            tv_word_text.setTextColor(getContext().getResources().getColor(R.color.mainColor));
            layout_bg.getHelper().setBorderColorNormal(getContext().getResources().getColor(R.color.mainColor));
            tv_position.setVisibility(View.INVISIBLE);
            iv_paly.setVisibility(View.VISIBLE);
            image_suspend.setBackgroundResource(R.drawable.word_memory_2);
        } else {
            //正常
            tv_position.setVisibility(View.VISIBLE);
            iv_paly.setVisibility(View.INVISIBLE);
            tv_word_text.setTextColor(getContext().getResources().getColor(R.color.black));
            layout_bg.getHelper().setBorderColorNormal(getContext().getResources().getColor(R.color.white));
            image_suspend.setBackgroundResource(R.drawable.word_memory_1);
        }
        tv_word_explanation.setText(item.getChinese());
        // The symbol is wrapped in square brackets; for a symbol "ə" the text becomes "[ə]".
        tv_symbol.setText("["+item.getSymbol()+"]");
        // Every "@" in the stored word is shown as an apostrophe; for example "don@t" displays as
        // "don't".
        tv_word_text.setText(item.getEng().replace("@", "'"));
    }
}
