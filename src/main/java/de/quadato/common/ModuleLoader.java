/*
 * Keeps a process-wide table from device type to the ModuleRegistrar plug-in that serves it. Each
 * request for a device-specific object (camera views, fragments, login tasks, menus, wizard flows,
 * links, credential rules) is routed to the registrar for that type, with null or a neutral value
 * returned when none is registered. Register fills the registrar, credential-format and link
 * tables together under one lock. updateRegisteredDeviceTypes constructs the known registrar
 * classes found on the classpath and then rebuilds the sorted type list. Many lookups hold lock
 * while they read the table and call into the registrar, so that registrar code runs with the lock
 * held.
 */
package de.quadato.common;

import android.app.Application;
import android.content.Context;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.collections.concurrency.SyncObj;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.CredentialFormat;
import de.quadato.common.types.ImageQualityFactory;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.ActiveProfileTransformer;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.ChangePasswordAction;
import de.quadato.common.wizard.TestCallable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ModuleLoader {
    // One registrar per device type, where put replaces an earlier entry for the same key. Its
    // synchronizing object is exported as lock, so multi-step reads and Register can exclude each
    // other.
    @GuardedBy("Lock")
    public static final ConcurrentDoubleLinkedHashMap<DeviceType, ModuleRegistrar> registrars = new ConcurrentDoubleLinkedHashMap<>();
    public static final SyncObj lock = registrars.getSynchronizingObject();
    // Sorted snapshot of the registered types, refreshed only by updateRegisteredDeviceTypes, so a
    // type registered later is missing until that runs; GetRegisteredDeviceTypes hands out this
    // same list object.
    public static final List<DeviceType> registeredDeviceTypes = new ArrayList<>();
    // Per-type credential rules, filled by Register from each registrar's provided format and read
    // by the length and validity checks.
    public static final CredentialsFormatsRegistration credentialsFormats = new CredentialsFormatsRegistration();
    // Per-type link templates; a template may contain one %s, which GetFaqLink replaces with the
    // UI language code.
    public static final ConcurrentDoubleLinkedHashMap<DeviceType, String> faqLinks = new ConcurrentDoubleLinkedHashMap<>();
    public static final ConcurrentDoubleLinkedHashMap<DeviceType, String> manualLinks = new ConcurrentDoubleLinkedHashMap<>();

    public static void CleanUp() {
        //forwards the cleanup call to all registered registrars
        for (final ModuleRegistrar registrar : registrars.values())
            registrar.cleanUp();
    }

    // Returns null when the profile is null, when no registrar serves its device type, or when the
    // registrar itself supplies no test; the table is read without taking lock.
    public static TestCallable CreateLoginTest(final UserProfile profile) {
        if (profile != null) {
            final ModuleRegistrar registrar = registrars.get(profile.getDeviceType());
            if (registrar != null)
                return registrar.getTestCallable(profile);
        }

        return null;
    }

    // A null context raises IllegalArgumentException here, whereas the multi and single camera
    // lookups use Objects.requireNonNull; an unregistered type yields null.
    public static CamView GetAggregationCamView(final Context ctxt, final DeviceType type) {
        if (ctxt == null)
            throw new IllegalArgumentException("context");

        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar != null ? registrar.getCamAggregationCamView(ctxt, type) : null;
        }
    }

    @Nullable
    public static AutoDiscovery GetAutoDiscovery(final DeviceType type) {
        final ModuleRegistrar registrar = registrars.get(type);
        return registrar == null ? null : registrar.getAutoDiscovery();
    }

    // The registrar is looked up once and captured by the returned action, so a later Register for
    // the same type does not change who performs the change. Without a registrar, the result is a
    // method reference to cannotChangePassword, whose change attempt always reports false.
    public static ChangePasswordAction GetChangePasswordAction(final @NonNull UserProfile profile, final @NonNull String password) {
        final ModuleRegistrar registrar = registrars.get(profile.getDeviceType());
        if (registrar != null)
            return new ChangePasswordActionImplementation(profile, password) {
                @Override
                public boolean changePassword() {
                    return registrar.changePassword(profile, password);
                }
            };

        return ModuleLoader::cannotChangePassword;
    }

    @Nullable
    public static String GetFaqLink(final DeviceType type) {
        String faqLink;

        // Lookup and formatting run under the link map's own monitor, not under lock.
        synchronized (faqLinks.getSynchronizingObject()) {
            faqLink = faqLinks.get(type);

            // Only templates containing %s are formatted; others are returned as stored. Example:
            // UI language "pt-br" is cut to "pt" and substituted for %s, and Locale.ROOT keeps the
            // format call independent of the default locale.
            if (faqLink != null && faqLink.contains("%s")) {
                String lang = ApplicationContextProvider.GetUILanguage().toString().toLowerCase();

                // Only a hyphen is treated as a separator here, so a value such as "de_de" is
                // substituted whole.
                if (lang.contains("-"))
                    lang = StringUtil.BeforeFirst(lang, "-");

                faqLink = String.format(Locale.ROOT, faqLink, lang);
            }
        }

        return faqLink;
    }

    @Nullable
    public static ImageQualityFactory<?> GetImageQualityFactory(final DeviceType type) {
        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getImageQualityFactory();
        }
    }

    @Nullable
    public static String GetInitialFragmentInteraction(final DeviceType type) {
        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getMainFragmentInteraction();
        }
    }

    @Nullable
    public static ModuleRegistrar.LoginTask GetLoginTask(final DeviceType type) {
        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getLoginTask();
        }
    }

    @Nullable
    public static String GetManualLink(final DeviceType type) {
        String manualLink;

        synchronized (manualLinks.getSynchronizingObject()) {
            manualLink = manualLinks.get(type);

            // Same template rule as GetFaqLink, except that both "-" and "_" are cut. "de_de"
            // becomes "de", and when both appear the hyphen is checked first, so "zh_hant-tw"
            // becomes "zh_hant".
            if (manualLink != null && manualLink.contains("%s")) {
                String lang = ApplicationContextProvider.GetUILanguage().toString().toLowerCase();

                if (lang.contains("-"))
                    lang = StringUtil.BeforeFirst(lang, "-");
                else if (lang.contains("_"))
                    lang = StringUtil.BeforeFirst(lang, "_");

                manualLink = String.format(Locale.ROOT, manualLink, lang);
            }
        }

        return manualLink;
    }

    // Yields 0 for a null or Unknown type and for a type with no registered format.
    public static int GetMaxPasswordLength(final DeviceType type) {
        if (type == null || type == DeviceType.Unknown)
            return 0;

        final CredentialFormat format = credentialsFormats.findFormat(type);
        return format == null ? 0 : format.getMaxPasswordLength();
    }

    // Same fallbacks to 0 as GetMaxPasswordLength.
    public static int GetMaxUsernameLength(final DeviceType type) {
        if (type == null || type == DeviceType.Unknown)
            return 0;

        final CredentialFormat format = credentialsFormats.findFormat(type);
        return format == null ? 0 : format.getMaxUsernameLength();
    }

    // Null and Unknown are rejected before the lock is taken; after that, null means no registrar
    // for the type.
    @Nullable
    public static List<MenuEntry> GetMenuItems(final DeviceType type) {
        if (type == null || type == DeviceType.Unknown)
            return null;

        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getMenuEntries(type);
        }
    }

    // A null context fails with NullPointerException before the lock is taken.
    public static CamView GetMultiCamView(final Context ctxt, final DeviceType type) {
        Objects.requireNonNull(ctxt, "context was null");

        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getMultiCamView(ctxt, type);
        }
    }

    public static CamView GetSingleCamView(final Context ctxt, final DeviceType type) {
        Objects.requireNonNull(ctxt, "context was null");

        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getSingleCamView(ctxt);
        }
    }

    @Nullable
    public static ActiveProfileTransformer GetTransformer(final Profile profile) {
        if (profile != null) {
            synchronized (lock) {
                final ModuleRegistrar registrar = registrars.get(profile.getDeviceType());
                if (registrar != null)
                    return registrar.getTransformer(profile);
            }
        }

        return null;
    }

    @Nullable
    public static String getUpdateUrl(final UserProfile profile) {
        if (profile != null) {
            synchronized (lock) {
                final ModuleRegistrar registrar = registrars.get(profile.getDeviceType());

                if (registrar != null)
                    return registrar.getUpdateUrl(profile);
            }
        }

        return null;
    }

    @Nullable
    public static List<String> GetWizardFlow(final DeviceType type) {
        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);
            return registrar == null ? null : registrar.getWizardFlow(type);
        }
    }

    // True as soon as typeA or any of the extra types has a registrar; with no extra types, only
    // typeA is checked.
    public static boolean IsRegistered(final DeviceType typeA, final DeviceType... types) {
        synchronized (lock) {
            if (registrars.containsKey(typeA))
                return true;

            for (final DeviceType type : types)
                if (registrars.containsKey(type))
                    return true;

            return false;
        }
    }

    // The first argument is a DeviceType; with no registered format, every password counts as
    // invalid.
    public static boolean IsValidPassword(final @NonNull DeviceType profile, final @NonNull String password) {
        final CredentialFormat format = credentialsFormats.findFormat(profile);
        return format != null && format.isValidPassword(password);
    }

    public static boolean IsValidUsername(final @NonNull DeviceType profile, final @NonNull String username) {
        final CredentialFormat format = credentialsFormats.findFormat(profile);
        return format != null && format.isValidUsername(username);
    }

    // Does nothing for a null profile, a null or empty token, or a profile with push turned off.
    public static void RefreshPushRegistration(final Profile profile, final String deviceToken) {
        if (profile == null || StringUtil.IsNullOrEmpty(deviceToken) || !profile.isPushOn())
            return;

        ModuleRegistrar registrar;

        // Only the table read holds lock; refreshPushRegistration runs after it is released, so a
        // slow refresh does not block other callers of lock.
        synchronized (lock) {
            registrar = registrars.get(profile.getDeviceType());
        }

        if (registrar != null)
            registrar.refreshPushRegistration(profile, deviceToken);
    }

    // All four tables are updated in one lock section. The registrar entry is stored before
    // addFormat, which throws for a type that already has a format, so a repeated Register
    // replaces the registrar and then fails before callbacks and links are stored. Lifecycle
    // callbacks are attached only if the registrar supplies them and an Application is available.
    public static void Register(final @NonNull ModuleRegistrar registrar, final @NonNull DeviceType type, final @Nullable String faqLink, final @Nullable String manualLink) {
        synchronized (lock) {
            registrars.put(type, registrar);
            credentialsFormats.addFormat(type, registrar.GetProvidedCredentialFormat(type));

            final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = registrar.getActivityLifecycle();
            if (activityLifecycleCallbacks != null) {
                final Application app = ApplicationContextProvider.GetApplication();

                if (app != null)
                    app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }

            faqLinks.put(type, faqLink);
            manualLinks.put(type, manualLink);
        }
    }

    // Asks every registrar with null data; see RetrieveFragment(String, String).
    @Nullable
    public static Fragment RetrieveFragment(final @NonNull String action) {
        return RetrieveFragment(action, null);
    }

    // Each known registrar class that is present and has a public no-arg constructor is loaded,
    // and one instance of it is built. The type list is then rebuilt from the keys now in
    // registrars, sorted with DeviceTypeComparator, and refilled in place, so holders of
    // GetRegisteredDeviceTypes see the change.
    public static void updateRegisteredDeviceTypes() {
        if (isInstantiable("de.quadato.fos.FosModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.hunt.HuntModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.lupusec.XTModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.xt1.XT1ModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.dahua.IpcModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.dahua.RecorderModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        if (isInstantiable("de.quadato.aggregation.AggregationModuleRegistrar"))
            ApplicationContextProvider.IsDebugable();

        final List<DeviceType> typeList = CollectionsUtil.GetList(ModuleLoader.registrars.keys());
        Collections.sort(typeList, Comparators.DeviceTypeComparator);
        ModuleLoader.registeredDeviceTypes.clear();
        ModuleLoader.registeredDeviceTypes.addAll(CollectionsUtil.GetReadOnlyList(typeList));
    }

    // Prefers the registrar of the given type and always passes null data to it. Unknown, an empty
    // table, or a null result falls back to scanning all registrars, which asks that type's
    // registrar a second time.
    @Nullable
    public static Fragment RetrieveFragment(final @NonNull DeviceType type, final @NonNull String action) {
        if (StringUtil.IsNullOrEmpty(action))
            throw new IllegalArgumentException("action");

        if (DeviceType.Unknown.equals(type) || registrars.isEmpty())
            return RetrieveFragment(action);

        Fragment retFragment;

        synchronized (lock) {
            final ModuleRegistrar registrar = registrars.get(type);

            if (registrar != null) {
                retFragment = registrar.instantiate(action, null);
                if (retFragment != null)
                    return retFragment;
            }
        }

        return RetrieveFragment(action);
    }

    // Returns the first non-null fragment in the table's iteration order, so when several
    // registrars accept an action the one reached first wins; returns null if none does. The whole
    // scan holds lock.
    @Nullable
    public static Fragment RetrieveFragment(final @NonNull String action, final @Nullable String data) {
        if (StringUtil.IsNullOrEmpty(action))
            throw new IllegalArgumentException("action");

        synchronized (lock) {
            for (final ModuleRegistrar registrar : registrars.values()) {
                final Fragment fragment = registrar.instantiate(action, data);

                if (fragment != null)
                    return fragment;
            }

            return null;
        }
    }

    // True only when the application-wide check passes and CollectionsUtil.All accepts every
    // registrar's canCleanUp.
    public static boolean CanCleanUp() {
        return ApplicationContextProvider.CanCleanUp()
                && CollectionsUtil.All(
                registrars.values(),
                ModuleRegistrar::canCleanUp);
    }

    // Target of the method reference that GetChangePasswordAction returns when no registrar
    // exists.
    public static boolean cannotChangePassword() {
        return false;
    }

    public static CredentialFormat GetCredentialFormat(final DeviceType deviceType) {
        return credentialsFormats.findFormat(deviceType);
    }

    public static List<DeviceType> GetRegisteredDeviceTypes() {
        return ModuleLoader.registeredDeviceTypes;
    }

    // Checks the table without taking lock, unlike IsRegistered.
    public static boolean HasSupport(final DeviceType type) {
        return registrars.containsKey(type);
    }

    // Class.forName loads and initializes the class, so its static initializers run. One instance
    // is then built through the public no-arg constructor and discarded. Returns false when the
    // class is absent, lacks that constructor, or construction throws; only the
    // missing-constructor and unexpected-Throwable cases print a stack trace.
    public static boolean isInstantiable(final String className) {
        if (StringUtil.IsNullOrEmpty(className))
            throw new IllegalArgumentException("className is null");

        Class<?> theClass;

        try {
            theClass = Class.forName(className);
        } catch (final ClassNotFoundException cnf) {
            return false;
        }

        Constructor<?> cons;

        try {
            cons = theClass.getConstructor();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }

        try {
            cons.newInstance();
            return true;
        } catch (final InstantiationException | InvocationTargetException | ClassCastException | IllegalAccessException ignored) {
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    // Credential rules per device type, each access guarded by the map's own monitor; a type can
    // be added only once.
    public static final class CredentialsFormatsRegistration {
        public LockableMap<DeviceType, CredentialFormat> formats = new ConcurrentLinkedHashMap<>();

        /**
         * Returns null for a type with no registered format.
         */
        @Nullable
        public final CredentialFormat findFormat(final DeviceType deviceType) {
            synchronized (formats.getSynchronizingObject()) {
                return formats.get(deviceType);
            }
        }

        /**
         * Throws RuntimeException if the type already has a format, so the first format registered
         * for a type stays in place.
         */
        public final void addFormat(final DeviceType deviceType, final CredentialFormat format) {
            synchronized (formats.getSynchronizingObject()) {
                if (formats == null) {
                    formats = new ConcurrentLinkedHashMap<>();
                }

                if (formats.containsKey(deviceType))
                    throw new RuntimeException("Already registered!");

                formats.put(deviceType, format);
            }
        }
    }

    // Holds the profile and new password for the anonymous subclasses created by
    // GetChangePasswordAction; changePassword is left to the subclass.
    public static abstract class ChangePasswordActionImplementation implements ChangePasswordAction {
        public final UserProfile profile;
        public final String password;

        public ChangePasswordActionImplementation(final @NonNull UserProfile profile, final @NonNull String password) {
            this.profile = profile;
            this.password = password;
        }
    }
}
