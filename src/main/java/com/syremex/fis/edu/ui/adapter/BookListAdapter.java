/*
 * Binds each server textbook entry into a grid cell: the cover is loaded with Glide from the
 * current server address plus "/uploads/" and the item's image name, the title is filled in, and
 * the cell shows either a download control or a delete icon with the tv_bug view, depending on the
 * book's saved download state. The download and delete views are registered as child-click
 * targets, so the hosting fragment's child-click listener gets taps on them along with the item
 * position.
 */
package com.syremex.fis.edu.ui.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syremex.fis.edu.R;
import com.syremex.fis.edu.model.BookListBean;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.jetbrains.annotations.NotNull;

import zuo.biao.library.util.SettingUtil;

public class BookListAdapter extends BaseQuickAdapter<BookListBean.DataBean, BaseViewHolder> {

    public BookListAdapter() {
        super(R.layout.item_book_list);
        // Without this registration, taps on these two views would not reach the child-click
        // listener that BookFragment tells apart by view id.
        addChildClickViewIds(R.id.layout_download,R.id.image_delete);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, BookListBean.DataBean item) {
        //图片
        Log.e("BookListAdapter",SettingUtil.getCurrentServerAddress()+"/uploads/"+item.getImage());
        // For an image name "a.png" the request URL is the current server address followed by
        // "/uploads/a.png".
        Glide.with(getContext()).load(SettingUtil.getCurrentServerAddress()+"/uploads/"+item.getImage()).into((ImageView) holder.getView(R.id.image_pic));
        //标题
        holder.setText(R.id.tv_title,item.getName());
        //是否下载
        if(BookFoxResources.getDownState(item.getBookNo())== 1){
            //下载完成
            holder.getView(R.id.image_delete).setVisibility(View.VISIBLE);
            // Only a saved state of 1 counts as downloaded. Each branch sets all three views so
            // that a recycled cell never keeps the previous row's visibility.
            holder.getView(R.id.tv_bug).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_download).setVisibility(View.GONE);
        }else{
            // Any state other than 1 shows only the download control.
            holder.getView(R.id.layout_download).setVisibility(View.VISIBLE);
            holder.getView(R.id.image_delete).setVisibility(View.GONE);
            holder.getView(R.id.tv_bug).setVisibility(View.GONE);
        }
    }
}
