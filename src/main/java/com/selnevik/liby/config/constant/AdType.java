/*
 * The two ad kinds; a constant's name is what /report's adType parameter carries.
 */
package com.selnevik.liby.config.constant;

public enum AdType {
    BANNER, FEEDS
}
