package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/**
 * Called with the item of the row that was tapped.
 */
public interface IClickListener<T> {
    void onClick(T item);
}
