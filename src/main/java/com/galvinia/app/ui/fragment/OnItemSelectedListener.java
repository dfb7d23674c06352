/*
 * Callback that reports one selected item of type T.
 */
package com.galvinia.app.ui.fragment;

public interface OnItemSelectedListener<T> {
    void onItemSelected(T object);
}
