/*
 * Declares view callbacks for readiness and for size changes, with both the new and the old width
 * and height.
 */
package de.quadato.lupusec;

public interface ViewEventHandler {
    void onReady();

    void onSizeChanged(int w, int h, int oldw, int oldh);
}
