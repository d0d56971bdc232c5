/*
 * Runnable base class with a public, untyped tag for callers' own use.
 */
package com.fenvevex.cloudapps.entity;

public abstract class BaseRunnable implements Runnable {
    public Object tag;
}
