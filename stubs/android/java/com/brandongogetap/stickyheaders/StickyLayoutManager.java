/*
 * Stand-in for stickyheaders' StickyLayoutManager (com.brandongogetap.stickyheaders), which no
 * registry here serves. It lays the list out as a vertical LinearLayoutManager does and keeps the
 * handler of the adapter's data; it draws no header pinned over the list.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    public StickyHeaderHandler getHeaderHandler() {
        return headerHandler;
    }
}
