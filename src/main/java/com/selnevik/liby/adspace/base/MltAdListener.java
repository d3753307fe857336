/*
 * The error callback that the banner and feed listeners both extend.
 */
package com.selnevik.liby.adspace.base;

public interface MltAdListener {
    void onError(int errorCode, String errorMsg);
}
