package com.lanverix.commonlib.base;

/**
 * The four states of a screen that loads its content.
 */
public interface EvLoadingStatuChange {
    void showLoading();

    void showRetry();

    void showContent();

    void showEmpty();
}
