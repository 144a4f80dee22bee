/*
 * Stores three per-profile settings (dashboard, menu and app config) as private app files named by
 * the profile UUID plus a three-letter suffix, and caches the active profile's copies in static
 * fields. Loaders read the whole file and decode it, using a serializer for dashboard and app
 * config and a big-endian int array for the menu. When the file is missing or unreadable they fall
 * back to a freshly built default. The getters reload when the cached config's id no longer
 * matches activeConfigId or the active profile's id. Saves run SaveTask subclasses on
 * Executors.ASYNC_EXECUTOR with the file suffix as the only argument, and the dashboard path keeps
 * a SHA-1 in dashboardHash to skip unchanged writes.
 */
package de.quadato.common.types.profile.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.serialization.DeSerializerResult;
import de.quadato.common.serialization.SafeSerializer;
import de.quadato.common.serialization.SerializerResult;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.Sha1;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.appconfigs.AggregationAppConfig;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class SettingsManager {
    /**
     * Suffixes appended to the UUID string to form file names, so each profile gets up to three
     * files such as the UUID followed by "PRO".
     */
    private final static String DASHBOARD = "PRO";
    private final static String MENU = "MNU";
    private final static String APP = "APP";
    /**
     * Shared serializer instances used both by the loaders and by the save tasks, through the
     * raw-typed getters at the end of the class.
     */
    public final static SafeSerializer<DashboardConfig> dashboardSerializer = new SafeSerializer<>();
    public final static SafeSerializer<ConcurrentArrayList<AppConfig.SerializableItem>> appConfigSerializer = new SafeSerializer<>();

    /**
     * Caches for the active profile; Unload clears all three, and each getter fills its own on
     * demand.
     */
    public static DashboardConfig activeDashboardConfig = null;
    public static MenuConfig activeMenuConfig = null;
    public static AppConfig activeAppConfig = null;
    /**
     * One id shared by all three getters: whichever getter loads last overwrites it, and the
     * others compare their cached config's id against it to decide on a reload.
     */
    public static String activeConfigId = null;
    /**
     * SHA-1 of the dashboard bytes last read from disk or last handed to a write; null forces the
     * next dashboard save to write.
     */
    public static byte[] dashboardHash = null;

    /**
     * Returns null both after a write without error and when any argument is null, in which case
     * no file is touched. Otherwise it returns the IOException from opening, writing or closing.
     * MODE_PRIVATE replaces any earlier content of the file.
     */
    public static Exception writeFile(@Nullable UUID configId, @Nullable String fileExtension, @Nullable byte[] content) {
        if (configId == null || fileExtension == null || content == null)
            return null;

        Exception error = null;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = ApplicationContextProvider.GetContext().openFileOutput(configId + fileExtension, Context.MODE_PRIVATE);
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bufferedOutputStream.write(content);
                bufferedOutputStream.flush();
            } catch (IOException e) {
                error = e;
            } finally {
                // If this close throws, the outer catch below takes the exception and it replaces
                // any error stored by the inner catch.
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
        } catch (IOException e) {
            error = e;
        } finally {
            // The raw stream is closed here as well, so it is released even when the buffered
            // write failed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return error;
    }

    /**
     * Used by the off-UI-thread path of saveAppConfig, which calls it only after serialization
     * succeeded, so result.result holds the bytes to write.
     */
    public static void writeAppConfig(UUID configId, SerializerResult result) {
        Exception e = writeFile(configId, APP, result.result);
        if (e != null)
            // the message is built but not output
            new StringBuilder().append("AppConfig was not saved!\nException: ").append(e);
    }

    /**
     * Reads in 1024-byte chunks into a boxed list and unboxes it at the end. The loop keeps going
     * only while a read fills the whole buffer, so a short read or -1 ends it. Example: reads of
     * 1024, 1024 and 452 bytes give 2500 bytes; a read of -1 at once leaves the list empty.
     */
    public static byte[] readAllBytes(@NonNull BufferedInputStream bufferedInputStream) throws IOException {

        List<Byte> bytes = new ArrayList<>();

        int read;

        byte[] data = new byte[1024];
        do {
            read = bufferedInputStream.read(data);
            if (read != -1) {
                // A full buffer is copied whole; a partial read copies only the first read bytes,
                // so leftovers from an earlier chunk are not included.
                if (read == data.length) {
                    bytes.addAll(CollectionsUtil.GetList(data));
                } else {
                    for (int i = 0; i < read; i++) {
                        bytes.add(data[i]);
                    }
                }
            }
        } while (read == data.length);

        return CollectionsUtil.ToArray(bytes.toArray(new Byte[0]));
    }

    /**
     * On the UI thread, serializing and writing both run in SaveAppConfigTask. On any other
     * thread, serialization runs on the calling thread and only the file write is moved to
     * Async.Start. If serialization fails, nothing is written and nothing is reported.
     */
    public static void saveAppConfig(@NonNull AppConfig config) {
        if (ApplicationContextProvider.IsOnUiThread()) {
            new SaveAppConfigTask(config).executeOnExecutor(Executors.ASYNC_EXECUTOR, APP);
        } else {
            ConcurrentArrayList<AppConfig.SerializableItem> list = config.toItemList();
            UUID id = config.getId();
            // Serializing before Async.Start means the background job only writes bytes that are
            // already built.
            SerializerResult serializerResult = appConfigSerializer.serialize(list);
            if (serializerResult.success) {
                Async.Start(() -> writeAppConfig(id, serializerResult));
            }
        }
    }

    /**
     * Always goes through the task, whatever the thread; the task writes nothing when the
     * serialized bytes hash to dashboardHash.
     */
    public static void saveDashboardConfig(@NonNull DashboardConfig config) {
        new SaveDashboardTask(config).executeOnExecutor(Executors.ASYNC_EXECUTOR, DASHBOARD);
    }

    public static void saveMenuConfig(@NonNull MenuConfig config) {
        new SaveMenuTask(config).executeOnExecutor(Executors.ASYNC_EXECUTOR, MENU);
    }

    @Nullable
    public static ConcurrentArrayList<AppConfig.SerializableItem> loadAppConfigItems(@Nullable UUID profileId) {
        Context context = ApplicationContextProvider.GetContext();

        ConcurrentArrayList<AppConfig.SerializableItem> result = null;

        if (context == null || profileId == null)
            return null;

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = context.openFileInput(profileId + APP);
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);

                byte[] input = readAllBytes(bufferedInputStream);

                if (input != null) {
                    DeSerializerResult<ConcurrentArrayList<AppConfig.SerializableItem>> deserializerResult = appConfigSerializer.deserialize(input);
                    if (deserializerResult.success) {
                        result = deserializerResult.result;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            }
        } catch (IOException e) {
            // Opening fails when no file exists yet for this profile; the exception is swallowed
            // and the method returns null.
            DebugUtil.GetStackTrace(e.getStackTrace());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Nullable
    public static <T extends AppConfig> T GetActiveAppConfig() {
        Profile user = ProfilesManager.GetActiveUser();
        if (user == null)
            return null;

        Context context = ApplicationContextProvider.GetContext();
        if (context == null)
            return null;

        if (activeAppConfig == null) {
            try {
                AppConfig appConfig = loadAppConfig(context, user);
                activeAppConfig = appConfig;
                activeConfigId = appConfig.getId().toString();
            } catch (Exception ex) {
                // A failed load leaves activeAppConfig null, so the next call tries again;
                // createAppConfig throwing for an unsupported device type ends up here.
                activeConfigId = null;
            }
        } else {
            // Example: user A is logged in and both the cached id and activeConfigId are A, so
            // nothing reloads. After a switch to user B, B differs from A and the config is
            // reloaded for B.
            if (!StringUtil.Equals(activeAppConfig.getId().toString(), activeConfigId) || !StringUtil.Equals(user.getUId().toString(), activeAppConfig.getId().toString())) {
                try {
                    AppConfig appConfig = loadAppConfig(context, user);
                    activeAppConfig = appConfig;
                    activeConfigId = appConfig.getId().toString();
                } catch (Exception ex) {
                    // A failed reload clears the cache, so the previous profile's config is not
                    // returned for the new user.
                    activeAppConfig = null;
                    activeConfigId = null;
                }
            }
        }

        try {
            return (T) activeAppConfig;
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @NonNull
    public static DashboardConfig GetActiveDashboardConfig() {
        Profile user = ProfilesManager.GetActiveUser();
        if (user == null)
            throw new RuntimeException("ActiveProfile is null. Not logged in?");

        if (activeDashboardConfig == null) {
            if (ApplicationContextProvider.IsDebugable())
                // the message is built but not output
                new StringBuilder().append("Loading Dashboard (activeConfigId=").append(activeConfigId)
                        .append(", activeProfileId=").append(user.getUId()).append(")");
            DashboardConfig dashboardConfig = loadDashboardConfig(user);
            activeDashboardConfig = dashboardConfig;
            activeConfigId = dashboardConfig.getId().toString();
        } else {
            if (!StringUtil.Equals(activeDashboardConfig.getId().toString(), activeConfigId) || !StringUtil.Equals(user.getUId().toString(), activeDashboardConfig.getId().toString())) {
                if (ApplicationContextProvider.IsDebugable())
                    new StringBuilder().append("Loading Dashboard (activeConfigId=").append(activeConfigId)
                            .append(", activeProfileId=").append(user.getUId()).append(")");
                DashboardConfig dashboardConfig = loadDashboardConfig(user);
                activeDashboardConfig = dashboardConfig;
                activeConfigId = dashboardConfig.getId().toString();
            }
        }

        return activeDashboardConfig;
    }

    @NonNull
    public static MenuConfig GetActiveMenuConfig() throws RuntimeException {
        Profile user = ProfilesManager.GetActiveUser();
        if (user == null)
            throw new RuntimeException("ActiveProfile is null. Not logged in?");

        if (activeMenuConfig == null) {
            MenuConfig menuConfig = loadMenuConfig(user);
            activeMenuConfig = menuConfig;
            activeConfigId = menuConfig.getId().toString();
        } else {
            if (!StringUtil.Equals(activeMenuConfig.getId().toString(), activeConfigId) || !StringUtil.Equals(user.getUId().toString(), activeMenuConfig.getId().toString())) {
                MenuConfig menuConfig = loadMenuConfig(user);
                activeMenuConfig = menuConfig;
                activeConfigId = menuConfig.getId().toString();
            }
        }

        return activeMenuConfig;
    }

    @SuppressWarnings("WeakerAccess")
    public static void Unload() {
        activeConfigId = null;
        activeDashboardConfig = null;
        activeMenuConfig = null;
        activeAppConfig = null;
    }

    @NonNull
    public static MenuConfig loadMenuConfig(@Nullable Profile profile) {
        if (profile == null)
            throw new IllegalArgumentException("value");

        UUID profileId = profile.getUId();
        DeviceType deviceType = profile.getDeviceType();

        MenuConfig config = null;

        if (ApplicationContextProvider.IsDebugable())
            String.format("Trying to load settings for profile '%s' (%s).", profile.getName(), profileId);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = ApplicationContextProvider.GetContext().openFileInput(profileId + MENU);
            MenuConfig loaded = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);

                byte[] input = readAllBytes(bufferedInputStream);

                if (input != null) {
                    // ByteBuffer.wrap uses big-endian order, the same as the buffer SaveMenuTask
                    // fills, so the ints read back as written.
                    IntBuffer intBuffer = ByteBuffer.wrap(input).asIntBuffer();
                    int[] setting = new int[intBuffer.limit()];
                    intBuffer.get(setting);

                    if (setting.length > 0 && setting[0] == deviceType.getValue()) {
                        loaded = new MenuConfig(profile.getUId(), profile.getDeviceType());
                        try {
                            // If applying the indices throws, the error is only printed and the
                            // config built above is still kept.
                            loaded.applyIndices(setting);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            }
            // only taken over when the buffered stream closed without error
            config = loaded;
        } catch (IOException e) {
            DebugUtil.GetStackTrace(e.getStackTrace());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (ApplicationContextProvider.IsDebugable()) {
            if (config == null)
                String.format("Defaulting settings for profile '%s'.", profile.getName());
            else
                String.format("Successfully loaded settings for profile '%s'.", profile.getName());
        }

        return config == null ? createDefaultMenuConfig(profileId, deviceType) : config;
    }

    @NonNull
    public static DashboardConfig loadDashboardConfig(@Nullable Profile profile) {
        if (profile == null)
            throw new IllegalArgumentException("value");

        UUID profileId = profile.getUId();

        DashboardConfig config = null;

        if (ApplicationContextProvider.IsDebugable())
            String.format("Trying to load settings for profile '%s' (%s).", profile.getName(), profileId);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = ApplicationContextProvider.GetContext().openFileInput(profileId + DASHBOARD);
            DashboardConfig loaded = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);

                byte[] input = readAllBytes(bufferedInputStream);

                if (input != null) {
                    DeSerializerResult<DashboardConfig> deserializerResult = dashboardSerializer.deserialize(input);
                    if (deserializerResult.success) {
                        loaded = deserializerResult.result;
                        // The hash is taken from the bytes on disk, so a later save is skipped
                        // only when serializing gives exactly these bytes.
                        dashboardHash = Sha1.ComputeHash(input);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            }
            // only taken over when the buffered stream closed without error
            config = loaded;
        } catch (IOException e) {
            DebugUtil.GetStackTrace(e.getStackTrace());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (ApplicationContextProvider.IsDebugable()) {
            if (config == null)
                String.format("Defaulting settings for profile '%s'.", profile.getName());
            else
                String.format("Successfully loaded settings for profile '%s'.", profile.getName());
        }

        return config == null ? createDefaultDashboardConfig(profileId) : config;
    }

    @NonNull
    public static DashboardConfig createDefaultDashboardConfig(UUID id) {
        return new DashboardConfig(id);
    }

    @NonNull
    public static MenuConfig createDefaultMenuConfig(UUID id, @NonNull DeviceType deviceType) {
        return new MenuConfig(id, deviceType);
    }

    @NonNull
    public static AppConfig loadAppConfig(Context context, Profile profile) throws RuntimeException {
        if (context == null)
            throw new IllegalArgumentException("context");

        if (profile == null)
            throw new IllegalArgumentException("value");

        UUID id = profile.getUId();
        AppConfig config = createAppConfig(id, profile.getDeviceType());

        if (ApplicationContextProvider.IsDebugable())
            String.format("Trying to load settings for profile '%s' (%s).", profile.getName(), id);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = context.openFileInput(id + APP);
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);

                byte[] input = readAllBytes(bufferedInputStream);

                if (input != null) {
                    DeSerializerResult<ConcurrentArrayList<AppConfig.SerializableItem>> deserializerResult = appConfigSerializer.deserialize(input);
                    if (deserializerResult.success) {
                        ConcurrentArrayList<AppConfig.SerializableItem> list = deserializerResult.result;
                        config.loadItems(list);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            }
        } catch (IOException e) {
            // The usual cause is that no APP file exists yet; config keeps its defaults.
            if (ApplicationContextProvider.IsDebugable())
                // the message is built but not output
                new StringBuilder().append(MiscUtil.GetValueOrDefault(e.getMessage(), e.toString())).append(": ")
                        .append(DebugUtil.GetStackTrace(e.getStackTrace()));
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    @NonNull
    public static AppConfig createAppConfig(UUID id, @NonNull DeviceType type) throws RuntimeException {
        switch (type) {
            case XT4:
            case XT1Plus:
            case XT2:
            case XT2Plus:
            case XT3:
                return new XTAppConfig(id);
            case NETHD:
            case LE200:
            case LE203:
            case LE204:
            case LE201:
            case LE224:
            case LE221:
            case LE232:
            case LE281:
            case LE202:
            case LE228:
                return new IPCAppConfig(id);
            case Recorder:
                return new RecorderAppConfig(id);
            case Aggregation:
                return new AggregationAppConfig(id);
            default:
                throw new RuntimeException("Unsupported device type: " + type);
        }
    }

    /**
     * Base for the three save tasks. Subclasses supply the bytes through serializeConfig,
     * runInBackground writes them under configId plus the suffix argument, and error carries the
     * write result to runOnMainThread.
     */
    public static abstract class SaveTask<T> extends SimpleAsyncTask<T, String> {

        /**
         * Null means there is nothing to write; writeFile then returns null and the task counts as
         * a success.
         */
        @Nullable
        public abstract byte[] serializeConfig();

        public final UUID configId;
        public Exception error;

        public SaveTask(T ref, UUID configId) {
            super(ref);
            this.configId = configId;
        }

        @SuppressWarnings("WrongThread")
        @Override
        public boolean runInBackground(@Nullable T parameter, @NonNull String... args) {
            boolean success = true;
            if (args.length == 1 && !StringUtil.IsNullOrEmpty(args[0])) {
                error = writeFileChecked(configId, args[0], serializeConfig());
            }
            if (error != null)
                success = false;
            return success;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable T parameter) {
            // In DEBUG builds any failure raises an error toast, and in BETA builds a set error
            // does. Because result is false only when error is set, getMessage always has an
            // exception to read.
            if ((!result && ReleaseConfig.DEBUG) || (ReleaseConfig.BETA && error != null)) {
                EventBus.getDefault().post(ToastEvent.CreateError("Saving data failed.\nException: " + error.getMessage()));
            }
        }
    }

    public static class SaveDashboardTask extends SaveTask<DashboardConfig> {

        @Override
        public byte[] serializeConfig() {
            // getReference can return null, and then nothing is written.
            DashboardConfig config = getReference();
            if (config != null) {
                SerializerResult result = getDashboardSerializer().serialize(config);
                if (result.success) {
                    byte[] hash = Sha1.ComputeHash(result.result);
                    // Example: a load stores hash H. Saving the unchanged config hashes to H
                    // again, returns null and writes nothing. Changed bytes hash to a different
                    // value, which replaces H before the write.
                    if (getDashboardHash() == null || !Arrays.equals(getDashboardHash(), hash)) {
                        // The hash is stored before the write happens, which is why
                        // runInBackground clears it when the write fails.
                        setDashboardHash(hash);
                        return result.result;
                    }
                }
            }
            return null;
        }

        public SaveDashboardTask(DashboardConfig config) {
            super(config, config.getId());
        }

        @SuppressWarnings("WrongThread")
        @Override
        public boolean runInBackground(@Nullable DashboardConfig parameter, @NonNull String... args) {
            boolean success = super.runInBackground(parameter, args);
            // Clearing the hash after a failed write makes the next save write again instead of
            // treating the unwritten bytes as already saved.
            if (error != null)
                setDashboardHash(null);
            return success;
        }
    }

    public static class SaveMenuTask extends SaveTask<MenuConfig> {

        @Override
        public byte[] serializeConfig() {
            MenuConfig config = getReference();
            if (config != null) {
                int[] indices = config.toIndexArray();
                if (indices != null) {
                    // Integer.SIZE / 8 is 4 bytes per int, so five indices give a 20-byte buffer.
                    // The int view shares the backing array, so array() returns the ints in
                    // big-endian order, as loadMenuConfig reads them.
                    ByteBuffer settingsBuffer = ByteBuffer.allocate(indices.length * Integer.SIZE / 8);
                    settingsBuffer.asIntBuffer().put(indices);
                    return settingsBuffer.array();
                }
            }
            return null;
        }

        public SaveMenuTask(MenuConfig config) {
            super(config, config.getId());
        }
    }

    public static class SaveAppConfigTask extends SaveTask<AppConfig> {

        @Override
        public byte[] serializeConfig() {
            // Serializes on the background thread from the item list; a failed serialization
            // yields null and no write.
            AppConfig config = getReference();
            if (config != null) {
                ConcurrentArrayList<AppConfig.SerializableItem> list = config.toItemList();
                SerializerResult serializerResult = getAppConfigSerializer().serialize(list);
                if (serializerResult.success) {
                    return serializerResult.result;
                }
            }
            return null;
        }

        public SaveAppConfigTask(AppConfig config) {
            super(config, config.getId());
        }
    }

    public static byte[] getDashboardHash() {
        return dashboardHash;
    }

    public static void setDashboardHash(byte[] dashboardHash) {
        SettingsManager.dashboardHash = dashboardHash;
    }

    /**
     * Passes straight through to writeFile, with the same contract: null after a successful write
     * or when any argument is null.
     */
    public static Exception writeFileChecked(UUID configId, String fileExtension, byte[] data) {
        return writeFile(configId, fileExtension, data);
    }

    /**
     * Both getters return the raw SafeSerializer type, so callers get no compile-time check on
     * what they serialize.
     */
    public static SafeSerializer getDashboardSerializer() {
        return dashboardSerializer;
    }

    public static SafeSerializer getAppConfigSerializer() {
        return appConfigSerializer;
    }
}
