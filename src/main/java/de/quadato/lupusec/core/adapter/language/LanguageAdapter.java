/*
 * Loads a per-language translation table for the current profile's firmware and answers text
 * lookups from one static map shared by every instance. The constructor records the profile and
 * device language and resets load state when either changes. update() then fetches a main file and
 * an override file, from the cache or the network, and parseTranslations fills the map so that
 * override entries win. Get, Parse and resolvePlaceholders read that map. The constructor must run
 * before update, since update and parseTranslations read the loadedProfile it sets.
 */
package de.quadato.lupusec.core.adapter.language;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.core.log.Log;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.webclient.WebViewCache;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.HttpResponses;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class LanguageAdapter {

    public final static String TAG = LanguageAdapter.class.getSimpleName();

    /**
     * Maps translation keys to text for all instances. It is cleared when the language tag
     * changes, at the start of each update, and by parseTranslations, which also locks on it while
     * refilling.
     */
    public final static ConcurrentHashMap<String, String> m_Translations = new ConcurrentHashMap<>();

    /**
     * Matches an upper-case token in braces, for example "{ALARM_ON}", with group 1 giving
     * "ALARM_ON"; lower-case tokens are left as they are.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([A-Z0-9_-]+)\\}");

    /**
     * A mutable int holder, so the recursive fillFormatArgs calls can share and advance one cursor
     * through the split pieces.
     */
    public static final class IntValue {

        public int value = 0;

        @Override
        @NonNull
        public String toString() {

            return String.valueOf(value);
        }
    }

    public final String languageFilePath;

    /**
     * Set by every constructor call, so the most recently built instance decides which profile
     * update and parseTranslations use.
     */
    public static UserProfile loadedProfile = null;
    public static String languageTag;

    public static String loadedLanguageTag;
    public static FirmwareVersion loadedFirmware = null;

    /**
     * Gates Get and Parse: while false, Get returns the key itself and Parse only turns escaped
     * tabs into real tabs.
     */
    public static boolean FileLoaded;

    //region 1. Initialisation

    /**
     * Initialises a new Instance of the {@link LanguageAdapter} class.
     *
     * @param userProfile The profile which determines the languages file url.
     */
    public LanguageAdapter(UserProfile userProfile) {

        // Profiles are compared by their UId strings; switching profile marks the file as not
        // loaded but leaves the map filled until the next update.
        if (loadedProfile != null && !StringUtil.Equals(loadedProfile.getUId().toString(), userProfile.getUId().toString()))
            FileLoaded = false;

        // On first construction languageTag is null, so this branch always runs then; on a
        // language change the map is also emptied so text in the old language is not served.
        if (!StringUtil.Equals(languageTag, Strings.GetLanguageTag())) {
            languageTag = Strings.GetLanguageTag();
            FileLoaded = false;
            m_Translations.clear();
        }

        // For example, tag "de" gives "/language/de.js", and update derives the override path
        // "/override/de.js" from it.
        this.languageFilePath = "/language/" + languageTag + ".js";
        loadedProfile = userProfile;
    }

    //endregion

    //region 2. Values

    /**
     * @param key The key to lookup
     * @return The Localised string.
     * @throws RuntimeException         Thrown in debuggable builds when the file isn't loaded.
     * @throws IllegalArgumentException Called when {@code key} is null.
     * @apiNote BE CAREFUL WITH STRING LOOKUPS!
     */
    @NonNull
    public static String Get(String key) {

        if (key == null) throw new IllegalArgumentException("key is null");
        // Debuggable builds fail fast on a lookup before loading. Once loaded, a missing key
        // yields "" rather than the key, unlike lookup.
        if (ApplicationContextProvider.IsDebugable() && !FileLoaded && ApplicationContextProvider.IsDebugable())
            throw new RuntimeException("Not loaded!");

        return FileLoaded ? MiscUtil.GetValueOrDefault(m_Translations.get(key), "") : key;
    }

    @NonNull
    public static String Parse(@NonNull String str) {

        // Turns the two-character sequence backslash-t into a real tab, which resolvePlaceholders
        // later uses as the separator between a format and its arguments.
        String result = str.replace("\\t", "\t");

        if (FileLoaded) {
            // Splitting on " {" cuts each placeholder away from its opening brace. The loop puts "
            // {" back on pieces after the first that contain "}", so "Hi {NAME} now" is processed
            // as "Hi" and " {NAME} now".
            String[] words = StringUtil.Split(result, " {");
            String[] tempWords = new String[words.length];

            for (int i = 0; i < words.length; i++) {
                tempWords[i] = ((words[i].contains("}") && i > 0) ? " {" : "") + words[i].trim();
                tempWords[i] = resolvePlaceholders(tempWords[i]);
            }

            result = StringUtil.Join(" ", tempWords);
        }

        return result;
    }

    /**
     * Replaces every {KEY} token with its translation, then fills each %s marker from the
     * tab-separated pieces that follow it. For example, a result of "Zone %s open\tKitchen"
     * becomes "Zone Kitchen open". Input without tokens is returned unchanged, tabs included.
     */
    public static String resolvePlaceholders(String input) {

        Matcher placeholders = PLACEHOLDER_PATTERN.matcher(input);

        String result = input;
        int count = 0;
        while (placeholders.find()) {
            count++;
            String key = placeholders.group(0);
            String value = placeholders.group(1);

            // String.replace swaps every copy of the token at once, so a token repeated in the
            // input is only looked up once it is found again.
            if (key != null)
                result = result.replace(key, lookup(value));
        }

        String[] split = result.split("\t");
        List<String> array = new ArrayList<>();
        IntValue index = new IntValue();

        while (index.value < split.length) {

            // fillFormatArgs moves the cursor past the piece and past every argument it consumes.
            // On an exception such as too few argument pieces, the cursor is moved one more, so
            // the loop always ends and the failed piece is dropped.
            try {
                array.add(fillFormatArgs(split[index.value], index, split));
            }
            catch (Exception e) {

                if (ApplicationContextProvider.IsDebugable())
                    e.printStackTrace();
                index.value++;
            }
        }

        result = count > 0 ? StringUtil.Join(" ", array.toArray(new String[0])) : input;
        if (ApplicationContextProvider.IsDebugable() && result.contains("%s"))
            Log.d(TAG, "Unresolved format marker in %s", input);

        return result;
    }

    /**
     * Falls back to the bare key name when no translation exists, so an unknown {FOO} becomes
     * "FOO".
     */
    public static String lookup(String key) {

        return MiscUtil.GetValueOrDefault(m_Translations.get(key), key);
    }

    /**
     * Advances pos past format, counts its %s markers, and fills each one with the next piece.
     * Each argument goes through this method too, so an argument that holds %s itself takes the
     * pieces after it first. A conversion error turns the whole piece into "".
     */
    public static String fillFormatArgs(String format, IntValue pos, final String[] array) {

        pos.value++;

        if (format.contains("%s")) {
            String s = format.substring(format.indexOf("%s") + 2);
            int count = 1;

            while (s.contains("%s")) {

                count++;
                s = s.substring(s.indexOf("%s") + 2);
            }

            String[] strings = new String[count];

            for (int i = 0; i < strings.length; i++)
                strings[i] = fillFormatArgs(array[pos.value], pos, array);

            try {
                format = StringUtil.Format(format, (Object[]) strings);
            }
            catch (UnknownFormatConversionException ex) {

                ex.printStackTrace();
                format = "";
            }

            format = format.trim();
        }
        else
            format = format.trim();

        return format;
    }

    /**
     * @return The Typename of the device
     */
    @NonNull
    public static String getProductName() {

        try {
            // Each known device type reads its own PROD_NAME key and falls back to the type's
            // display name; any other type gives "".
            switch (ProfilesManager.GetDeviceType()) {

                case XT3:
                    return MiscUtil.GetValueOrDefault(m_Translations.get("PROD_NAME3"), DeviceType.XT3.getDisplayName());
                case XT2:
                    return MiscUtil.GetValueOrDefault(m_Translations.get("PROD_NAME2"), DeviceType.XT2.getDisplayName());
                case XT1Plus:
                    return MiscUtil.GetValueOrDefault(m_Translations.get("PROD_NAME1_PLUS"), DeviceType.XT1Plus.getDisplayName());
                case XT2Plus:
                    return MiscUtil.GetValueOrDefault(m_Translations.get("PROD_NAME2_PLUS"), DeviceType.XT2Plus.getDisplayName());
                default:
                    return "";
            }
        }
        catch (Exception e) {

            e.printStackTrace();
            return ProfilesManager.GetDeviceType().getDisplayName();
        }
    }

    /**
     * Downloads the language file specified by the {@code filePath}.
     *
     * @param filePath The path of the language file.
     * @param profile  The used profile.
     * @return The contents of the language file.
     * Otherwise, null.
     */
    @Nullable
    public static String downloadLanguageFile(@NonNull String filePath, @NonNull Profile profile, @NonNull FirmwareVersion firmwareVersion, @Nullable WebViewCache cache) {

        try {
            Uri uri = MiscUtil.GetStaticResourceLocation(profile, filePath, firmwareVersion);
            Log.d(TAG, "Loading languageFile from %s", uri.toString());

            HttpResponse response = HttpRequestFactory.newRequest(uri).getResponse();

            if (response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response)) {
                String body = response.getBody();
                if (body != null && cache != null) {
                    cache.put(filePath, body.getBytes(StandardCharsets.UTF_8));
                }
                return body;
            }

            return null;
        }
        catch (Exception ex) {

            return null;
        }
    }

    /**
     * Returns false, with the map untouched, when the main text is blank. Otherwise it rebuilds
     * the map under its lock: override entries first, then main entries for keys not yet present.
     */
    public static boolean parseTranslations(String strings, String overrides) {

        if (StringUtil.IsNullOrWhitespace(strings)) return false;

        if (loadedProfile.isP2P() && ReleaseConfig.DEBUG_XT_P2P_WEB_FILES) {
            strings = stripComments(strings);
            overrides = stripComments(overrides);
        }

        synchronized (m_Translations) {

            m_Translations.clear();

            try {
                // Only an override text that starts with "Brand=" is used. For example,
                // Brand={"A":"x"}; is trimmed of spaces, newlines and semicolons to {"A":"x"}. A
                // failure here is only logged, and the main file is still parsed.
                if (overrides != null && overrides.startsWith("Brand=")) {
                    overrides = StringUtil.Trim(StringUtil.AfterFirst(overrides, "Brand="), ' ', '\n', ';');
                    if (!StringUtil.IsNullOrEmpty(overrides)) {
                        JSONObject object = new JSONObject(overrides);

                        for (Iterator<String> i = object.keys(); i.hasNext(); ) {

                            String s = i.next();
                            String val = object.getString(s);

                            // getProductName reads this same map while it is being filled, so a
                            // PROD_NAME entry is used only if it was already inserted; otherwise
                            // the device display name is used.
                            if (val.contains("XT%type"))
                                val = val.replace("XT%type", getProductName());

                            m_Translations.put(s, val);
                        }
                    }
                }
            }
            catch (Exception ex) {

                ex.printStackTrace();
            }

            try {

                // JSON parsing starts at the first "{", which skips any text in front of the
                // object. If parsing fails the method returns false, and the map may keep the
                // entries added so far.
                JSONObject object = new JSONObject(strings.substring(strings.indexOf("{")));

                for (Iterator<String> i = object.keys(); i.hasNext(); ) {

                    String key = i.next();

                    // Keys already set from the override file are skipped, so override text wins
                    // over the main file.
                    if (!m_Translations.containsKey(key)) {
                        String s = object.getString(key);
                        if (s.contains("XT%type"))
                            s = StringUtil.Replace(s, "XT%type", getProductName());

                        m_Translations.put(key, s);
                    }
                }
            }
            catch (Exception ex) {

                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @NonNull
    public static String stripComments(@NonNull String js) {

        String[] lines = StringUtil.Split(js, "\n", true);

        for (int i = 0; i < lines.length; i++) {

            lines[i] = lines[i].trim();

            while (lines[i].contains("/*")) {

                if (StringUtil.Contains(StringUtil.AfterFirst(lines[i], "/*"), "*/"))
                    lines[i] = StringUtil.BeforeFirst(lines[i], "/*") + StringUtil.AfterFirst(StringUtil.AfterFirst(lines[i], "/*"), "*/");
                else {

                    lines[i] = StringUtil.BeforeFirst(lines[i], "/*");
                    for (int ii = i + 1; ii < lines.length; ii++) {

                        if (lines[ii].contains("*/")) {
                            lines[ii] = StringUtil.AfterFirst(lines[ii], "*/");
                            break;
                        }

                        lines[ii] = "";
                    }
                }
            }

            int result = lines[i].indexOf("//");

            while (result >= 0) {

                // Only cut at "//" when it lies outside of a string literal
                int quoteCount = StringUtil.Count(lines[i].substring(0, result), '"');
                int backSlashCount = StringUtil.Count(lines[i].substring(0, result), "\\\"");
                if (((quoteCount - backSlashCount) % 2) == 0) {

                    lines[i] = lines[i].substring(0, result);
                    break;
                }

                result = lines[i].indexOf("//", result + 2);
            }
        }

        // Non-blank lines are joined with spaces. If anything but whitespace follows the first
        // "};", the text is cut there and closed with "}".
        js = StringUtil.Join(" ", CollectionsUtil.Where(lines, LanguageAdapter::isNotBlank).toArray(new String[0]));
        js = !StringUtil.IsNullOrWhitespace(StringUtil.AfterFirst(js, "};")) ? StringUtil.BeforeFirst(js, "};") + "}" : js;
        return MiscUtil.GetValueOrDefault("{" + StringUtil.AfterFirst(js, "{"), js);
    }

    public static boolean isNotBlank(String s) {

        return !StringUtil.IsNullOrWhitespace(s);
    }

    @Nullable
    public final String loadLanguageFile(WebViewCache cache, String filePath, UserProfile profile, FirmwareVersion firmware) {
        String content;

        try {
            if (cache != null) {
                byte[] cachedBytes = cache.get(filePath);
                if (cachedBytes != null) {
                    return new String(cachedBytes, StandardCharsets.UTF_8);
                }
            }

            if ((content = downloadLanguageFile(filePath, profile, firmware, cache)) == null)
                content = downloadLanguageFile(filePath, profile, firmware, cache);

            if (content != null && cache != null) {

                cache.put(filePath, content.getBytes(StandardCharsets.UTF_8));
            }

            return content;
        }
        catch (Exception ex) {
            if (ApplicationContextProvider.IsDebugable())
                ex.printStackTrace();
            return null;
        }
    }

    //endregion

    //region 3. Initialisation

    public boolean update() {

        return update(null);
    }

    /**
     * Downloads the languages file and parses the translations.
     *
     * @return True if successful.
     */
    @WorkerThread
    public boolean update(FirmwareVersion requestedVersion) {

        if (loadedProfile == null)
            return false;

        FirmwareVersion firmwareVersion = requestedVersion;
        if (firmwareVersion == null)
            firmwareVersion = loadedProfile.getFirmwareVersion();

        if (loadedFirmware != null
                && loadedFirmware.equals(requestedVersion)
                && Objects.equals(languageTag, loadedLanguageTag)
                && !m_Translations.isEmpty())
            return true;

        final String filePath;
        boolean bIsLatest = firmwareVersion == null || loadedProfile.useLatestFirmwarePath();


        // The map is emptied before loading, so a failed update leaves no translations at all.
        m_Translations.clear();

        if (!StringUtil.IsNullOrEmpty(languageFilePath) && firmwareVersion != null) {

            filePath = loadedProfile.buildUri(languageFilePath, bIsLatest);
            final String overrideFilePath = loadedProfile.buildUri(languageFilePath.replace("language", "override"), bIsLatest);

            WebViewCache cache = ProfilesManager.GetCache();

            try {
                // A missing main file makes parseTranslations return false. The exception then
                // leads to the catch, which downloads both files again without reading the cache,
                // so a bad cached copy gets replaced.
                if (!parseTranslations(loadLanguageFile(cache, filePath, loadedProfile, firmwareVersion), loadLanguageFile(cache, overrideFilePath, loadedProfile, firmwareVersion)))
                    throw new Exception("Parsing language file failed.");

                // Recording the tag and firmware lets a later call with the same explicit version
                // and language skip reloading.
                loadedLanguageTag = languageTag;
                loadedFirmware = firmwareVersion;
                return true;
            }
            catch (Exception ex) {

                String contents = downloadLanguageFile(filePath, loadedProfile, firmwareVersion, cache);
                String overrides = downloadLanguageFile(overrideFilePath, loadedProfile, firmwareVersion, cache);

                if (parseTranslations(contents, overrides)) {
                    // Both files are written back only when both downloads returned text; a failed
                    // write clears that cache entry.
                    if (cache != null && contents != null && overrides != null) {
                        try {
                            cache.put(filePath, contents.getBytes(StandardCharsets.UTF_8));
                        }
                        catch (Exception ex1) {
                            cache.clear(filePath, true);
                        }
                        try {
                            cache.put(overrideFilePath, overrides.getBytes(StandardCharsets.UTF_8));
                        }
                        catch (Exception ex1) {
                            cache.clear(overrideFilePath, true);
                        }
                    }
                    loadedLanguageTag = languageTag;
                    loadedFirmware = firmwareVersion;
                    return true;
                }
            }
        }

        // Reached when there is no path or firmware, or when both the first attempt and the fresh
        // download fail to parse.
        return false;
    }

    //endregion
}
