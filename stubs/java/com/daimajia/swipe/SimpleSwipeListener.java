/*
 * Stand-in for com.daimajia.swipe.SimpleSwipeListener (AndroidSwipeLayout), which no registry here
 * serves: a SwipeLayout.SwipeListener whose callbacks do nothing until a subclass overrides them.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onStartOpen(SwipeLayout layout) { }

    @Override
    public void onOpen(SwipeLayout layout) { }

    @Override
    public void onStartClose(SwipeLayout layout) { }

    @Override
    public void onClose(SwipeLayout layout) { }
}
