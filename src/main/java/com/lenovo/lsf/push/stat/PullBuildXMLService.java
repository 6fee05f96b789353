/*
 * Turns device, dynamic-state and feedback value objects into one XML document and then
 * RSA-encrypts it with RSAUtil.encodeSecret. buildAllXmlSecret calls buildAllXml, which opens a
 * single XmlSerializer over an in-memory UTF-8 stream. It hands that serializer in turn to
 * buildDevice, buildDynamicData and buildFeedBackData, each writing its own section inside the
 * StaData root and writing nothing when its object is null. Inside a section, a null leaf value
 * still yields an empty element, while a null sub-object (AppInfo, ChannelInfo, CellInfo,
 * DataAccInfo) drops its whole element. buildAllXml and buildAllXmlSecret catch exceptions and
 * return null instead.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.util.Xml;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DeviceID;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.sdac.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * Statistical data encapsulates name
 */
public class PullBuildXMLService {

    /**
     * Key string handed to RSAUtil.encodeSecret for every encrypted payload; it is built from two
     * concatenated literals, so editing either half changes the key.
     */
    public static final String ENC_PUB_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJLzBpCJiZF79j3xfX9W5OwU7CRUlhs"
            + "_IjvBcDPHSxeJAQogKnPHfG4Pa7iNX8trRKitZKHHDwNW0b_pWyFqSvMCAwEAAQ";

    
    /**
         * Splicing XML files
         */
    public synchronized static String buildAllXml(Device device, DynamicData dynaData, FeedBackData feedData) {
        // Stays null if any step below throws, so callers get null rather than partial XML.
        String str = null;
        try {
            // The whole document is buffered in memory and only decoded to a String after flush,
            // so the serializer must be flushed before toByteArray is read.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "utf-8");
            // Section order Device, DynaData, FBData is fixed by the three calls below; each
            // builder writes into the already open StaData element and must leave its own tags
            // balanced, or the closing StaData tag will not match.
            serializer.startTag(null, "StaData");
            buildDevice(serializer, device);
            buildDynamicData(serializer, dynaData);
            buildFeedBackData(serializer, feedData);
            serializer.endTag(null, "StaData");
            // endDocument closes any tags still open and flush pushes buffered output into out;
            // without flush the byte array could be incomplete.
            serializer.endDocument();
            serializer.flush();
            // Bytes are decoded with the same utf-8 charset the serializer encoded with, so
            // non-ASCII values survive the round trip.
            str = new String(out.toByteArray(), "utf-8");
        } catch (Exception e) {
            // Failures are only printed; the method then returns null.
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Writes the FBData section: display and click message ids as text, then the AppInstalls and
     * EngUpgrades lists, each entry as an App element with the same six children. A null feedData
     * writes nothing, and a null id string yields an empty element.
     */
    private static void buildFeedBackData(XmlSerializer serializer, FeedBackData feedData)
            throws IllegalArgumentException, IllegalStateException, IOException {
        if (feedData != null) {
            // <FBData>
            serializer.startTag(null, "FBData");
            // <DisMessages></DisMessages>
            serializer.startTag(null, "DisMessages");
            if (feedData.getDisplayMessageIds() != null)
                serializer.text(feedData.getDisplayMessageIds());
            serializer.endTag(null, "DisMessages");
            // <ClicMessages></ClicMessages>
            serializer.startTag(null, "ClicMessages");
            if (feedData.getClickMessagesIds() != null)
                serializer.text(feedData.getClickMessagesIds());
            serializer.endTag(null, "ClicMessages");
            // <AppInstalls>
            serializer.startTag(null, "AppInstalls");
            // getAppInstalls must return a non-null iterable; a null list makes the for-each throw
            // NullPointerException, which buildAllXml catches and turns into a null result. Null
            // entries are skipped, so a list of [a, null, b] yields two App elements.
            for (AppInstall app : feedData.getAppInstalls()) {
                if (app != null) {
                    // <App>
                    serializer.startTag(null, "App");
                    // <MessageFBID></MessageFBID>
                    serializer.startTag(null, "MessageFBID");
                    if (app.getMessageFBID() != null)
                        serializer.text(app.getMessageFBID());
                    serializer.endTag(null, "MessageFBID");
                    // <PackName></PackName>
                    serializer.startTag(null, "PackName");
                    if (app.getPackageName() != null)
                        serializer.text(app.getPackageName());
                    serializer.endTag(null, "PackName");
                    // <CurrVer></CurrVer>
                    serializer.startTag(null, "CurrVer");
                    if (app.getCurrentVersion() != null)
                        serializer.text(app.getCurrentVersion());
                    serializer.endTag(null, "CurrVer");
                    // <TargetVer></TargetVer>
                    serializer.startTag(null, "TargetVer");
                    if (app.getTargetVersion() != null)
                        serializer.text(app.getTargetVersion());
                    serializer.endTag(null, "TargetVer");
                    // <Result></Result>
                    serializer.startTag(null, "Result");
                    if (app.getResult() != null)
                        serializer.text(app.getResult());
                    serializer.endTag(null, "Result");
                    // <ErrCode></ErrCode>
                    serializer.startTag(null, "ErrCode");
                    if (app.getErrorCode() != null)
                        serializer.text(app.getErrorCode());
                    serializer.endTag(null, "ErrCode");
                    // </App>
                    serializer.endTag(null, "App");
                }
            }
            // </AppInstalls>
            serializer.endTag(null, "AppInstalls");
            // <EngUpgrades>
            serializer.startTag(null, "EngUpgrades");
            // Engine upgrades reuse AppInstall and write the exact App layout of the loop above,
            // only under the EngUpgrades parent; the same non-null list rule and null-entry
            // skipping apply.
            for (AppInstall app : feedData.getEngineUpgrades()) {
                if (app != null) {
                    // <App>
                    serializer.startTag(null, "App");
                    // <MessageFBID></MessageFBID>
                    serializer.startTag(null, "MessageFBID");
                    if (app.getMessageFBID() != null)
                        serializer.text(app.getMessageFBID());
                    serializer.endTag(null, "MessageFBID");
                    // <PackName></PackName>
                    serializer.startTag(null, "PackName");
                    if (app.getPackageName() != null)
                        serializer.text(app.getPackageName());
                    serializer.endTag(null, "PackName");
                    // <CurrVer></CurrVer>
                    serializer.startTag(null, "CurrVer");
                    if (app.getCurrentVersion() != null)
                        serializer.text(app.getCurrentVersion());
                    serializer.endTag(null, "CurrVer");
                    // <TargetVer></TargetVer>
                    serializer.startTag(null, "TargetVer");
                    if (app.getTargetVersion() != null)
                        serializer.text(app.getTargetVersion());
                    serializer.endTag(null, "TargetVer");
                    // <Result></Result>
                    serializer.startTag(null, "Result");
                    if (app.getResult() != null)
                        serializer.text(app.getResult());
                    serializer.endTag(null, "Result");
                    // <ErrCode></ErrCode>
                    serializer.startTag(null, "ErrCode");
                    if (app.getErrorCode() != null)
                        serializer.text(app.getErrorCode());
                    serializer.endTag(null, "ErrCode");
                    // </App>
                    serializer.endTag(null, "App");
                }
            }
            serializer.endTag(null, "EngUpgrades");
            // </FBData>
            serializer.endTag(null, "FBData");
        }
    }

    /**
     * Writes DynaData only when at least one of CellInfo, DataAccessInfo or StateChange is set;
     * getStatDataXML relies on this by passing a DynamicData that carries only the parts that
     * changed since the last report.
     */
    private static void buildDynamicData(XmlSerializer serializer, DynamicData dynamicData)
            throws IllegalArgumentException, IllegalStateException, IOException {
        if (dynamicData != null) {
            if (dynamicData.getCellInfo() != null || dynamicData.getDataAccessInfo() != null
                    || dynamicData.getStateChange() != null) {
                // <DynaData>
                serializer.startTag(null, "DynaData");
                // <CellInfo>
                if (dynamicData.getCellInfo() != null) {
                    // Once CellInfo exists, all five children are written, each empty when its
                    // getter returns null.
                    serializer.startTag(null, "CellInfo");
                    // <SysID></SysID>
                    serializer.startTag(null, "SysID");
                    if (dynamicData.getCellInfo().getSystemID() != null)
                        serializer.text(dynamicData.getCellInfo().getSystemID());
                    serializer.endTag(null, "SysID");
                    // <LocID></LocID>
                    serializer.startTag(null, "LocID");
                    if (dynamicData.getCellInfo().getLocationID() != null)
                        serializer.text(dynamicData.getCellInfo().getLocationID());
                    serializer.endTag(null, "LocID");
                    // <CellID></CellID>
                    serializer.startTag(null, "CellID");
                    if (dynamicData.getCellInfo().getCellID() != null)
                        serializer.text(dynamicData.getCellInfo().getCellID());
                    serializer.endTag(null, "CellID");
                    // <Latitude></Latitude>
                    serializer.startTag(null, "Latitude");
                    if (dynamicData.getCellInfo().getLatitude() != null)
                        serializer.text(dynamicData.getCellInfo().getLatitude());
                    serializer.endTag(null, "Latitude");
                    // <Longitude></Longitude>
                    serializer.startTag(null, "Longitude");
                    if (dynamicData.getCellInfo().getLongitude() != null)
                        serializer.text(dynamicData.getCellInfo().getLongitude());
                    serializer.endTag(null, "Longitude");
                    serializer.endTag(null, "CellInfo");
                }
                // <DataAccInfo>
                if (dynamicData.getDataAccessInfo() != null) {
                    // Same rule as CellInfo: the parent is written only for a non-null
                    // DataAccessInfo, and then all five children appear.
                    serializer.startTag(null, "DataAccInfo");
                    // <NetMode></NetMode>
                    serializer.startTag(null, "NetMode");
                    if (dynamicData.getDataAccessInfo().getNetworkMode() != null)
                        serializer.text(dynamicData.getDataAccessInfo().getNetworkMode());
                    serializer.endTag(null, "NetMode");
                    // <IP></IP>
                    serializer.startTag(null, "IP");
                    if (dynamicData.getDataAccessInfo().getIp() != null)
                        serializer.text(dynamicData.getDataAccessInfo().getIp());
                    serializer.endTag(null, "IP");
                    // <APN></APN>
                    serializer.startTag(null, "APN");
                    if (dynamicData.getDataAccessInfo().getApn() != null)
                        serializer.text(dynamicData.getDataAccessInfo().getApn());
                    serializer.endTag(null, "APN");
                    // <OperCode></OperCode>
                    serializer.startTag(null, "OperCode");
                    if (dynamicData.getDataAccessInfo().getOperatorCode() != null)
                        serializer.text(dynamicData.getDataAccessInfo().getOperatorCode());
                    serializer.endTag(null, "OperCode");
                    // <IMSI></IMSI>
                    serializer.startTag(null, "IMSI");
                    if (dynamicData.getDataAccessInfo().getImsi() != null)
                        serializer.text(dynamicData.getDataAccessInfo().getImsi());
                    serializer.endTag(null, "IMSI");
                    serializer.endTag(null, "DataAccInfo");
                }
                if (dynamicData.getStateChange() != null) {
                    // A StateChange with a null battery state still opens DynaData above but
                    // writes no StateCharge element, so DynaData can come out empty.
                    if (dynamicData.getStateChange().getBatteryState() != null) {
                        serializer.startTag(null, "StateCharge");
                        // String concatenation turns the battery state into text whatever its
                        // type; an Integer 2, for example, becomes "2".
                        serializer.text("" + dynamicData.getStateChange().getBatteryState());
                        serializer.endTag(null, "StateCharge");
                    }
                }
                // </DynaData>
                serializer.endTag(null, "DynaData");
            }
        }
    }

    /**
         * After splicing XML, return encrypted string
         */
    public static String buildAllXmlSecret(Context context, Device device, DynamicData dynaData, FeedBackData feedData) {
        // Get to statistic data
        String stat = PullBuildXMLService.buildAllXml(device, dynaData, feedData);
        // The plain XML is logged at DEBUG before encryption, so it appears in the push log in
        // readable form.
        PushLog.log(context, PushLog.LEVEL.DEBUG, "StatisticsDataImpl.getStatDataXML", "stat is :" + stat);
        // RSA-encrypt the XML string
        String str = null;
        try {
            // encodeSecret receives the XML string as it is, including null when buildAllXml
            // failed; any exception here is printed and null returned.
            str = RSAUtil.encodeSecret(ENC_PUB_KEY, stat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Public so the Device section can be written into a serializer the caller already opened; it
     * adds no root element of its own.
     */
    public static void buildDevice(XmlSerializer serializer, Device device) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // A null device leaves the Device element out; getStatDataXML passes null once the device
        // has been reported.
        if (device != null) {
            // <Device>
            serializer.startTag(null, "Device");

            // <DevMod></DevMod>
            serializer.startTag(null, "DevMod");
            if (device.getDeviceModel() != null)
                serializer.text(device.getDeviceModel());
            serializer.endTag(null, "DevMod");
            // <DevVer>
            serializer.startTag(null, "DevVer");
            // <OSVer></OSVer>
            serializer.startTag(null, "OSVer");
            if (device.getDeviceOSVer() != null)
                serializer.text(device.getDeviceOSVer());
            serializer.endTag(null, "OSVer");
            // <CustVer></CustVer>
            serializer.startTag(null, "CustVer");
            if (device.getDeviceCustVer() != null)
                serializer.text(device.getDeviceCustVer());
            serializer.endTag(null, "CustVer");
            // OSVer and CustVer are nested inside DevVer rather than written directly under
            // Device.
            serializer.endTag(null, "DevVer");
            // <MAC></MAC>
            serializer.startTag(null, "MAC");
            if (device.getMac() != null)
                serializer.text(device.getMac());
            serializer.endTag(null, "MAC");
            // <OSName></OSName>
            serializer.startTag(null, "OSName");
            if (device.getOsName() != null)
                serializer.text(device.getOsName());
            serializer.endTag(null, "OSName");

            // AppInfo and ChannelInfo share the child names VerName, VerCode and PkgName, so a
            // reader tells them apart only by the parent element; each parent is left out entirely
            // when its object is null.
            if (device.getAppInfo() != null) {
                // <AppInfo>
                serializer.startTag(null, "AppInfo");
                // <VerName></VerName>
                serializer.startTag(null, "VerName");
                if (device.getAppInfo().getVerName() != null)
                    serializer.text(device.getAppInfo().getVerName());
                serializer.endTag(null, "VerName");
                // <VerCode></VerCode>
                serializer.startTag(null, "VerCode");
                if (device.getAppInfo().getVerCode() != null)
                    serializer.text(device.getAppInfo().getVerCode());
                serializer.endTag(null, "VerCode");
                // <PkgName></PkgName>
                serializer.startTag(null, "PkgName");
                if (device.getAppInfo().getPkgName() != null)
                    serializer.text(device.getAppInfo().getPkgName());
                serializer.endTag(null, "PkgName");
                // </AppInfo>
                serializer.endTag(null, "AppInfo");
            }

            if (device.getChannelInfo() != null) {
                // <ChannelInfo>
                serializer.startTag(null, "ChannelInfo");
                // <VerName></VerName>
                serializer.startTag(null, "VerName");
                if (device.getChannelInfo().getVerName() != null)
                    serializer.text(device.getChannelInfo().getVerName());
                serializer.endTag(null, "VerName");
                // <VerCode></VerCode>
                serializer.startTag(null, "VerCode");
                if (device.getChannelInfo().getVerCode() != null)
                    serializer.text(device.getChannelInfo().getVerCode());
                serializer.endTag(null, "VerCode");
                // <PkgName></PkgName>
                serializer.startTag(null, "PkgName");
                if (device.getChannelInfo().getPkgName() != null)
                    serializer.text(device.getChannelInfo().getPkgName());
                serializer.endTag(null, "PkgName");
                // </ChannelInfo>
                serializer.endTag(null, "ChannelInfo");
            }

            // <SN></SN>
            serializer.startTag(null, "SN");
            if (device.getSn() != null)
                serializer.text(device.getSn());
            serializer.endTag(null, "SN");
            // <DevIDs>
            serializer.startTag(null, "DevIDs");
            // getDeviceIDs must be non-null for the same reason as the feedback lists; each
            // non-null DeviceID becomes one DevID with DevStand and IMEI, so two ids yield two
            // DevID elements under a single DevIDs.
            for (DeviceID id : device.getDeviceIDs()) {
                if (id != null) {
                    // <DevID>
                    serializer.startTag(null, "DevID");
                    // <DevStand></DevStand>
                    serializer.startTag(null, "DevStand");
                    if (id.getDevStand() != null)
                        serializer.text(id.getDevStand());
                    serializer.endTag(null, "DevStand");
                    // <IMEI></IMEI>
                    serializer.startTag(null, "IMEI");
                    if (id.getImei() != null)
                        serializer.text(id.getImei());
                    serializer.endTag(null, "IMEI");
                    // </DevID>
                    serializer.endTag(null, "DevID");
                }
            }
            // </DevIDs>
            serializer.endTag(null, "DevIDs");
            // </Device>
            serializer.endTag(null, "Device");
        }
    }
}
