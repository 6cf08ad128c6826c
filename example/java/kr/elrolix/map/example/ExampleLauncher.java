package kr.elrolix.map.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.evrevik.libvworld.map.GLView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GLHostStandIn;
import standin.ServiceStandIn;

/**
 * Runs the example as a device would, under Robolectric: the engine stand-in (libXDWorld on
 * java.library.path), the GL host stand-in on the map view, and the service stand-in on this
 * machine, idling the main looper until the example has finished or shown its place.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleLauncher.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runExample() throws Exception {
        ServiceStandIn service = new ServiceStandIn(Integer.getInteger("safemap.stub.port", 18080),
                new File(System.getProperty("safemap.stub.dir", "stubs")));
        try {
            run();
        } finally {
            service.stop();
        }
    }

    /** Starts the example; returns it once it has finished or shown its place. */
    public static ExampleActivity run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        if (activity.isFinishing())
            return activity;
        GLHostStandIn host = new GLHostStandIn((GLView) activity.getApi().getMapView().getChildAt(0));
        host.start();
        try {
            long end = System.currentTimeMillis() + 30000;
            while (!activity.isShown() && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println(activity.isShown() ? "example: done" : "example: the map did not load");
        } finally {
            host.stop();
        }
        return activity;
    }
}
