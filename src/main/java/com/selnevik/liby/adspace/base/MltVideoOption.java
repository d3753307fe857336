/*
 * An empty option type; ExpressFeedAdapter's constructor takes one.
 */
package com.selnevik.liby.adspace.base;

public class MltVideoOption {
}
