/*
 * A SectionIndexer whose sections can be rebuilt, emptied, or rebuilt from new data.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.widget.SectionIndexer;

public interface SectionedDataSource<T> extends SectionIndexer {

    void reload();
    
    void clear();
    
    void setData(T data);
}
