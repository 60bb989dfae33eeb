package com.pelnonix.schoolinfocore.adapter;

/**
 * An adapter that loads its items itself and can narrow the load with a search text, as
 * SiaRecyclerViewFilterHandler drives it: the text is set first, and a remote adapter is then
 * told to load again.
 */
public interface FilterableAsyncAdapter {

    int getItemCount();

    void setFilter(String filter);

    void beginLoad();
}
