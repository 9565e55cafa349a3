package com.belraria.videodownloader.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters: subclasses call setInflater in their constructor and inflate their
 * rows with getView(layout id).
 */
public abstract class BaseNewAdapter extends BaseAdapter {
    public LayoutInflater mInflater;

    public void setInflater(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public View getView(int nLayoutResId) {
        return mInflater.inflate(nLayoutResId, null);
    }
}
