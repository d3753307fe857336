/*
 * Loads one config's ad; AdLoader calls loadAd on the adapter it picks, and the results come back
 * through callbacks.
 */
package com.selnevik.liby.adspace.base;

public interface AdAdapter {
    void loadAd();
}
