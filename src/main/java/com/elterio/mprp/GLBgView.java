/*
 * A GL surface view that draws a ripple effect over a background bitmap through the native
 * GLRippleLib calls, and redraws only on request. rippleAt starts a ripple and requests a frame.
 * The renderer then keeps requesting frames while the native draw reports the animation is still
 * running. The config chooser asks EGL for ES 2 configs with at least 4 bits per colour and picks
 * the one closest to RGBA 8888. The context factory creates a matching ES 2 context. Native state
 * is rebuilt on each surface size change from LibraryActivity.backgroundBitmap as it is at that
 * moment.
 */
package com.elterio.mprp;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.elterio.mprp.activity.LibraryActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLBgView extends GLSurfaceView {

	public GLBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupGl(context);
	}

	private void setupGl(Context ctx) {
        setEGLContextFactory(new ContextFactory());
        // Zero depth and stencil minimums let every config pass that filter, so only colour
        // distance decides.
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));
        setRenderer(new RippleRenderer());

        // Frames are drawn only after requestRender, so the animation continues only because
        // onDrawFrame requests again.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

    public void rippleAt(float x, float y) {
        GLRippleLib.initiateRippleAtLocation(x, y);
        // Without this request, the new ripple would not appear until something else triggered a
        // frame.
        requestRender();
    }

	private class RippleRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onDrawFrame(GL10 gl) {
            // Keep rendering while the ripple is still animating.
            if (GLRippleLib.drawFrame() == 1) {
                requestRender();
            }
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {

            // h / 90 is integer division before it becomes a float: h = 1920 gives 21 rather than
            // 21.33, and any height below 90 gives 0.
            GLRippleLib.init(w, h, h / 90, 4, LibraryActivity.backgroundBitmap);
            // Every resize reinitialises the native state and starts a ripple at (100, 100), so
            // the first frames after a size change animate.
            GLRippleLib.initiateRippleAtLocation(100.0f, 100.0f);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

	}

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        private static int rendererType = EGL14.EGL_OPENGL_ES2_BIT;
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
        /**
         * These are only minimums, and eglChooseConfig returns every config meeting them;
         * selectBestConfig does the ranking.
         */
        private static int[] configSpec = {
                EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, rendererType, EGL10.EGL_NONE
        };

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        /**
         * A one-element output array that is reused by every attribute query.
         */
        private int[] attribValue = new int[1];
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attr, this.attribValue)) {
                return this.attribValue[0];
            }
            return defaultValue;
        }

        // Picks the config whose color sizes are closest to the requested ones,
        // among those meeting the minimum depth and stencil sizes.
        public EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig best = null;
            // Any real config scores below 1000. The result is null when no config passes the
            // depth and stencil test. Ties keep the earlier config: a 5/6/5/0 config scores
            // 3+2+3+8 = 16, and 8/8/8/8 scores 0.
            int bestDistance = 1000;

            for (EGLConfig config : configs) {
                int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (depth >= depthSize && stencil >= stencilSize) {

                    int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    int distance = Math.abs(red - redSize) + Math.abs(green - greenSize) + Math.abs(blue - blueSize) + Math.abs(alpha - alphaSize);
                    if (distance < bestDistance) {
                        best = config;
                        bestDistance = distance;
                    }


                }
            }
            return best;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] numConfig = new int[1];
            // This first call, with a null array, only counts the matches, which sizes the array
            // for the second call.
            egl.eglChooseConfig(display, configSpec, null, 0, numConfig);

            int nc = numConfig[0];
            if (nc <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[nc];
            egl.eglChooseConfig(display, configSpec, configs, nc, numConfig);
            return selectBestConfig(egl, display, configs);
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // Client version 2 matches the ES2 renderable bit required in configSpec.
            int[] contextSpec = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextSpec);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
}
