/*
 * Defines the analytics interface, a lazily created shared instance, and the event records that
 * are turned into upload parameters. An EventInfo subclass is filled through its setters.
 * generateParams then reflects over its fields, calls the public getter for each one, and emits
 * name-value pairs, with device, account and app fields renamed to short keys by toParamKey. Many
 * getters compute their value at call time from the device, the app context or the logged-in
 * account instead of returning a stored field. LoginEventInfo and MsgEventInfo add fields for
 * their own events, and the two enums supply the codes written into type and event.
 */
package im.xinda.youdu.sdk.analytics;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import common.CommonHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.NetworkDetector;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class YDAnalytics {
    /**
     * Held as DefaultAnalytics, the only implementation created here; getInstance is synchronized,
     * so concurrent first calls share one instance.
     */
    private static DefaultAnalytics instance;

    public static synchronized YDAnalytics getInstance() {
        if (instance == null) {
            instance = DefaultAnalytics.create();
        }

        return instance;
    }

    private static YDAccountInfo getAccountInfo() {
        // Each call reads the current session's account, so buin and guid reflect whoever is
        // logged in when the parameters are generated.
        return AppSessionManager.getInstance().getYdAccountInfo();
    }

    // Maps a field name to the short key used in the uploaded parameters
    private static String toParamKey(String key) {
        if ("buin".equals(key)) {
            return "a0";
        } else if ("guid".equals(key)) {
            return "a1";
        } else if ("distinct_id".equals(key)) {
            return "a2";
        } else if ("country".equals(key)) {
            return "a3";
        } else if ("city".equals(key)) {
            return "a4";
        } else if ("province".equals(key)) {
            return "a5";
        } else if ("platform".equals(key)) {
            return "a6";
        } else if ("app_version".equals(key)) {
            return "a7";
        } else if ("app_language".equals(key)) {
            return "a8";
        } else if ("model_id".equals(key)) {
            return "a9";
        } else if ("manufacturer".equals(key)) {
            return "a10";
        } else if ("model".equals(key)) {
            return "a11";
        } else if ("os".equals(key)) {
            return "a12";
        } else if ("os_version".equals(key)) {
            return "a13";
        } else if ("os_digits".equals(key)) {
            return "a14";
        } else if ("screen_height".equals(key)) {
            return "a15";
        } else if ("screen_width".equals(key)) {
            return "a16";
        } else if ("carrier".equals(key)) {
            return "a17";
        } else if ("network_type".equals(key)) {
            return "a18";
        } else if ("processor".equals(key)) {
            return "a19";
        } else if ("disk".equals(key)) {
            return "a20";
        } else if ("ram".equals(key)) {
            return "a21";
        } else if ("timeStamp".equals(key)) {
            return "a22";
        } else if ("rid".equals(key)) {
            return "a23";
        } else if ("os_language".equals(key)) {
            return "a24";
        }
        return key;
    }

    public abstract String startEvent();

    public abstract void recordEvent(String eventName, YDAnalytics.EventInfo eventInfo);

    public abstract void initialize();

    public abstract void recordLoginResult(int errCode);

    public abstract void recordLoginStart(int loginMode);

    public static class EventInfo {
        private String app_language;
        private String app_version;
        private String buin;
        private String carrier;
        private String city;
        private String disk;
        private String distinct_id;
        private String event;
        private String guid;
        private String manufacturer;
        private String model;
        private String model_id;
        private String network_type;
        private String os;
        private String os_digits;
        private String os_language;
        private String os_version;
        private String platform;
        private String processor;
        private String province;
        private String ram;
        private String rid;
        private int screen_height;
        private int screen_width;
        private long time;
        private String timeStamp;

        protected EventInfo() {
        }

        // Reads every non-static field of this class and EventInfo through its public getter
        public List<Pair<String, String>> generateParams() throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Fields come from the runtime subclass first and then from EventInfo, so subclass
            // pairs come before the common ones in the list.
            List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
            List<Field> fields = new ArrayList<Field>();
            fields.addAll(Arrays.asList(EventInfo.this.getClass().getDeclaredFields()));
            fields.addAll(Arrays.asList(EventInfo.class.getDeclaredFields()));

            for (int i = 0; i < fields.size(); i++) {
                // Static fields are skipped, so only instance state is reported.
                if (Modifier.isStatic(fields.get(i).getModifiers())) {
                    continue;
                }

                String name = fields.get(i).getName();
                // Builds the getter name by capitalising the first letter, e.g. screen_width gives
                // getScreen_width and is_success gives getIs_success.
                String value = name.substring(0, 1).toUpperCase() + name.substring(1);
                // The declared type decides how the getter result is converted; String, int, long
                // and boolean are handled, and fields of any other type are dropped.
                String type = fields.get(i).getGenericType().toString();
                Method method;

                try {
                    // getMethod finds only public getters, inherited ones included, and a field
                    // without such a getter is left out of the parameters.
                    method = EventInfo.this.getClass().getMethod("get" + value);
                } catch (Exception e) {
                    continue;
                }

                // A string is added only when StringUtils.isEmptyOrNull returns false for it, so
                // unset fields such as city produce no pair.
                if ("class java.lang.String".equals(type)) {
                    String temp = (String) method.invoke(EventInfo.this);
                    if (!StringUtils.isEmptyOrNull(temp)) {
                        result.add(new Pair<String, String>(toParamKey(name), temp));
                    }
                } else if ("int".equals(type)) {
                    // Reflection returns primitive results boxed, so a value is present and zero
                    // or false is still sent, e.g. screen_width 1080 becomes the pair a16, 1080.
                    Integer temp = (Integer) method.invoke(EventInfo.this);
                    if (temp != null) {
                        result.add(new Pair<String, String>(toParamKey(name), String.valueOf(temp)));
                    }
                } else if ("long".equals(type)) {
                    Long temp = (Long) method.invoke(EventInfo.this);
                    if (temp != null) {
                        result.add(new Pair<String, String>(toParamKey(name), String.valueOf(temp)));
                    }
                } else if ("boolean".equals(type)) {
                    Boolean temp = (Boolean) method.invoke(EventInfo.this);
                    if (temp != null) {
                        result.add(new Pair<String, String>(toParamKey(name), String.valueOf(temp)));
                    }
                }
            }
            return result;
        }

        public String getApp_language() {
            // The language index is shifted by one, e.g. index 0 is reported as 1.
            return String.valueOf(LanguageUtil.currentLanguageIndex() + 1);
        }

        public String getApp_version() {
            return PackageUtils.getVersionName(YDApiClient.INSTANCE.getContext());
        }

        public String getBuin() {
            return getAccountInfo().getBuin() + "";
        }

        public String getCarrier() {
            TelephonyManager tm = ((TelephonyManager) YDApiClient.INSTANCE
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE));
            // Uses an empty operator when the telephony service is missing; an empty or null
            // operator is reported as 0 and is also stored in the carrier field.
            String operator = (tm == null ? "" : tm.getSimOperator());
            carrier = operator;
            if (operator == null || operator.length() == 0)
                carrier = "0";
            return carrier;
        }

        public String getCity() {
            return city;
        }

        public String getDisk() {
            return DeviceUtils.getInternalToatalSpace(YDApiClient.INSTANCE
                    .getContext());
        }

        public String getDistinct_id() {
            // Joins the two account ids with an underscore, e.g. buin 12 and gid 34 give 12_34.
            return getBuin() + "_" + getGuid();
        }

        public String getEvent() {
            return event;
        }

        public String getGuid() {
            return getAccountInfo().getGid() + "";
        }

        public String getManufacturer() {
            return android.os.Build.BRAND;
        }

        public String getModel() {
            return android.os.Build.MODEL;
        }

        public String getModel_id() {
            return DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext());
        }

        public String getNetwork_type() {
            int type = NetworkDetector.queryNetworkType(YDApiClient.INSTANCE
                    .getContext());
            // Types 0 and 1 from NetworkDetector are reported as they are, and any other type is
            // replaced by the code from AnalyticsUtils.getNetworkType.
            if (type == 0 || type == 1) {
                return type + "";
            }
            return AnalyticsUtils.getNetworkType() + "";
        }

        public String getOs() {
            return "Android";
        }

        public String getOs_digits() {
            return AnalyticsUtils.getCpuBitness(YDApiClient.INSTANCE.getContext());
        }

        public String getOs_language() {
            return CommonHelper.getOsLanguage() + "";
        }

        public String getOs_version() {
            return android.os.Build.VERSION.RELEASE;
        }

        public String getPlatform() {
            // A fixed platform code of 1 is sent for every event.
            return "1";
        }

        public String getProcessor() {
            return android.os.Build.CPU_ABI;
        }

        public String getProvince() {
            return province;
        }

        public String getRam() {
            return DeviceUtils.getTotalMemory(YDApiClient.INSTANCE.getContext());
        }

        public String getRid() {
            // Each call returns a new id from AnalyticsUtils.generateUuid, so two generateParams
            // runs on one event give different rid values.
            return AnalyticsUtils.generateUuid();
        }

        public int getScreen_height() {
            return DisplayUtils.getScreenHeight(YDApiClient.INSTANCE.getContext());
        }

        public int getScreen_width() {
            return DisplayUtils.getScreenWidth(YDApiClient.INSTANCE.getContext());
        }

        public long getTime() {
            return time;
        }

        public String getTimeStamp() {
            // Read at generation time, so the reported a22 value is when generateParams ran, not
            // when the event was recorded.
            return String.valueOf(System.currentTimeMillis());
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setEventType(EventType type) {
            // Stores the enum's name string, e.g. LOGIN becomes cLogin, which is sent under the
            // unmapped key event.
            this.event = type.getName();
        }

        public void setOs_language(String os_language) {
            this.os_language = os_language;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public void setTime(long time) {
            // Holds the elapsed milliseconds that the recorder computes from its stored start
            // time.
            this.time = time;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    public static class LoginEventInfo extends YDAnalytics.EventInfo {
        /**
         * These are reported as err_co, is_success and login_mode through the getters below, and
         * toParamKey leaves those keys unchanged.
         */
        private int err_co;
        private boolean is_success;
        private int login_mode;

        public int getErr_co() {
            return err_co;
        }

        public boolean getIs_success() {
            return is_success;
        }

        public int getLogin_mode() {
            return login_mode;
        }

        public void setErr_co(int err_co) {
            this.err_co = err_co;
        }

        public void setIs_success(boolean is_success) {
            this.is_success = is_success;
        }

        public void setLogin_mode(int login_mode) {
            this.login_mode = login_mode;
        }
    }

    /**
     * type holds an EventContentType code as a string, and the recorder sets use_time only when
     * that code is the VoIP one.
     */
    public static class MsgEventInfo extends YDAnalytics.EventInfo {
        private int err_co;
        private boolean is_receipt;
        private boolean is_success;
        private int number;
        private long size;
        private String subtype;
        private String type;
        private long use_time;

        public int getErr_co() {
            return err_co;
        }

        public boolean getIs_receipt() {
            return is_receipt;
        }

        public boolean getIs_success() {
            return is_success;
        }

        public int getNumber() {
            return number;
        }

        public long getSize() {
            return size;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getType() {
            return type;
        }

        public long getUse_time() {
            return use_time;
        }

        public void setContentType(EventContentType type) {
            // Stores the numeric code as text, e.g. VOIP becomes 23, which the recorder compares
            // against to decide whether to fill use_time.
            this.type = String.valueOf(type.getType());
        }

        public void setErr_co(int err_co) {
            this.err_co = err_co;
        }

        public void setIs_receipt(boolean is_receipt) {
            this.is_receipt = is_receipt;
        }

        public void setIs_success(boolean is_success) {
            this.is_success = is_success;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public void setUse_time(long time) {
            this.use_time = time;
        }
    }

    public enum EventContentType {
        /**
         * Codes are what setContentType writes into MsgEventInfo.type; IMG and IMG_TEXT both use
         * code 1.
         */
        PLAIN_TEXT(0), IMG(1), IMG_TEXT(1), VIDEO_FILE(13), FILE(3), VOICE(4), VOIP(23), AT(10), EMAIL(25), VOTE(22), REVOCATION(20), LOCATION(26), COMPOUND_MESSAGES(12), SMS(7), APP_FILE(18), APP_TEXT(15), APP_IMG(16);

        private int type;

        EventContentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum EventType {
        /**
         * LOGIN is set by recordLoginResult and is sent as cLogin, while MESSAGE maps to cSent.
         */
        LOGIN("cLogin"), MESSAGE("cSent");

        private String name;

        EventType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
