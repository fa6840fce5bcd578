package com.dramedor.auto.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView的基类ViewHolder。同时提供一个setUpViews()方法让子类自己设置View，增加或修改View。
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected Context context;

    protected List<T> items;

    public BaseViewHolder(View view, List items) {
        super(view);
        findViews(view);
        setUpViews();
        context = itemView.getContext();
        this.items = items;
    }

    /**
     * Looks up the child Views that this view holder needs.
     *
     * @param view The item View.
     */
    public abstract void findViews(View view);

    /**
     * 初始化完findViews之后，在bindItem之前被调用，这里可以通过findViewById()取得的View再作一些设置
     * */
    protected abstract void setUpViews();

    /**
     * 将数据绑定到UI视图上
     * <p>
     * Binds the given Item, at the given index, to this ViewHolder's View
     */
    public abstract void bindItem(int position, T item) throws IllegalArgumentException;

}
