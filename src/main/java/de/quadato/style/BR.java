/*
 * Gives each bindable property or layout variable name its own int id, which the data binding
 * library uses in change notices and variable setters instead of the name. The ids run from 0 to
 * 228, one per name, and 0 is kept for a change to every property.
 */
package de.quadato.style;

/**
 * Every member is a static final int, so callers build the value into their own code. Renumbering
 * an id therefore needs a rebuild of every class that reads it.
 */
public class BR {
  /**
   * The target has changed, rebind all variables.
   */
  public static final int _all = 0;

  /**
   * From 1 upward the ids follow the names in character order, with capitals before lower case.
   * For example, alarmStatus gets 2 and alarmport gets 3.
   */
  public static final int aggregationType = 1;

  public static final int alarmStatus = 2;

  public static final int alarmport = 3;

  public static final int album = 4;

  public static final int albumArtUrl = 5;

  public static final int alwaysOff = 6;

  public static final int ambience = 7;

  public static final int anonym = 8;

  public static final int area = 9;

  /**
   * Names that share a prefix, such as area1 and area1SensorCount, still get separate ids. A
   * change notice for one therefore refreshes only the bindings that read that name.
   */
  public static final int area1 = 10;

  public static final int area1SensorCount = 11;

  public static final int area2 = 12;

  public static final int area2SensorCount = 13;

  public static final int armstate = 14;

  public static final int attachment = 15;

  public static final int auto = 16;

  public static final int autoTemperature = 17;

  public static final int autoTemperatureScheduleEnabled = 18;

  public static final int battery = 19;

  public static final int batteryOk = 20;

  public static final int boost = 21;

  public static final int bypass = 22;

  public static final int bypassTamper = 23;

  public static final int bypassed = 24;

  public static final int canP2P = 25;

  public static final int carbonDioxide = 26;

  public static final int category = 27;

  public static final int checked = 28;

  public static final int color = 29;

  public static final int colorPresets = 30;

  public static final int colorSelected = 31;

  public static final int colorTrackingValue = 32;

  public static final int columnSpan = 33;

  public static final int compensation = 34;

  public static final int cond = 35;

  public static final int conditionOk = 36;

  public static final int config = 37;

  public static final int creator = 38;

  public static final int current = 39;

  public static final int currentAction = 40;

  public static final int currentColor = 41;

  public static final int currentTime = 42;

  public static final int currentTrack = 43;

  public static final int dashboardUnlocked = 44;

  public static final int data = 45;

  public static final int date = 46;

  public static final int day = 47;

  public static final int dayOfMonth = 48;

  public static final int dayOfWeek = 49;

  public static final int dimmerTrackingValue = 50;

  public static final int displayedName = 51;

  public static final int doorbell = 52;

  public static final int doorlockText = 53;

  public static final int drawableResId = 54;

  public static final int dstEndTime = 55;

  public static final int dstMode = 56;

  public static final int dstStartTime = 57;

  public static final int duration = 58;

  public static final int emaildata = 59;

  public static final int empty = 60;

  public static final int enabled = 61;

  public static final int encryption = 62;

  public static final int energy = 63;

  public static final int error = 64;

  public static final int first = 65;

  public static final int format = 66;

  public static final int group = 67;

  public static final int groups = 68;

  public static final int gustStrength = 69;

  public static final int hasHealthReportInfo = 70;

  public static final int hasMotion = 71;

  public static final int hasSsl = 72;

  public static final int healthReportInterval = 73;

  public static final int host = 74;

  public static final int hourOfDay = 75;

  public static final int hueMode = 76;

  public static final int humidity = 77;

  /**
   * This id names a bindable property called id and is a separate value from any view id.
   */
  public static final int id = 78;

  public static final int index = 79;

  public static final int initialized = 80;

  public static final int isAmbientHue = 81;

  public static final int isColorHue = 82;

  public static final int isColorTracking = 83;

  public static final int isDimmable = 84;

  public static final int isDimmerTracking = 85;

  public static final int isDoorContact = 86;

  public static final int isEdit = 87;

  public static final int isEmpty = 88;

  public static final int isGardena = 89;

  public static final int isHue = 90;

  public static final int isHueAmbience = 91;

  public static final int isHueColor = 92;

  public static final int isLoading = 93;

  public static final int isLocking = 94;

  public static final int isOn = 95;

  public static final int isOpen = 96;

  public static final int isPir = 97;

  public static final int isReady = 98;

  public static final int isSelected = 99;

  public static final int isSensorsReady = 100;

  public static final int isShutter = 101;

  public static final int isSmartLight = 102;

  public static final int isSmartLightCIE = 103;

  public static final int isSmartLightHSV = 104;

  public static final int isSwitchable = 105;

  public static final int isTriggerable = 106;

  public static final int isValid = 107;

  public static final int item = 108;

  public static final int itemBinding = 109;

  public static final int itemWidth = 110;

  public static final int items = 111;

  public static final int level = 112;

  public static final int loading = 113;

  public static final int localTime = 114;

  public static final int localTimeZone = 115;

  public static final int locale = 116;

  public static final int lockState = 117;

  public static final int locking = 118;

  public static final int logEntry = 119;

  public static final int luxLevel = 120;

  public static final int mainText = 121;

  public static final int milliSeconds = 122;

  public static final int minutes = 123;

  public static final int mode = 124;

  public static final int model = 125;

  public static final int month = 126;

  public static final int motion = 127;

  public static final int moving = 128;

  public static final int name = 129;

  public static final int noise = 130;

  public static final int ntpEnable = 131;

  public static final int ntpHost = 132;

  public static final int ntpPort = 133;

  public static final int ntpUpdatePeriod = 134;

  /**
   * numCols and numColumns are distinct names, so they get distinct ids, 135 and 136.
   */
  public static final int numCols = 135;

  public static final int numColumns = 136;

  public static final int numRows = 137;

  public static final int onOff = 138;

  public static final int openClose = 139;

  public static final int override = 140;

  public static final int p2p = 141;

  public static final int pass = 142;

  public static final int password = 143;

  public static final int playstate = 144;

  public static final int port = 145;

  public static final int portNeeded = 146;

  public static final int power = 147;

  public static final int presets = 148;

  public static final int profiles = 149;

  public static final int properties = 150;

  public static final int property = 151;

  public static final int provider = 152;

  public static final int rainfall = 153;

  public static final int rainfall24 = 154;

  public static final int recipient = 155;

  public static final int recipients = 156;

  public static final int responseModes = 157;

  public static final int rowSpan = 158;

  public static final int rssi = 159;

  public static final int scene = 160;

  public static final int scheduleActive = 161;

  public static final int scheduleEnabled = 162;

  public static final int scheduleOnOff = 163;

  public static final int seconds = 164;

  public static final int selected = 165;

  public static final int senderAddress = 166;

  public static final int sensorData = 167;

  public static final int sensorFirmwareVersion = 168;

  public static final int sensorId = 169;

  public static final int sensorType = 170;

  public static final int sensors = 171;

  public static final int sequenceValue = 172;

  public static final int setpoint = 173;

  public static final int setpointEnabled = 174;

  public static final int showHue = 175;

  public static final int showSequence = 176;

  public static final int showYear = 177;

  public static final int shutterTimeDown = 178;

  public static final int shutterTimeUp = 179;

  public static final int shutterTurnEnabled = 180;

  public static final int shutterTurnTime = 181;

  public static final int signalStrength = 182;

  public static final int skills = 183;

  public static final int smartlightCapabilities = 184;

  public static final int smtpServer = 185;

  public static final int sonosMaster = 186;

  public static final int sonosMasterId = 187;

  public static final int sonosMasterName = 188;

  public static final int ssl = 189;

  public static final int status = 190;

  public static final int statusEx = 191;

  public static final int statusInfo = 192;

  public static final int statusString = 193;

  public static final int subText = 194;

  public static final int subject = 195;

  public static final int supportsShutterPercentage = 196;

  public static final int supportsShutterTurn = 197;

  public static final int tamper = 198;

  public static final int tamperOk = 199;

  public static final int temperature = 200;

  public static final int time = 201;

  public static final int timeFormat = 202;

  public static final int timeOfDay = 203;

  public static final int timeZone = 204;

  public static final int title = 205;

  public static final int track = 206;

  public static final int tracking = 207;

  public static final int trackingSequence = 208;

  public static final int trackingSetpoint = 209;

  public static final int trackingTilt = 210;

  public static final int trackingValue = 211;

  public static final int trigger = 212;

  public static final int type = 213;

  public static final int uid = 214;

  public static final int user = 215;

  public static final int userName = 216;

  public static final int uuid = 217;

  public static final int value = 218;

  public static final int valve = 219;

  public static final int version = 220;

  public static final int visible = 221;

  public static final int volume = 222;

  public static final int week = 223;

  public static final int weekStartValue = 224;

  public static final int windAngle = 225;

  public static final int windStrength = 226;

  public static final int year = 227;

  /**
   * The mapper in this package can turn only id 0 back into a name; looking up any id here from 1
   * to 228 there gives null.
   */
  public static final int zone = 228;
}
