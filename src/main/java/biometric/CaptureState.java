package biometric;

/**
 * The state of the RD service's device and of the last capture, kept across calls.
 */
public class CaptureState {
    public static String deviceKey = "";
    public static String modality = "";
    public static String errCode = "";
    /** The environment that the PID options name. */
    public static String env = "P";
    /** The start of the data hashed into wadh. */
    public static String wadhPrefix = "2.5";
    public static String wadhModality = "";
    public static String wadhFirstFlag = "";
    public static String wadhSecondFlag = "";
    public static String wadhThirdFlag = "";
    public static String wadhFourthFlag = "";
    public static String dpId = "";
    public static String rdsId = "";
    public static String rdsVer = "";
    public static String dc = "";
    public static String mc = "";
    public static String mi = "";
    public static String srno = "";
    public static String modelSerial = "";
    public static String keyFirstPart = "";
    public static String keySecondPart = "";
    public static String keyThirdPart = "";
    public static String infoDpId = "";
    public static String captureSessionId = "";
    public static String ci = "";
}
