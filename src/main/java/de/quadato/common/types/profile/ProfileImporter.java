/*
 * Reads profiles saved in the app's private file "userdata" as a JSON array of flat objects and
 * turns each object into an OldUserProfile. hasUserData tests whether that file exists and
 * deleteUserData removes it; all three methods use the same file name. readUserProfiles walks the
 * array with an Android JsonReader, collects string values per key into local defaults and builds
 * one profile per object. The nested DeviceSeries and DeviceType enums translate stored integer
 * codes into constants and fall back to UNKNOWN for codes they do not list.
 */
package de.quadato.common.types.profile;

import android.content.Context;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

final class ProfileImporter {

    //region methods

    /**
     * Indicates whether there are old style user profiles stored in a
     * file inside the given context.
     *
     * @param context the context to check for the user data
     * @return {@code true} if the user data file exists
     */
    public static boolean hasUserData(@NonNull Context context) {
        // Fails fast on a null context instead of failing inside fileList.
        Objects.requireNonNull(context, "context");
        String[] fileNames = context.fileList();
        // A null file list counts as no stored data.
        return (fileNames != null) && CollectionsUtil.Contains("userdata", fileNames);
    }

    /**
     * Reads old style user profiles from a file of the given context.
     *
     * @param context the context to get the profiles from
     * @return a list containing all the old style {@link OldUserProfile}s stored in the given context,
     * or {@code null} if they could not be read
     */
    @Nullable
    public static List<OldUserProfile> readUserProfiles(@NonNull Context context) {
        Objects.requireNonNull(context, "context");

        // Declared outside the try so the finally block can close it when opening succeeded but a
        // later step failed.
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader;
        JsonReader jsonReader;
        List<OldUserProfile> result;

        try {
            inputStream = context.openFileInput("userdata");
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            jsonReader = new JsonReader(inputStreamReader);
            // Created only after the file has opened; any later exception discards the partial
            // list and null is returned.
            result = new ArrayList<>();

            // The file must hold a top-level array; any other content throws here, and the method
            // returns null.
            jsonReader.beginArray();
            while(jsonReader.hasNext()) {
                boolean profileEnd = false;
                // Defaults for one object; a key missing from the file keeps its default, so a
                // profile without "uuid" gets a fresh random id and one without "port" keeps -1.
                UUID uuid = UUID.randomUUID();
                String name = "";
                String url = "";
                int port = -1;
                String user = "";
                String pass = "";
                int deviceSeries = DeviceSeries.UNKNOWN.getValue();
                // Never read from the file, so it stays UNKNOWN's code -1 and the constructor maps
                // it back to UNKNOWN.
                int deviceType = DeviceType.UNKNOWN.getValue();
                boolean ssl = false;
                int cameraview = 0;
                boolean autologin = false;
                String aggregate = "";
                boolean pushon = false;
                // Used when the object has no "lastversion" key.
                String lastVersion = "0.0.0";

                jsonReader.beginObject();
                while(!profileEnd && jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    // Every value is read as a string. Numeric tokens come back in string form,
                    // but a JSON boolean, null or nested value makes nextString throw, which ends
                    // the whole read with null.
                    String value = jsonReader.nextString();
                    if(key.equalsIgnoreCase("PROFILE")) {
                        profileEnd = true;
                        // Consumes the closing brace at once, so "PROFILE" must be the last key of
                        // its object; if further keys follow, endObject throws and the read
                        // returns null.
                        jsonReader.endObject();
                    }
                    else {
                        // Keys up to "ssl" match in any case, while the last three match only in
                        // exact lower case; unknown keys are skipped, and a repeated key
                        // overwrites the earlier value.
                        if(key.equalsIgnoreCase("uuid")) {
                            // A malformed UUID throws IllegalArgumentException, which is caught
                            // below, so the whole result becomes null.
                            uuid = UUID.fromString(value);
                        }
                        else if(key.equalsIgnoreCase("name")) {
                            name = value;
                        }
                        else if(key.equalsIgnoreCase("url")) {
                            url = value;
                        }
                        else if(key.equalsIgnoreCase("port")) {
                            // Non-numeric text throws NumberFormatException, with the same effect.
                            port = Integer.parseInt(value);
                        }
                        else if(key.equalsIgnoreCase("user")) {
                            user = value;
                        }
                        else if(key.equalsIgnoreCase("pass")) {
                            pass = value;
                        }
                        else if(key.equalsIgnoreCase("autologin")) {
                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case; any other text gives false.
                            autologin = Boolean.parseBoolean(value);
                        }
                        else if(key.equalsIgnoreCase("pushon")) {
                            pushon = Boolean.parseBoolean(value);
                        }
                        else if(key.equalsIgnoreCase("deviceseries")) {
                            // Kept as a raw code; the constructor maps it, so "5" becomes LE203
                            // and an unlisted code becomes UNKNOWN.
                            deviceSeries = Integer.parseInt(value);
                        }
                        else if(key.equalsIgnoreCase("ssl")) {
                            ssl = Boolean.parseBoolean(value);
                        }

                        else if(key.equals("cameraview")) {
                            cameraview = Integer.parseInt(value);
                        }

                        else if(key.equals("aggregate")) {
                            aggregate = value;
                        }
                        else if(key.equals("lastversion")) {
                            lastVersion = value;
                        }
                    }
                }

                // an object ended by a "PROFILE" entry is skipped
                if(!profileEnd) {
                    jsonReader.endObject();
                    // The constructor resets pushOn and aggregateString, so they are set
                    // afterwards from the parsed values.
                    OldUserProfile internalProfile = new OldUserProfile(uuid, name, url, port, user, pass, deviceSeries, deviceType, ssl, cameraview,
                                                                        autologin);
                    internalProfile.setPushOn(pushon);
                    internalProfile.setAggregateString(aggregate);
                    internalProfile.setLastVersion(lastVersion);
                    result.add(internalProfile);
                }
            }
            jsonReader.endArray();

            // Closing the JsonReader also closes the underlying reader and stream; the later close
            // calls on the already closed FileInputStream do nothing.
            jsonReader.close();
            inputStream.close();
        } catch(NullPointerException e) {
            e.printStackTrace();
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // Runs on every path and closes the stream even when parsing failed halfway.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception ignored) { }
            }
        }
        return result;
    }

    public static void deleteUserData(@NonNull Context context) {
        try {
            // Failures are swallowed, and the boolean result of deleteFile is discarded.
            context.deleteFile("userdata");
        } catch(Exception ignored) { }
    }

    //endregion

    //region inner classes

    public static class OldUserProfile {
        //region fields

        public UUID           uid;
        public String         name;
        public String         host;
        public int            port;
        public String         user;
        public String         pass;
        /**
         * May be null; getDeviceSeries substitutes UNKNOWN in that case.
         */
        public DeviceSeries   deviceSeries;

        public DeviceType     deviceType;

        public boolean        ssl;

        public int            cameraView;
        public boolean        autoLogin;
        public boolean        pushOn;
        public String         aggregateString;
        /**
         * Left null by the no-argument constructor; readUserProfiles always sets it, to "0.0.0"
         * when the key is absent.
         */
        public String         lastVersion;

        //endregion

        //region constructors

        public OldUserProfile() {
            super();
            this.uid = UUID.randomUUID();
            this.name = "";
            this.host = "";
            // Defaults are port 80, no SSL, series XT and empty strings, while lastVersion stays
            // null.
            this.port = 80;
            this.ssl = false;
            this.user = "";
            this.pass = "";
            this.autoLogin = false;
            this.pushOn = false;

            this.deviceSeries = DeviceSeries.XT;
            this.deviceType = DeviceType.UNKNOWN;
            this.cameraView = 0;
            this.aggregateString = "";
        }

        public OldUserProfile(UUID uid, String name, String deviceUrl, int port, String username, String password, int deviceSeries, int deviceType,
                           boolean useSsl, int cameraView, boolean autoLogin) {
            super();

            this.uid = uid;
            this.name = name;
            this.host = deviceUrl;
            this.port = port;
            this.user = username;
            this.pass = password;

            // Codes without a matching constant become UNKNOWN instead of raising an error.
            this.deviceSeries = DeviceSeries.fromValue(deviceSeries);
            this.deviceType = DeviceType.fromValue(deviceType);

            this.ssl = useSsl;

            this.cameraView = cameraView;
            this.autoLogin = autoLogin;
            // These are not taken as parameters; callers set them through setPushOn and
            // setAggregateString.
            this.pushOn = false;
            this.aggregateString = "";
        }

        @Override
        public OldUserProfile clone() {
            return OldUserProfile.copyOf(this);
        }

        public static OldUserProfile copyOf(OldUserProfile other) {
            // A null source yields null.
            if(other == null) return null;

            OldUserProfile result = new OldUserProfile();
            result.uid = other.getUId();
            result.name = other.getName();
            result.host = other.getHost();
            result.port = other.getPort();
            result.user = other.getUser();
            result.pass = other.getPass();
            // Series and type are read through the getters, so a null value in the source becomes
            // UNKNOWN in the copy, while aggregateString and lastVersion are copied as stored.
            result.deviceSeries = other.getDeviceSeries();
            result.deviceType = other.getDeviceType();
            result.ssl = other.isSsl();
            result.cameraView = other.getCameraView();
            result.autoLogin = other.isAutoLogin();
            result.pushOn = other.isPushOn();
            result.aggregateString = other.getAggregateString();
            result.lastVersion = other.lastVersion;
            return result;
        }

        //endregion

        //region methods

        public int getCameraView() { return cameraView; }

        public DeviceSeries getDeviceSeries() { return MiscUtil.GetValueOrDefault(deviceSeries, DeviceSeries.UNKNOWN); }

        public DeviceType getDeviceType() { return MiscUtil.GetValueOrDefault(deviceType, DeviceType.UNKNOWN); }

        public String getAggregateString() { return this.aggregateString; }

        public void setLastVersion(String lastVersion) {
            this.lastVersion = lastVersion;
        }

        public void setAggregateString(String aggregateString) {
            // Null is stored as an empty string.
            this.aggregateString = MiscUtil.GetValueOrDefault(aggregateString, "");
        }

        public String getHost() {
            return this.host;
        }

        public boolean isAutoLogin() {
            return this.autoLogin;
        }

        public String getName() {
            return this.name;
        }

        public String getPass() {
            return this.pass;
        }

        public boolean isPushOn() {
            return this.pushOn;
        }

        public void setPushOn(boolean pushOn) {
            this.pushOn = pushOn;
        }

        public int getPort() {
            return this.port;
        }

        public boolean isSsl() {
            return this.ssl;
        }

        @NonNull
        public UUID getUId() {
            return uid;
        }

        public String getUser() {
            return this.user;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            // Identity rests on the uid alone: two profiles with the same uid are equal whatever
            // their other fields hold, and instanceof also admits subclasses.
            return (o != null) && (o instanceof OldUserProfile) && this.uid.equals(((OldUserProfile) o).getUId());
        }

        @Override
        public int hashCode() {
            // Hashes only the uid, matching equals.
            return this.uid.hashCode();
        }

        //endregion
    }

    public enum DeviceSeries {
        UNKNOWN(-1),
        XT(0),
        RECORDER(1),
        LE200(2),
        NETHD(3),
        LE201(4),
        LE203(5),
        LE202(6),
        LE204(7),
        AGGREGATION(100);

        private static final long serialVersionUID = 46876787703654L;

        private final int series;

        DeviceSeries(int series) {
            this.series = series;
        }

        /**
         * Returns the {@link DeviceSeries} which is associated with the given value.
         * In case the given value isn't associated with a DeviceSeries, UNKNOWN is returned.
         * @param value the value of the DeviceSeries to return
         * @return the corresponding DeviceSeries or UNKNOWN if value wasn't valid
         */
        public static DeviceSeries fromValue(final int value) {
            // Each of the ten codes declared above maps back to its constant, for example 5 to
            // LE203; any other value, such as 8, yields UNKNOWN.
            switch(value) {
                case -1 : return UNKNOWN;
                case 100: return AGGREGATION;
                case 0: return XT;
                case 3: return NETHD;
                case 2: return LE200;
                case 4: return LE201;
                case 6: return LE202;
                case 5: return LE203;
                case 7: return LE204;
                case 1: return RECORDER;
                default: return UNKNOWN;
            }
        }

        /**
         * Returns the corresponding value which belongs to this {@link DeviceSeries}.
         * @return the value which is associated with this DeviceSeries
         */
        public int getValue() {
            return this.series;
        }
    }

    public enum DeviceType {
        AGGREGATION(-2),
        UNKNOWN(-1),
        XT1(0),
        XT2(1),
        XT3(2),
        XT1_P(3),
        LE201(16),
        LE203(17),
        LE202(18),
        LE204(19),
        LE200(32),
        HUNT(33),
        Recorder(48);

        private static final long serialVersionUID = 2702364745332546L;

        private final int type;

        DeviceType(int type) {
            this.type = type;
        }
        /**
         * Returns the {@link DeviceType} which is associated with the given value.
         * In case the given value isn't associated with a DeviceType, UNKNOWN is returned.
         * @param value the value of the DeviceType to return
         * @return the corresponding DeviceType or UNKNOWN if value wasn't valid
         */
        public static DeviceType fromValue(final int value) {
            // Maps stored type codes to constants, for example 3 to XT1_P and 48 to Recorder; any
            // code not listed in the switch, such as 4, yields UNKNOWN.
            switch(value) {
                case -1 : return UNKNOWN;
                case 0 : return XT1;
                case 1 : return XT2;
                case 2 : return XT3;
                case 16 : return LE201;
                case 32 : return LE200;
                case 33 : return HUNT;
                case 48 : return Recorder;
                case 17:  return LE203;
                case 18:  return LE202;
                case 19:  return LE204;
                case 3:   return XT1_P;
                default : return UNKNOWN;
            }
        }

        /**
         * Returns the corresponding value which belongs to this {@link DeviceType}.
         * @return the value which is associated with this DeviceType
         */
        public int getValue() {
            return this.type;
        }
    }

    //endregion
}
