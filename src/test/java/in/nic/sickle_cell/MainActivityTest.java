/*
 * Drives the launched app's biometric channel as the Dart side would: a test sends a call, answers
 * the RD service intent the app started for a result, then sends the same call again to read the
 * outcome. The first getDeviceInfo, captureFinger or captureFace answers "init" and starts an
 * intent; the next answers "success: ..." or "failed: ...". Outcomes stay until reinitialize,
 * which is why scenarios in one test are separated by it.
 */
package in.nic.sickle_cell;

import static in.nic.sickle_cell.StartApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String READY = "<RDService status=\"READY\" info=\"ok\"/>";
    private static final String DEVICE = "<DeviceInfo dpId=\"DP\" mi=\"MI\" dc=\"1a-2b\"/>";
    /**
     * A capture reply with error code 0; captures answer it whole after "success: ", and renderPID
     * returns it unchanged.
     */
    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"ok\"/><DeviceInfo dpId=\"DP\" mi=\"MI\" dc=\"1a-2b\"/></PidData>";

    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = StartApp.launch();
        assertEquals("reinit", call(activity, "reinitialize"));
    }

    /** Answers the intent that the app started last for a result, and returns it. */
    private Intent reply(int resultCode, String... extras) {
        // Each reply consumes one pending start-for-result request, so it must follow a call that
        // started one.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // Extras come as name and value pairs; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // The reply goes back with the original request so the app can tell which service it
        // answers.
        shadowOf(activity).receiveResult(request, resultCode, data);
        return request;
    }

    /**
     * Completes one getDeviceInfo round with a ready service so capture tests start from a known
     * device; the answer is not read.
     */
    private void deviceReady() {
        call(activity, "getDeviceInfo");
        reply(Activity.RESULT_OK, "RD_SERVICE_INFO", READY, "DEVICE_INFO", DEVICE);
    }

    @Test
    public void launcherActivityOpensTheChannel() {
        assertTrue(activity instanceof MainActivity);
        assertEquals("in.nic.sickle_cell", activity.getPackageName());
        // A method name the app does not handle answers notImplemented.
        assertEquals("notImplemented", call(activity, "unknownMethod"));
    }

    @Test
    public void getDeviceInfoGivesTheKeyOfAReadyDevice() {
        assertEquals("init", call(activity, "getDeviceInfo"));
        Intent request = reply(Activity.RESULT_OK, "RD_SERVICE_INFO", READY, "DEVICE_INFO", DEVICE);
        assertEquals("in.gov.uidai.rdservice.fp.INFO", request.getAction());
        // The key joins dpId, mi, dpId again and dc without its dashes: DP + MI + DP + 1a2b gives
        // DPMIDP1a2b.
        assertEquals("success: DPMIDP1a2b", call(activity, "getDeviceInfo"));
    }

    @Test
    public void getDeviceInfoFails() {
        call(activity, "getDeviceInfo");
        // A NOTREADY status fails with the service's info text followed by a fixed hint to connect
        // the device.
        reply(Activity.RESULT_OK, "RD_SERVICE_INFO", "<RDService status=\"NOTREADY\" info=\"No device\"/>");
        assertEquals("failed: No device Please connect biometric device and restart application.",
                call(activity, "getDeviceInfo"));

        call(activity, "reinitialize");
        call(activity, "getDeviceInfo");
        // Device info starting with ERROR:- fails with that text unchanged.
        reply(Activity.RESULT_OK, "RD_SERVICE_INFO", READY, "DEVICE_INFO", "ERROR:-no info");
        assertEquals("failed: ERROR:-no info", call(activity, "getDeviceInfo"));

        call(activity, "reinitialize");
        // With activity checking on, an intent that no installed activity handles cannot start;
        // the first call still answers init, and the second reports that the RD service is
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("init", call(activity, "getDeviceInfo"));
        assertEquals("failed: please download the compatible RD service to continue", call(activity, "getDeviceInfo"));
    }

    @Test
    public void captureFingerGivesThePidDataAndRenderPidShowsIt() {
        deviceReady();
        assertEquals("init", call(activity, "captureFinger"));
        Intent request = reply(Activity.RESULT_OK, "PID_DATA", PID);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", request.getAction());
        String options = request.getStringExtra("PID_OPTIONS");
        // The finger options must name env P, one finger, fType 2 and a fixed wadh; the options
        // text is the assertion message, shown on failure.
        assertTrue(options, options.contains("env=\"P\"") && options.contains("fCount=\"1\"") && options.contains("fType=\"2\"")
                && options.contains("wadh=\"E0jzJ/P8UopUHAieZn8CKqS4WPMi5ZSYXgfnlfkWjrc=\""));
        assertEquals("success: " + PID, call(activity, "captureFinger"));
        // renderPID returns the last PID data without the "success: " prefix.
        assertEquals(PID, call(activity, "renderPID"));
    }

    @Test
    public void captureFingerAfterReinitializeOrAFaceCaptureUsesTheFingerService() {
        // The finger service is used even without a getDeviceInfo round first.
        assertEquals("init", call(activity, "captureFinger"));
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", reply(Activity.RESULT_OK, "PID_DATA", PID).getAction());

        call(activity, "reinitialize");
        call(activity, "captureFace");
        reply(Activity.RESULT_OK, "response", PID);
        call(activity, "captureFace");
        // After a face capture has been read, a finger capture starts fresh with fType 2 again.
        assertEquals("init", call(activity, "captureFinger"));
        Intent request = reply(Activity.RESULT_OK, "PID_DATA", PID);
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", request.getAction());
        assertTrue(request.getStringExtra("PID_OPTIONS").contains("fType=\"2\""));
    }

    @Test
    public void captureFingerRetriesWithFType0OnCode110() {
        deviceReady();
        call(activity, "captureFinger");
        // Code 110 makes the app start a second capture at once with fType 0, without another
        // call; the next reply answers that retry.
        reply(Activity.RESULT_OK, "PID_DATA", "<PidData><Resp errCode=\"110\" errInfo=\"retry\"/></PidData>");
        Intent retry = reply(Activity.RESULT_OK, "PID_DATA", PID);
        assertTrue(retry.getStringExtra("PID_OPTIONS").contains("fType=\"0\""));
        assertEquals("success: " + PID, call(activity, "captureFinger"));
    }

    @Test
    public void captureFingerFails() {
        deviceReady();
        call(activity, "captureFinger");
        // Code 720 fails with its errInfo alone.
        reply(Activity.RESULT_OK, "PID_DATA", "<PidData><Resp errCode=\"720\" errInfo=\"Device busy\"/></PidData>");
        assertEquals("failed: Device busy", call(activity, "captureFinger"));

        call(activity, "reinitialize");
        deviceReady();
        call(activity, "captureFinger");
        // A cancelled result fails as aborted.
        reply(Activity.RESULT_CANCELED);
        assertEquals("failed: Scan Failed/Aborted!", call(activity, "captureFinger"));

        call(activity, "reinitialize");
        deviceReady();
        call(activity, "captureFinger");
        // An OK result without PID_DATA fails, and renderPID then answers an UNAVAILABLE error.
        reply(Activity.RESULT_OK);
        assertEquals("failed: Scan Failure", call(activity, "captureFinger"));
        assertEquals("error UNAVAILABLE Finger capture could not be completed successfully", call(activity, "renderPID"));
    }

    @Test
    public void captureFaceGivesItsResponseOnce() {
        assertEquals("init", call(activity, "captureFace"));
        Intent request = reply(Activity.RESULT_OK, "response", PID);
        assertEquals("in.gov.uidai.rdservice.face.CAPTURE", request.getAction());
        // The face request goes in the "request" extra with its own wadh, written with a space
        // after the equals sign, which the check matches exactly.
        assertTrue(request.getStringExtra("request").contains("wadh= \"HzHcM1lgshaAElEgZPz8LrzBeugY9KQ/NMuunxOxtSE=\""));
        assertEquals("success: " + PID, call(activity, "captureFace"));
        // Once read, a face result is gone: the next captureFace starts a new round.
        assertEquals("init", call(activity, "captureFace"));

        // Code 731 still counts as a successful face capture.
        String tolerated = "<PidData><Resp errCode=\"731\" errInfo=\"face\"/></PidData>";
        reply(Activity.RESULT_OK, "response", tolerated);
        assertEquals("success: " + tolerated, call(activity, "captureFace"));
    }

    @Test
    public void reinitializeClearsAnError() {
        call(activity, "getDeviceInfo");
        reply(Activity.RESULT_OK, "RD_SERVICE_INFO", READY, "DEVICE_INFO", "ERROR:-no info");
        assertTrue(call(activity, "getDeviceInfo").startsWith("failed: "));
        // reinitialize clears the stored failure, so getDeviceInfo starts a new round.
        assertEquals("reinit", call(activity, "reinitialize"));
        assertEquals("init", call(activity, "getDeviceInfo"));
    }
}
