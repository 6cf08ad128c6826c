package standin;

import android.opengl.GLException;

import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.GLView;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread of a GLSurfaceView, which never gets a surface under Robolectric. On a
 * thread of its own it calls the view's renderer as a device would: onSurfaceCreated, then
 * onSurfaceChanged with GLRenderer's size, then onDrawFrame every few milliseconds until stopped.
 * Its GL10 does nothing but glReadPixels, which gives a plain frame as a device does: rows from the
 * bottom, bytes in RGBA order; the lower half is LOWER and the upper half UPPER (both ARGB).
 */
public class GLHostStandIn {
    public static final int LOWER = 0xFF2E8B3A;
    public static final int UPPER = 0xFF3A6ED8;

    private final GLRenderer renderer;
    private volatile boolean running;
    /** When set, the next glReadPixels fails as a device's GL does on an error, with GLException. */
    public volatile boolean failNextRead;
    private Thread thread;

    public GLHostStandIn(GLView view) {
        renderer = view._glRenderer;
    }

    public void start() {
        running = true;
        thread = new Thread(() -> {
            GL10 gl = gl10();
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, GLRenderer._width, GLRenderer._height);
            while (running) {
                renderer.onDrawFrame(gl);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GL thread stand-in");
        thread.start();
    }

    public void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    private GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        if (failNextRead) {
                            failNextRead = false;
                            throw new GLException(GL10.GL_INVALID_OPERATION);
                        }
                        readPixels((int) args[2], (int) args[3], (IntBuffer) args[6]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });
    }

    private static void readPixels(int width, int height, IntBuffer pixels) {
        for (int row = 0; row < height; row++) {
            int argb = row < height / 2 ? LOWER : UPPER;
            // RGBA bytes in memory, read back as a little-endian int: A B G R from the top byte.
            int rgba = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
            for (int col = 0; col < width; col++)
                pixels.put(row * width + col, rgba);
        }
    }
}
