package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/**
 * Called with the item of the row that was long-pressed. Returns true when the press was handled.
 */
public interface ILongClickListener<T> {
    boolean onLongClick(T item);
}
