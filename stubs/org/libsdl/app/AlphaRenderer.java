/*
 * Stand-in for the gift renderer (org.libsdl.app.AlphaRenderer), which is not in the tree. A
 * GLSurfaceView renderer that clears to transparent on each frame; it keeps the point positions
 * GiftThread writes for mass gifts and the callback interface the room implements.
 */
package org.libsdl.app;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AlphaRenderer implements GLSurfaceView.Renderer {

    public interface b_2 {
        void onEggStartShow(int leftSec);
    }

    public float[] mX;
    public float[] mY;

    public AlphaRenderer(int w, int h) {
        mX = new float[0];
        mY = new float[0];
    }

    public AlphaRenderer(Context context, int length, String giftName) {
        mX = new float[length];
        mY = new float[length];
    }

    public static void nativeDone() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
