/*
 * Stand-in for the SDL video player's drawing surface (org.libsdl.app.SDLSurface), which is not
 * in the tree. The rooms only place it in a layout and set its background, so it is a plain
 * SurfaceView that draws nothing.
 */
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView {

    public SDLSurface(Context context) {
        super(context);
    }
}
