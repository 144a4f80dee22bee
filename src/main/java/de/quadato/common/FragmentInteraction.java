/*
 * Holds the action strings and callback interfaces that fragments and their host use to talk to
 * each other. A fragment passes one of these constants, with an optional data string, to
 * OnFragmentInteractionListener.onFragmentInteraction, and
 * OnFragmentInteractionInterceptionListener.intercept receives the same action and data pair. The
 * other nested interfaces are small capabilities: back stack, child fragment save and delete,
 * focus, home and back keys, authentication and leaving. A class implements one of them to be
 * queried or notified. The outer class has only static constants and nested interfaces and keeps
 * no state.
 */
package de.quadato.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.BackStackList;
import de.quadato.common.types.profile.UserProfile;

public final class FragmentInteraction {

    //region cam wizard
    public static final String CamWizardDiscovery = "CamWizardDiscovery";
    /**
     * Each constant's text matches its field name except where noted below. A received action
     * string can therefore usually be traced back to its field by name. Keep every new value
     * distinct from all existing ones, because a receiver sees only the text.
     */
    public static final String CamWizardName = "CamWizardName";
    public static final String CamWizardManualUrl = "CamWizardManualUrl";
    public static final String CamWizardChannel = "CamWizardChannel";
    public static final String CamWizardPassword = "CamWizardPassword";
    public static final String CamWizardFinish = "CamWizardFinish";
    //endregion

    //region menu
    public static final String GotoHome = "GotoHome";
    /**
     * These are grouped by the infix after Goto (Hunt, Fos, Ipc, Vdp, Recorder, XT1). Entries with
     * no infix, such as GotoHome or GotoSettings, belong to no group, and the same suffix under
     * different infixes gives different actions.
     */
    public static final String GotoProfileList = "GotoProfileList";
    public static final String GotoLogs = "GotoLogs";
    public static final String GotoAutomations = "GotoAutomations";
    public static final String GotoNewProfile = "GotoNewProfile";
    public static final String GotoPush = "GotoPush";
    public static final String GotoSettings = "GotoSettings";
    public static final String GotoSensors = "GotoSensors";
    public static final String GotoImpressum = "GotoImpressum";
    public static final String GotoWebInterface = "GotoWebInterface";
    public static final String GotoAppSettings = "GotoAppSettings";
    public static final String GotoHuntMain = "GotoHuntMain";
    public static final String GotoHuntCamera = "GotoHuntCamera";
    public static final String GotoHuntRecordings = "GotoHuntRecordings";
    public static final String GotoHuntInfo = "GotoHuntInfo";
    public static final String GotoHuntWifiSetup = "GotoHuntWifiSetup";
    public static final String GotoHuntAppConfig = "GotoHuntAppConfig";
    public static final String GotoFosMain = "GotoFosMain";
    public static final String GotoFosCamera = "GotoFosCamera";
    public static final String GotoFosInfo = "GotoFosInfo";
    public static final String GotoFosLogs = "GotoFosLogs";
    public static final String GotoFosWifiSetup = "GotoFosWifiSetup";
    public static final String GotoFosAppConfig = "GotoFosAppConfig";
    public static final String GotoIpcMain = "GotoIpcMain";
    public static final String GotoIpcCamera = "GotoIpcCamera";
    public static final String GotoIpcRecordings = "GotoIpcRecordings";
    public static final String GotoIpcInfo = "GotoIpcInfo";
    public static final String GotoIpcLogs = "GotoIpcLogs";
    public static final String GotoIpcSchedule = "GotoIpcSchedule";
    public static final String GotoIpcWifiSetup = "GotoIpcWifiSetup";
    public static final String GotoIpcMotion = "GotoIpcMotion";
    public static final String GotoIpcEmail = "GotoIpcEmail";
    public static final String GotoIpcPush = "GotoIpcPush";
    public static final String GotoIpcTimeConfig = "GotoIpcTimeConfig";
    public static final String GotoIpcAppConfig = "GotoIpcAppConfig";
    public static final String GotoVdpMain = "GotoVdpMain";
    public static final String GotoVdpCamera = "GotoVdpCamera";
    public static final String GotoVdpRecordings = "GotoVdpRecordings";
    public static final String GotoVdpInfo = "GotoVdpInfo";
    public static final String GotoRecorderMain = "GotoRecorderMain";
    public static final String GotoRecorderCamera = "GotoRecorderCamera";
    public static final String GotoRecorderRecordings = "GotoRecorderRecordings";
    public static final String GotoRecorderInfo = "GotoRecorderInfo";
    public static final String GotoRecorderCapabilities = "GotoRecorderCapabilities";
    public static final String GotoRecorderMotionDetection = "GotoRecorderMotionDetection";
    public static final String GotoRecorderAlarmPorts = "GotoRecorderAlarmPorts";
    public static final String GotoRecorderEmail = "GotoRecorderEmail";
    public static final String GotoRecorderPush = "GotoRecorderPush";
    public static final String GotoRecorderMultiView = "GotoRecorderMultiView";
    public static final String GotoRecorderAppConfig = "GotoRecorderAppConfig";
    public static final String GotoRecorderSabotage = "GotoRecorderSabotage";
    public static final String GotoRecorderSignalLoss = "GotoRecorderSignalLoss";
    public static final String GotoRecorderSchedule = "GotoRecorderSchedule";
    public static final String GotoXT1Main = "GotoXT1Main";
    public static final String GotoXT1Cameras = "GotoXT1Cameras";
    public static final String GotoXT1Automations = "GotoXT1Automations";
    public static final String GotoXT1Logs = "GotoXT1Logs";
    public static final String GotoXT1ContactID = "GotoXT1ContactID";
    public static final String GotoXT1SMS = "GotoXT1SMS";
    public static final String GotoXT1Email = "GotoXT1Email";
    public static final String GotoXT1Device = "GotoXT1Device";
    public static final String GotoXT1Sensors = "GotoXT1Sensors";
    public static final String GotoXT1Bypass = "GotoXT1Bypass";
    public static final String GotoXT1DateTime = "GotoXT1DateTime";
    public static final String GotoXT1PinCode = "GotoXT1PinCode";
    public static final String GotoXT1SpecialCode = "GotoXT1SpecialCode";
    public static final String GotoXT1Upload = "GotoXT1Upload";
    public static final String GotoXT1Sirens = "GotoXT1Sirens";
    public static final String GotoXT1MainHome = "GotoXT1MainHome";
    public static final String GotoXT1Settings = "GotoXT1Settings";
    public static final String GotoXT1Event = "GotoXT1Event";
    public static final String GotoXT1State = "GotoXT1State";
    public static final String GotoXT1Restart = "GotoXT1Restart";
    public static final String GotoXT1MainSetting = "GotoXT1MainSetting";
    public static final String GotoXT1AddSensor = "GotoXT1AddSensor";
    public static final String GotoXT1Pss = "GotoXT1Pss";
    public static final String GotoXT1MainSystem = "GotoXT1MainSystem";
    public static final String GotoXT1WalkTest = "GotoXT1WalkTest";
    public static final String GotoXT1MainCentral = "GotoXT1MainCentral";
    public static final String GotoXT1MainSensor = "GotoXT1MainSensor";
    public static final String GotoSensorEdit = "GotoSensorEdit";
    public static final String GotoSensorStatus = "GotoSensorStatus";
    public static final String GotoWebShop = "GotoWebShop";
    //endregion

    //region open pages
    public static final String SetDdnsPort = "SetDdnsPort";
    /**
     * These actions have no target suffix. Anything more a receiver needs has to come through the
     * two-argument onFragmentInteraction overload and its data string.
     */
    public static final String StartWizard = "StartWizard";
    public static final String Blank = "Blank";
    public static final String ExitApp = "ExitApp";
    public static final String GoBackwards = "GoBackwards";
    public static final String Login = "Login";
    public static final String Logout = "Logout";
    //endregion

    public static final String GotoFirmwareUpdate = "GotoFirmwareUpdate";
    public static final String GotoIpcFirmwareUpdate = "GotoIpcFirmwareUpdate";
    public static final String GotoManualFirmwareUpdate = "GotoManualFirmwareUpdate";
    public static final String GotoWalkTest = "GotoWalkTest";
    public static final String GotoPossibilities = "GotoPossibilities";
    public static final String GotoScenes = "GotoScenes";
    public static final String GotoScenesSettings = "GotoScenesSettings";

    /**
     * Wizard page keys are numbered by step, and variants of one step share the number. For
     * example, WizardPage3Manual and WizardPage3Aggregation both carry 3, and the four WizardPage4
     * keys split into host and doorphone source or manual.
     */
    public static final String WizardPage1 = "WizardPage1";
    public static final String WizardPage2 = "WizardPage2";
    public static final String WizardPage3Manual = "WizardPage3Manual";
    public static final String WizardPage3Aggregation = "WizardPage3Aggregation";
    public static final String WizardPage4HostAdrSource = "WizardPage4HostAdrSource";
    public static final String WizardPage4HostAdrManual = "WizardPage4HostAdrManual";
    public static final String WizardPage4DoorphoneAdrSource = "WizardPage4DoorphoneAdrSource";
    public static final String WizardPage4DoorphoneAdrManual = "WizardPage4DoorphoneAdrManual";
    /**
     * The text differs from the field name because the value ends in Node. A literal
     * "WizardPageDiscovery" therefore never matches this action, so compare against the constant.
     */
    public static final String WizardPageDiscovery = "WizardPageDiscoveryNode";
    public static final String WizardPage5Password = "WizardPage5Password";
    public static final String WizardPage6Fos = "WizardPage6Fos";
    public static final String WizardPage6Dahua = "WizardPage6Dahua";
    public static final String WizardPage6P2P = "WizardPage6P2P";
    /**
     * The text differs from the field name: the value is "WizardPage6XT" without the Update
     * suffix. Code that builds a literal from the field name will not match, so compare against
     * the constant.
     */
    public static final String WizardPage6XTUpdate = "WizardPage6XT";
    public static final String WizardPage7Fos = "WizardPage7Fos";
    public static final String WizardPage7Dahua = "WizardPage7Dahua";
    public static final String WizardPage7XT = "WizardPage7XT";
    public static final String WizardPage8XT = "WizardPage8XT";
    public static final String WizardPage9XT = "WizardPage9XT";
    public static final String WizardPage9XTWeb = "WizardPage9XTWeb";
    public static final String WizardPage10XT = "WizardPage10XT";
    public static final String WizardPageEnd = "WizardPageEnd";
    /**
     * These follow the same pattern and have no grouping of their own; each value again equals its
     * field name.
     */
    public static final String GotoGenericWebsite = "GotoGenericWebsite";
    public static final String SmartHomeSetup = "SmartHomeSetup";
    public static final String StartFAQLink = "StartFAQLink";
    public static final String StartManualLink = "StartManualLink";
    public static final String UnlockGrid = "UnlockGrid";
    public static final String WizardPageTestNodeLogin = "WizardPageTestNodeLogin";

    public static final String DdnsWeb = "DdnsWeb";
    public static final String TestCamLogin = "TestCamLogin";

    public static final String GotoPssGroups = "GotoPssGroups";
    public static final String GotoPss = "GotoPss";
    public static final String GotoAppConfig = "GotoAppConfig";
    public static final String GotoAggregationCamera = "GotoAggregationCamera";
    public static final String GotoAggregationMain = "GotoAggregationMain";
    public static final String GotoCameras = "GotoCameras";
    public static final String GotoCameraWizard = "GotoCameraWizard";
    public static final String GotoDatenschutz = "GotoDatenschutz";

    public static final String GotoAddSensor = "GotoAddSensor";
    public static final String GotoCameraEdit = "GotoCameraEdit";
    public static final String GotoProfileEdit = "GotoProfileEdit";

    public interface BackstackProvider {
        @NonNull
        BackStackList getBackStack();
    }

    /**
     * The boolean queries pair with the dispatch methods: canDelete with dispatchDelete, and
     * canSave and needsSave with the dispatchSave overloads. A caller can check a capability
     * before it dispatches the matching action.
     */
    public interface ChildFragment {
        boolean canInterceptBackPress();
        boolean canDelete();
        boolean canSave();
        boolean needsSave();
        void dispatchDelete();
        void dispatchSave();
        /**
         * This overload takes an id plus a password that may be null, so an implementation must
         * cope with a missing password.
         */
        void dispatchSave(String id, @Nullable String password);
    }

    /**
     * getFragment may return null, so every caller needs a null check before using the
     * LupusFragment.
     */
    public interface FragmentProvider {
        @Nullable
        LupusFragment getFragment();
    }

    /**
     * This is a single notification with no arguments; any detail about the mismatch has to come
     * from the implementer's own state.
     */
    public interface OnCertificateMismatchListener {
        void onCertificateMismatch();
    }

    /**
     * The two onFragmentInteraction overloads take the action strings defined above. login takes a
     * whole UserProfile instead of an action string.
     */
    public interface OnFragmentInteractionListener {
        boolean canGoBack();

        void onFragmentInteraction(String action);

        void onFragmentInteraction(String action, String data);

        void login(UserProfile profile);
    }

    public interface OnFocusListener {
        boolean onFocusChanged(@Nullable View currentView, @Nullable View newView);

        void clearFocus(@Nullable View view);
    }

    /**
     * The interface defines only a boolean result handed back to the caller, with no argument
     * describing the key event.
     */
    public interface OnHomeKeyListener {
        boolean onHomeKeyPressed();
    }

    public interface OnBackKeyListener {
        boolean onBackKeyPressed();
    }

    /**
     * This receives the same pair as onFragmentInteraction, but here action is guaranteed non-null
     * while data may be null.
     */
    public interface OnFragmentInteractionInterceptionListener {
        boolean intercept(@NonNull String action, @Nullable String data);
    }

    /**
     * This combines one query, needsAuthentication, with two notifications, onAuthenticationStart
     * and onAuthenticated.
     */
    public interface AuthenticationListener {
        void onAuthenticationStart();

        void onAuthenticated();

        boolean needsAuthentication();
    }

    /**
     * This is only a query, unlike AuthenticationListener, which also receives notifications.
     */
    public interface AuthenticationProvider {
        boolean isAuthenticationNeeded();
    }

    public interface UserLeaveListener {
        void onWillLeave();
    }

    /**
     * getFocusedView may return null, so callers must check the result before using the view.
     */
    public interface FocusProvider {
        @Nullable
        View getFocusedView();
    }
}
