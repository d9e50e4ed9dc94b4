/*
 * Signals that a scroll has started, and its end with a distance.
 */
package com.selvavio.fifaekeyboard.interfaces;

public interface ScrollCallBack {
    void startScroll();
    void endScroll(int distance);
}
