package in.nic.sickle_cell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messaging.PlatformChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does, under Robolectric: launches the package's launcher activity, plays the Dart side's
 * calls given in -Dcalls, and plays the RD service with the replies in the folder given by -Drdservice.
 * Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final String CHANNEL = "samples.flutter.dev/biometric";

    @Test
    public void start() throws Exception {
        File rdservice = new File(System.getProperty("rdservice", "stubs/rdservice"));
        Application app = RuntimeEnvironment.getApplication();
        // Without its folder the RD service is not installed: its intents find no activity.
        shadowOf(app).checkActivities(!rdservice.isDirectory());
        Activity activity = launch();
        String calls = System.getProperty("calls",
                "reinitialize,getDeviceInfo,getDeviceInfo,captureFinger,captureFinger,renderPID");
        for (String method : calls.split(",")) {
            System.out.println("call " + method + " -> " + call(activity, method));
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                started.add(next);
            }
            for (ShadowActivity.IntentForResult request : started) {
                StringBuilder line = new StringBuilder("intent " + request.intent.getAction());
                if (request.intent.getExtras() != null) {
                    for (String key : request.intent.getExtras().keySet()) {
                        line.append(' ').append(key).append('=').append(request.intent.getStringExtra(key));
                    }
                }
                System.out.println(line);
                File[] replies = rdservice.listFiles();
                Arrays.sort(replies);
                Intent data = new Intent();
                for (File reply : replies) {
                    data.putExtra(reply.getName().replaceFirst("\\.xml$", ""),
                            new String(Files.readAllBytes(reply.toPath()), StandardCharsets.UTF_8).trim());
                }
                shadowOf(activity).receiveResult(request.intent,
                        replies.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        }
    }

    /** Launches the activity that the package manager names for the app's package. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Sends a method call from the Dart side through the activity's engine, and gives its answer as text. */
    static String call(Activity activity, String method) {
        StringBuilder answer = new StringBuilder();
        ((FlutterActivity) activity).getFlutterEngine().getDartExecutor().send(CHANNEL, method, new PlatformChannel.Result() {
            @Override
            public void success(Object result) {
                answer.append(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.append("error ").append(errorCode).append(' ').append(errorMessage);
            }

            @Override
            public void notImplemented() {
                answer.append("notImplemented");
            }
        });
        return answer.toString();
    }
}
