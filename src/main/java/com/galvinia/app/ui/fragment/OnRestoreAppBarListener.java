/*
 * Callback contract with one method, onRestoreAppBar, that takes no arguments and returns nothing.
 */
package com.galvinia.app.ui.fragment;

public interface OnRestoreAppBarListener {
    void onRestoreAppBar();
}
