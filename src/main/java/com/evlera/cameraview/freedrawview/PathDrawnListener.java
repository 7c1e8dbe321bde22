package com.evlera.cameraview.freedrawview;

/** Told when a stroke on a FreeDrawView starts and when it is finished. */
public interface PathDrawnListener {
    void onPathStart();

    void onNewPathDrawn();
}
