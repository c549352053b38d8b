/*
 * Shows each wrongly answered test word as one row holding its unit number, the answer the user
 * typed, and the correct English word.
 */
package com.syremex.fis.edu.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.WordTestFox;

import org.jetbrains.annotations.NotNull;

public class WordTestResultFoxAdapter extends BaseQuickAdapter<WordTestFox.ErrorWord, BaseViewHolder> {

    public WordTestResultFoxAdapter() {
        super(R.layout.item_word_test_result_fox);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, WordTestFox.ErrorWord item) {
        // The unit number is concatenated with an empty string so that a text value is passed in.
        holder.setText(R.id.tv_number,""+item.getUnit());
        holder.setText(R.id.tv_1,item.getInpuErrorWord());
        holder.setText(R.id.tv_2,item.getEng());
    }
}
