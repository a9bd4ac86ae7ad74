// Stand-in for the GL thread of android.opengl.GLSurfaceView and the device's GPU, for running the game where there is
// no EGL surface (Robolectric). It plays that thread's part on a renderer: onSurfaceCreated, onSurfaceChanged, then
// onDrawFrame in a loop until asked to stop. No GL10 object is handed on (the renderers draw through the static GLES
// classes), and no pixel is drawn.
package android.opengl;

public final class GLThreadStandIn extends Thread {
    private final GLSurfaceView.Renderer renderer;
    private final int width;
    private final int height;
    private volatile boolean exit;

    public GLThreadStandIn(GLSurfaceView.Renderer renderer, int width, int height) {
        super("GLThread stand-in");
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        setDaemon(true);
    }

    @Override
    public void run() {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        while (!exit) {
            renderer.onDrawFrame(null);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Stops drawing after the current frame and waits for the thread to end. */
    public void requestExitAndWait() throws InterruptedException {
        exit = true;
        join();
    }
}
