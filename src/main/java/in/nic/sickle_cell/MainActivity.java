/*
 * Hosts the Flutter screen and bridges a method channel to external biometric capture activities
 * started by intent. Dart polls the channel. A first call resets state, launches a device-info or
 * capture activity and answers "init". onActivityResult later parses the returned XML into the
 * static CaptureState fields and the static captureResult and errorMessage strings, which a repeat
 * of the same call reports as "success: ..." or "failed: ...". buildPidOptions and computeWadh
 * build the request XML for the capture activity, and reinitialize clears the shared state so a
 * new round can start.
 */
package in.nic.sickle_cell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Base64;

import biometric.CaptureState;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import messaging.PlatformChannel;

public class MainActivity extends FlutterActivity{
    /**
     * Channel name that Dart must use to reach the handler registered in configureFlutterEngine.
     */
    private static final String CHANNEL = "samples.flutter.dev/biometric";
    /**
     * Filled from the DeviceInfo, Skey, Hmac and Data parts of a successful capture reply in
     * onActivityResult; each successful capture overwrites them.
     */
    private String dpId, rdsId, rdsVersion, sessionKey, hmac, pidData, dataType, certIdentifier, deviceCode, machineCode;
    /**
     * buildPidOptions sets this true for a multi-finger request (fType 2) and false for a
     * single-finger one; a capture error also sets it false, and the automatic retry on error code
     * 110 sets it true.
     */
    public boolean retryPending = false;
    /**
     * The reinitialize call resets all four to empty; wadhValue holds the last digest from
     * computeWadh, and modelId and serialNumber hold the trimmed values from the last successful
     * capture.
     */
    private String wadhValue = "", sessionId = "", serialNumber = "", modelId = "";
    /**
     * Static, so every instance shares it and it survives activity recreation; a non-empty value
     * makes getDeviceInfo, captureFinger and captureFace answer "failed: ..." until reinitialize
     * clears it.
     */
    public static String errorMessage = "";
    /**
     * Raw XML from the last capture activity; while it is empty, the capture methods start a new
     * capture instead of reporting one.
     */
    public static String captureResult = "";
    /**
     * DEVICE_INFO extra from the last device-info reply; it is parsed for device attributes only
     * when the service reports READY.
     */
    public String deviceInfo;


    /**
     * Registers the channel handler. Each method answers at once, but the results of launched
     * activities only arrive later through onActivityResult, so Dart has to call the same method
     * again to collect them.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new PlatformChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
                .setCallHandler(
                        (call, result) -> {
                            // getDeviceInfo: with no error and no device key yet, it clears state,
                            // launches the device-info activity and answers "init"; once
                            // onActivityResult has built CaptureState.deviceKey, it answers
                            // "success: " plus that key.
                            if (call.method.equals("getDeviceInfo")) {
                                if (errorMessage == "") {
                                    if(CaptureState.deviceKey == "") {// No device info read yet
                                        CaptureState.deviceKey = "";
                                        captureResult = "";
                                        errorMessage = "";
                                        // If no device-info service is installed,
                                        // requestDeviceInfo sets errorMessage instead, and the
                                        // next call answers "failed: ...".
                                        requestDeviceInfo();
                                        result.success("init");
                                    }else {
                                        result.success("success: " + CaptureState.deviceKey);
                                    }
                                } else {
                                    result.success("failed: " + errorMessage);
                                }
                            } else if (call.method.equals("captureFinger")) {
                                if (errorMessage == "") {
                                    if (captureResult == "") {
                                        CaptureState.deviceKey = "";
                                        captureResult = "";
                                        errorMessage = "";
                                        // The modality must be set before buildPidOptions and
                                        // launchCapture, because both choose their attributes and
                                        // their intent from it.
                                        CaptureState.modality = "F";
                                        // One finger with multiFinger true, so the request carries
                                        // fType 2 and retryPending becomes true.
                                        String pidOption = buildPidOptions(1, true);
                                        launchCapture(pidOption);
                                        result.success("init");
                                    }else{
                                        result.success("success: " + captureResult);

                                    }
                                } else {
                                    result.success("failed: " + errorMessage);
                                }
                            } else if (call.method.equals("captureFace")) {
                                // This runs before the error check, so even a failed or finished
                                // call leaves the face modality in place for onActivityResult.
                                CaptureState.modality = "P";
                                if(errorMessage.isEmpty()) {
                                    if (captureResult == "") {

                                        CaptureState.deviceKey = "";
                                        captureResult = "";
                                        errorMessage = "";
                                        // Transaction id is the current Unix time in whole
                                        // seconds; for example, 12345678 ms gives "12345".
                                        String txnId = Long.toString((System.currentTimeMillis() / 1000));
                                        // The face request is a fixed XML string rather than
                                        // buildPidOptions output; only the txnId value is inserted
                                        // into it.
                                        String pidOption = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"2.0\" env=\"P\">" +
                                                "<Opts fCount=\"1\" fType=\"1\" iCount=\"1\" iType=\"1\" pCount=\"1\" pType=\"0\" format=\"\" pidVer=\"2.0\" wadh= \"HzHcM1lgshaAElEgZPz8LrzBeugY9KQ/NMuunxOxtSE=\" /><CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/></CustOpts></PidOptions>";

                                        launchCapture(pidOption);
                                        result.success("init");

                                    }else{
                                        // The result is handed over once: emptying captureResult
                                        // makes the next captureFace call start a new capture.
                                        result.success("success: " + captureResult);
                                        captureResult = "";
                                    }
                                }else{
                                    result.success("failed: " + errorMessage);
                                }
                            }else if(call.method.equals("renderPID")){
                                if(captureResult != null){
                                    result.success(captureResult);
                                }else{
                                    result.error("UNAVAILABLE", "Finger capture could not be completed successfully", null);
                                }
                            }else if (call.method.equals("reinitialize")) {
                                errorMessage = "";
                                CaptureState.modality = "";
                                CaptureState.errCode = "";
                                wadhValue = "";
                                captureResult = "";
                                sessionId = "";
                                serialNumber = "";
                                modelId = "";
                                CaptureState.deviceKey = "";
                                result.success("reinit");
                            }
                            else {
                                // Method names not handled above are reported back to Dart as not
                                // implemented.
                                result.notImplemented();
                            }
                        }
                );
    }

    /**
     * Starts the external capture activity for the current CaptureState.modality. A pidOption
     * starting with "ERROR", which is how buildPidOptions reports failure, becomes errorMessage
     * instead of being sent.
     */
    private void launchCapture(String pidOption) {
        if (pidOption.startsWith("ERROR")) {
            errorMessage = pidOption + " occurred while generating PID Option XML";

        } else {
            Intent captureIntent = null;
            // The fingerprint and iris services take the XML under PID_OPTIONS; the face service
            // expects it under "request", set below.
            String nameXML = "PID_OPTIONS";
            if (CaptureState.modality.equalsIgnoreCase("F")) {// finger
                captureIntent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
            } else if (CaptureState.modality.equalsIgnoreCase("I")) {// iris
                captureIntent = new Intent("in.gov.uidai.rdservice.iris.CAPTURE");
            } else if (CaptureState.modality.equalsIgnoreCase("P")) {//face
                captureIntent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                nameXML = "request";
            } else {
                // Any other modality, including the empty one left by reinitialize, launches
                // nothing and leaves errorMessage untouched, so later capture calls keep answering
                // "init".
                return;
            }
            // Request code 2 tells onActivityResult to treat the reply as capture data rather than
            // device information.
            this.startActivityForResult(captureIntent.putExtra(nameXML, pidOption), 2);
        }

    }


    /**
     * Builds the PidOptions XML with DOM for the current modality and serializes it into a single
     * line without the XML declaration. fingerCount and multiFinger matter only for modality F. On
     * a parser or transformer failure it returns a string starting with "ERROR", which
     * launchCapture turns into errorMessage.
     */
    private String buildPidOptions(int fingerCount, boolean multiFinger) {
        String pidOptions = "";

        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            dbfac.setNamespaceAware(true);
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

            org.w3c.dom.Document doc = docBuilder.newDocument();
            // Standalone is marked on the document here and again on the transformer output below.
            doc.setXmlStandalone(true);
            org.w3c.dom.Element pidE = doc.createElement("PidOptions");
            doc.appendChild(pidE);

            org.w3c.dom.Attr attr = doc.createAttribute("ver");
            attr.setValue("1.0");
            pidE.setAttributeNode(attr);

            // All capture settings are attributes on a single Opts child of the PidOptions root.
            org.w3c.dom.Element opts = doc.createElement("Opts");
            pidE.appendChild(opts);

            // At most one of these three branches adds modality-specific counts; any other
            // modality gets only the common attributes below.
            if (CaptureState.modality.equalsIgnoreCase("F")) { // 1. FP
                attr = doc.createAttribute("fCount");
                attr.setValue(String.valueOf(fingerCount));

                opts.setAttributeNode(attr);
                attr = doc.createAttribute("fType");
                // multiFinger false gives fType 0, which is what the automatic retry on error code
                // 110 requests.
                if (multiFinger == true) {
                    retryPending = true;
                    attr.setValue("2");
                } else {
                    retryPending = false;
                    attr.setValue("0");
                }
                opts.setAttributeNode(attr);
            } else if (CaptureState.modality.equalsIgnoreCase("I")) { // 2. Iris
                attr = doc.createAttribute("iCount");
                attr.setValue("1");
                opts.setAttributeNode(attr);

                attr = doc.createAttribute("iType");
                attr.setValue("0");
                opts.setAttributeNode(attr);
            } else if (CaptureState.modality.equalsIgnoreCase("P")) { // 3. FACE

                // Face requests ask for pCount 0 and pType 0.
                attr = doc.createAttribute("pCount");
                attr.setValue("0");
                opts.setAttributeNode(attr);

                attr = doc.createAttribute("pType");
                attr.setValue("0");
                opts.setAttributeNode(attr);
            }
            // These attributes are added for every modality: format 0, pidVer 2.0 and timeout
            // 5000.
            attr = doc.createAttribute("format");
            attr.setValue("0");
            opts.setAttributeNode(attr);
            attr = doc.createAttribute("pidVer");
            attr.setValue("2.0");
            opts.setAttributeNode(attr);
            attr = doc.createAttribute("timeout");
            attr.setValue("5000");
            opts.setAttributeNode(attr);
            // The otp attribute is created but never added to the options
            attr = doc.createAttribute("otp");
            attr.setValue("");
            // The env value is copied unchanged from the shared CaptureState.
            attr = doc.createAttribute("env");
            attr.setValue(CaptureState.env);
            opts.setAttributeNode(attr);
            attr = doc.createAttribute("wadh");
            // computeWadh also stores its result in wadhValue and updates the wadh fields of
            // CaptureState.
            wadhValue = computeWadh("");
            attr.setValue(wadhValue);
            opts.setAttributeNode(attr);
            // posh is added for every modality, but only finger and iris give it the value
            // UNKNOWN; for face it stays an empty attribute.
            attr = doc.createAttribute("posh");
            if (CaptureState.modality.equalsIgnoreCase("F") || CaptureState.modality.equalsIgnoreCase("I")) {
                attr.setValue("UNKNOWN");
            }
            opts.setAttributeNode(attr);

            // A Transformer turns the DOM into text; the standalone output property affects only
            // the declaration, which is stripped below anyway.
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
            DOMSource source = new DOMSource(doc);

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            trans.transform(source, result);
            String xmlString = sw.getBuffer().toString();
            // Line breaks are removed so the XML sits on one line, escaped angle brackets are
            // restored, and the leading declaration is cut out; for example, "<?xml
            // version=...?><PidOptions ver="1.0">..." becomes "<PidOptions ver="1.0">...".
            pidOptions = xmlString.replaceAll("\n|\r", "");
            pidOptions = pidOptions.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            pidOptions = pidOptions.replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();


        } catch (ParserConfigurationException pce) {
            // Each of the three failures returns a message starting with "ERROR", the prefix that
            // launchCapture checks for.
            pidOptions = "ERROR in PID formation";
        } catch (TransformerConfigurationException tce) {
            pidOptions = "ERROR in PID formation";
        } catch (TransformerException tfe) {
            pidOptions = "ERROR  in PID formation";
        }
        return pidOptions;
    }

    /**
     * Asks the fingerprint service for its device information with request code 1, after setting
     * modality F; onActivityResult parses the reply. If no activity handles the intent, the
     * exception is caught and errorMessage asks the user to install a compatible service.
     */
    public void requestDeviceInfo() {
        try {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            CaptureState.modality = "F";
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            errorMessage = "please download the compatible RD service to continue";
        }
    }

    /**
     * Hashes the prefix, modality and four flags from CaptureState with SHA-256 and returns the
     * digest in Base64 without line breaks, also storing it in wadhValue. The flags are fixed to
     * Y, N, N, N before hashing, so with modality F the hashed text is wadhPrefix followed by
     * "FYNNN". Returns an empty string if SHA-256 is unavailable.
     */
    public String computeWadh(String Skey) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
        }
        // Copies the current modality, so the hash follows whatever modality was chosen before
        // buildPidOptions ran.
        CaptureState.wadhModality = CaptureState.modality;
        CaptureState.wadhFirstFlag = "Y";
        CaptureState.wadhSecondFlag = "N";
        CaptureState.wadhThirdFlag = "N";
        CaptureState.wadhFourthFlag = "N";
        String dataToHash = CaptureState.wadhPrefix + CaptureState.wadhModality + CaptureState.wadhFirstFlag +
                CaptureState.wadhSecondFlag + CaptureState.wadhThirdFlag + CaptureState.wadhFourthFlag;

        if (digest != null) {
            if (dataToHash != null) {
                try {
                    // Java platforms must support UTF-8, so this catch is not expected to run.
                    digest.update(dataToHash.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                // A SHA-256 digest is 32 bytes, so the result is a 44-character Base64 string
                // ending in one "=".
                wadhValue = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                return wadhValue;
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Handles replies from both launched activities: request code 1 carries device information and
     * code 2 carries capture data. Nothing is returned directly; results go into errorMessage,
     * captureResult and the CaptureState fields for the next channel call to read. Any exception,
     * such as a null data intent or a missing attribute, is caught at the end and turned into
     * errorMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {

            // Calling the superclass first lets the engine's plugins also receive the activity
            // result.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK && requestCode == 1) {//device info
                final String infoXML = data.getStringExtra("RD_SERVICE_INFO");


                // A NOTREADY status is found by a plain text search; the service's info attribute
                // is then read into a message asking the user to connect the device.
                if (infoXML != null && infoXML.contains("NOTREADY")) {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder deviceBuilder = dbFactory.newDocumentBuilder();
                    Document deviceDoc = deviceBuilder.parse(new InputSource(new StringReader(infoXML)));
                    NodeList ndl = deviceDoc.getElementsByTagName("RDService");
                    Node nodeDoc = ndl.item(0);
                    String rdServiceInfo = nodeDoc.getAttributes().getNamedItem("info").getNodeValue();
                    errorMessage = rdServiceInfo + " Please connect biometric device and restart application.";

                } else {


                    // DEVICE_INFO with empty text or an ERROR:- prefix sets errorMessage and
                    // returns before any parsing.
                    deviceInfo = data.getStringExtra("DEVICE_INFO");


                    if (deviceInfo != null) {
                        if (deviceInfo.equals("") || deviceInfo.isEmpty() == true) {
                            errorMessage ="Error occurred in DeviceInfo DATA XML";
                            return;
                        }

                        if (deviceInfo.startsWith("ERROR:-")) {
                            errorMessage = deviceInfo;
                            return;
                        }

                    }
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
                    // The status comes from the RD_SERVICE_INFO text, not from DEVICE_INFO; only
                    // READY leads on to parsing the device attributes.
                    Document doc = docBuilder.parse(new InputSource(new StringReader(infoXML)));
                    NodeList ndlDeviceInfo = doc.getElementsByTagName("RDService");
                    Node node = ndlDeviceInfo.item(0);
                    String deviceInfoXMLStatus = node.getAttributes().getNamedItem("status").getNodeValue();
                    if (deviceInfoXMLStatus != null && deviceInfoXMLStatus.equals("READY")) {
                        DocumentBuilder deviceBuilder = dbFactory.newDocumentBuilder();
                        docBuilder.setEntityResolver(null);
                        Document deviceDoc = deviceBuilder.parse(new InputSource(new StringReader(deviceInfo)));
                        XPath xPath = XPathFactory.newInstance().newXPath();
                        // XPath string evaluation gives an empty string for a missing attribute,
                        // so absent attributes become empty fields rather than null.
                        CaptureState.dpId = (String) xPath.compile("/DeviceInfo/@dpId").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.rdsId = (String) xPath.compile("/DeviceInfo/@rdsId").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.rdsVer = (String) xPath.compile("/DeviceInfo/@rdsVer").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.dc = (String) xPath.compile("/DeviceInfo/@dc").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.mc = (String) xPath.compile("/DeviceInfo/@mc").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.mi = (String) xPath.compile("/DeviceInfo/@mi").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.srno = (String) xPath.compile("/DeviceInfo/@srno").evaluate(deviceDoc, XPathConstants.STRING);
                        CaptureState.modelSerial = CaptureState.mi+ CaptureState.srno;


                        // The first and third key parts are both dpId, and infoDpId keeps the dpId
                        // read at info time.
                        CaptureState.keyFirstPart =  CaptureState.dpId ;
                        CaptureState.keySecondPart = CaptureState.mi ;
                        CaptureState.keyThirdPart = CaptureState.dpId;
                        CaptureState.infoDpId = CaptureState.dpId ;


                        // The device key joins dpId, mi, dpId again and dc with its hyphens
                        // removed; for example, dpId "A", mi "M1" and dc "12-34" give "AM1A1234".
                        // getDeviceInfo reports this key once it is non-empty.
                        CaptureState.deviceKey =  CaptureState.keyFirstPart.trim() +
                                CaptureState.keySecondPart.trim() +
                                CaptureState.keyThirdPart.trim() +
                                CaptureState.dc.replaceAll("-", "").trim();

                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == 2) {//PID Data
                // The capture reply is in the "response" extra for face and in PID_DATA for the
                // other modalities.
                if (requestCode == 2) {//CAPTURE:

                    if (CaptureState.modality
                            .equalsIgnoreCase("P")) {
                        captureResult = data
                                .getStringExtra("response");
                    } else
                        captureResult = data
                                .getStringExtra("PID_DATA");
                    // Empty text or an ERROR:- prefix from the service becomes errorMessage and
                    // nothing is parsed.
                    if (captureResult != null) {
                        if (captureResult.equals("") || captureResult.isEmpty() == true) {
                            errorMessage = "Error occurred in PID DATA XML";
                            return;
                        }

                        if (captureResult.startsWith("ERROR:-")) {
                            errorMessage = captureResult;
                            return;
                        }
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder docBuilder = dbFactory
                                .newDocumentBuilder();
                        Document doc = docBuilder.parse(new InputSource(
                                new StringReader(captureResult)));

                        NodeList ndlPidData = doc
                                .getElementsByTagName("PidData");
                        if (ndlPidData != null) {
                            Element pidDataElement = (Element) ndlPidData.item(0);

                            NodeList ndlPidRespTemp;
                            ndlPidRespTemp = doc.getElementsByTagName("Resp");
                            if (ndlPidRespTemp != null) {
                                Node ndResp = ndlPidRespTemp.item(0);
                                // errCode defaults to "0" and errInfo to empty when the Resp
                                // element lacks those attributes.
                                String errCode = "0";
                                String errInfo = "";

                                Node ndItemsTemp;
                                ndItemsTemp = ndResp.getAttributes().getNamedItem("errCode");
                                if (ndItemsTemp != null)
                                    errCode = ndItemsTemp.getNodeValue();

                                ndItemsTemp = ndResp.getAttributes().getNamedItem("errInfo");
                                if (ndItemsTemp != null)
                                    errInfo = ndItemsTemp.getNodeValue();

                                // Each modality handles errors its own way: iris fails on any
                                // positive code; finger fails on any positive code except 110,
                                // which triggers a single-finger retry; face fails on any positive
                                // code except 731, which falls through to the checks below.
                                if (CaptureState.modality
                                        .equalsIgnoreCase("I")) {
                                    // Integer.parseInt throws on a non-numeric errCode, and the
                                    // outer catch turns that into errorMessage.
                                    if (Integer.parseInt(errCode) > 0) {

                                        errorMessage = "Capture error :- " + errCode + " , " + errInfo;
                                        retryPending = false;
                                        return;

                                    }
                                } else if (CaptureState.modality
                                        .equalsIgnoreCase("F")) {
                                    if (Integer.parseInt(errCode) > 0 && Integer.parseInt(errCode) != 110) {
                                        CaptureState.errCode = errCode;
                                        errorMessage = errInfo;
                                        retryPending = false;
                                        return;
                                    } else if (Integer.parseInt(errCode) == 110) {
                                        // The retry empties captureResult and relaunches with
                                        // fType 0 through launchCapture, so the new reply comes
                                        // back through this method.
                                        retryPending = true;
                                        captureResult = "";
                                        String pidOption = buildPidOptions(1, false);
                                        launchCapture(pidOption);
                                        return;
                                    }
                                } else if (CaptureState.modality
                                        .equalsIgnoreCase("P")) {
                                    if (Integer.parseInt(errCode) > 0 && Integer.parseInt(errCode) != 731) {

                                        CaptureState.errCode = errCode;
                                        errorMessage = errInfo;
                                        retryPending = false;
                                        return;
                                    }
                                }
                            }


                        }
                    }

                    // The reply is parsed again with XPath. Codes 0 and 110 count as success here;
                    // other codes set errorMessage, except 731 for face, which leaves errorMessage
                    // empty so the reply is then reported as a success.
                    if (captureResult != null) {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder docBuilder = dbFactory
                                .newDocumentBuilder();
                        Document doc = docBuilder.parse(new InputSource(
                                new StringReader(captureResult)));
                        XPath xPath = XPathFactory.newInstance().newXPath();
                        String errCode = (String) xPath.compile("/PidData/Resp/@errCode").evaluate(doc, XPathConstants.STRING);

                        if (errCode.equalsIgnoreCase("0") || errCode.equalsIgnoreCase("110")) {


                            // Device attributes are copied into both CaptureState and the instance
                            // fields; mc also has its spaces removed before it is stored in
                            // CaptureState.
                            CaptureState.dpId = dpId = (String) xPath.compile("/PidData/DeviceInfo/@dpId").evaluate(doc, XPathConstants.STRING);
                            CaptureState.rdsId = rdsId = (String) xPath.compile("/PidData/DeviceInfo/@rdsId").evaluate(doc, XPathConstants.STRING);
                            CaptureState.rdsVer = rdsVersion = (String) xPath.compile("/PidData/DeviceInfo/@rdsVer").evaluate(doc, XPathConstants.STRING);
                            CaptureState.dc = deviceCode = (String) xPath.compile("/PidData/DeviceInfo/@dc").evaluate(doc, XPathConstants.STRING);
                            machineCode = ((String) xPath.compile("/PidData/DeviceInfo/@mc").evaluate(doc, XPathConstants.STRING));
                            CaptureState.mc = machineCode.replace(" ", "");
                            CaptureState.mi = modelId = (String) xPath.compile("/PidData/DeviceInfo/@mi").evaluate(doc, XPathConstants.STRING);
                            CaptureState.srno = serialNumber = (String) xPath.compile("/PidData/DeviceInfo/@srno").evaluate(doc, XPathConstants.STRING);
                            sessionId.trim();
                            modelId = modelId.trim();
                            sessionId.trim();
                            serialNumber = serialNumber.trim();

                            // modelSerial joins the trimmed model id and serial number; for
                            // example, mi "M1" and srno "S9" give "M1S9".
                            CaptureState.modelSerial =  modelId  + serialNumber ;
                            CaptureState.keyFirstPart =  sessionId ;
                            CaptureState.keySecondPart = modelId ;
                            CaptureState.keyThirdPart = sessionId ;
                            CaptureState.srno = serialNumber ;
                            CaptureState.captureSessionId =sessionId ;

                            // The certificate id, session key, HMAC, encoded data and data type
                            // are read into fields; the full XML stays in captureResult, which is
                            // what the channel returns.
                            CaptureState.ci = certIdentifier = (String) xPath.compile("/PidData/Skey/@ci").evaluate(doc, XPathConstants.STRING);
                            sessionKey = (String) xPath.compile("/PidData/Skey/text()").evaluate(doc, XPathConstants.STRING);
                            hmac = (String) xPath.compile("/PidData/Hmac/text()").evaluate(doc, XPathConstants.STRING);
                            pidData = (String) xPath.compile("/PidData/Data/text()").evaluate(doc, XPathConstants.STRING);
                            dataType = (String) xPath.compile("/PidData/Data/@type").evaluate(doc, XPathConstants.STRING);

                            // Returning here leaves errorMessage empty, so the next capture call
                            // answers "success: " followed by the XML.
                            return;

                        } else {
                            String errInfo = (String) xPath.compile("/PidData/Resp/@errInfo").evaluate(doc, XPathConstants.STRING);
                            if (!CaptureState.modality.equalsIgnoreCase("P") || Integer.parseInt(errCode) != 731) {
                                CaptureState.errCode = errCode;
                                errorMessage = "Error Info->" + errInfo + " & Error Code-> " + errCode;
                            }
                        }

                    } else {
                        // A capture reply without its extra sets this message, and captureResult
                        // stays null until reinitialize or a new capture replaces it.
                        errorMessage = "Scan Failure";

                    }
                }

            }// end if PID XML
            else if (resultCode == RESULT_CANCELED && requestCode == 2)
                errorMessage = "Scan Failed/Aborted!";

        } catch (Exception e) {
            // Cancelled captures get their own message above; every other failure ends here, with
            // the exception's message appended, for example for a null data intent or a missing
            // status attribute.
            errorMessage = "Error while getting Device info:-" + e.getMessage();
        }
    }
}
