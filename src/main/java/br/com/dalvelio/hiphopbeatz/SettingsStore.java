/*
 * Keeps the app's settings in static fields mirrored to Android SharedPreferences: load copies
 * each stored value, or a default, into memory; getters read only those fields; setters change a
 * field and then commit the same key. Besides flags and integers, it maps a kit index and pad id
 * to a sample file name. Kits 1 to 6 each hold names only for pads 4, 9 and 14, while kit 7 routes
 * to a separate set of fifteen user pad names, 0 to 14. Every setter writes through the handle
 * stored by load, so load must run before any setter, and getters called earlier return Java field
 * defaults (false, 0 or null). All state is static, so one copy is shared by every caller in the
 * process.
 */
package br.com.dalvelio.hiphopbeatz;

import android.content.SharedPreferences;

/**
 * Only static members exist, so settings are read and written without creating an instance.
 */
public class SettingsStore {

	/**
	 * Handle saved by load and reused by every setter; it stays null until load runs, so a setter
	 * called first throws NullPointerException when it calls edit().
	 */
	private static SharedPreferences prefs;

	/**
	 * In-memory copies of the stored flags and integers; each is filled from its key in load and
	 * changed only through its setter, which also writes that key, so field and storage agree
	 * after a successful commit.
	 */
	private static boolean rkAdl;
    private static boolean vibrate;
    private static int groupAFundo;
    private static int groupBFundo;
    private static int groupCFundo;
    private static boolean repeat;
    private static boolean examplesCopied;
    private static boolean immersiveMode;
    private static boolean verifyImmersiveMode;
    private static int lastRecordTab;
    private static boolean deviceRotate;
    private static int groupAKit;
    private static int groupBKit;
    private static int groupCKit;
    private static boolean notifications;

    /**
     * File names for pads 4, 9 and 14 of kits 1 to 6, selected by getPadFile and setPadFile; an
     * empty string means no name has been stored for that kit and pad.
     */
    private static String kit1Pad4File;
    private static String kit1Pad9File;
    private static String kit1Pad14File;

    private static String kit2Pad4File;
    private static String kit2Pad9File;
    private static String kit2Pad14File;

    private static String kit3Pad4File;
    private static String kit3Pad9File;
    private static String kit3Pad14File;

    private static String kit4Pad4File;
    private static String kit4Pad9File;
    private static String kit4Pad14File;

    private static String kit5Pad4File;
    private static String kit5Pad9File;
    private static String kit5Pad14File;

    private static String kit6Pad4File;
    private static String kit6Pad9File;
    private static String kit6Pad14File;

    /**
     * File names for the fifteen user kit pads, 0 to 14, reached directly by getUserPadFile and
     * setUserPadFile and, for index 7, through getPadFile and setPadFile.
     */
    private static String userPad0File;
    private static String userPad1File;
    private static String userPad2File;
    private static String userPad3File;
    private static String userPad4File;
    private static String userPad5File;
    private static String userPad6File;
    private static String userPad7File;
    private static String userPad8File;
    private static String userPad9File;
    private static String userPad10File;
    private static String userPad11File;
    private static String userPad12File;
    private static String userPad13File;
    private static String userPad14File;

	/**
	 * Reads every key once and replaces each field; calling it again with another
	 * SharedPreferences reloads all values and points later setters at the new store. A missing
	 * key yields the second argument of each get call, so a fresh install starts from the defaults
	 * written here.
	 */
	public static void load(SharedPreferences sharedPrefs) {
		prefs = sharedPrefs;
		rkAdl = prefs.getBoolean("com.example.hiphopbeatz.rkadl", false);
        vibrate = prefs.getBoolean("com.example.hiphopbeatz.vibrate", false);
        // With nothing stored, the last record tab starts at 0.
        lastRecordTab = prefs.getInt("com.example.hiphopbeatz.lastrecordtab", 0);
        groupAFundo = prefs.getInt("com.example.hiphopbeatz.groupafundo", 0);
        // Defaults differ per group: with nothing stored, groups A, B and C start at 0, 8 and 10.
        groupBFundo = prefs.getInt("com.example.hiphopbeatz.groupbfundo", 8);
        groupCFundo = prefs.getInt("com.example.hiphopbeatz.groupcfundo", 10);
        examplesCopied = prefs.getBoolean("com.example.hiphopbeatz.examplescopied", false);
        // Repeat, immersive mode, device rotation and notifications default to true; the other
        // four flags default to false.
        repeat = prefs.getBoolean("com.example.hiphopbeatz.repeat", true);
        immersiveMode = prefs.getBoolean("com.example.hiphopbeatz.immersivemode", true);
        verifyImmersiveMode = prefs.getBoolean("com.example.hiphopbeatz.verifyimmersivemode", false);
        deviceRotate = prefs.getBoolean("com.example.hiphopbeatz.devicerotate", true);
        // With nothing stored, groups A, B and C use kits 1, 2 and 3, all inside the 1 to 7 range
        // that getPadFile matches.
        groupAKit = prefs.getInt("com.example.hiphopbeatz.groupakit", 1);
        groupBKit = prefs.getInt("com.example.hiphopbeatz.groupbkit", 2);
        groupCKit = prefs.getInt("com.example.hiphopbeatz.groupckit", 3);
        notifications = prefs.getBoolean("com.example.hiphopbeatz.notifications", true);

        // Kit pad names default to an empty string, the same value getPadFile returns for an
        // unknown kit or pad, so the result alone does not tell an unset pad from an unmatched
        // one.
        kit1Pad4File = prefs.getString("com.example.hiphopbeatz.kit1pad4file", "");
        kit1Pad9File = prefs.getString("com.example.hiphopbeatz.kit1pad9file", "");
        kit1Pad14File = prefs.getString("com.example.hiphopbeatz.kit1pad14file", "");

        kit2Pad4File = prefs.getString("com.example.hiphopbeatz.kit2pad4file", "");
        kit2Pad9File = prefs.getString("com.example.hiphopbeatz.kit2pad9file", "");
        kit2Pad14File = prefs.getString("com.example.hiphopbeatz.kit2pad14file", "");

        kit3Pad4File = prefs.getString("com.example.hiphopbeatz.kit3pad4file", "");
        kit3Pad9File = prefs.getString("com.example.hiphopbeatz.kit3pad9file", "");
        kit3Pad14File = prefs.getString("com.example.hiphopbeatz.kit3pad14file", "");

        kit4Pad4File = prefs.getString("com.example.hiphopbeatz.kit4pad4file", "");
        kit4Pad9File = prefs.getString("com.example.hiphopbeatz.kit4pad9file", "");
        kit4Pad14File = prefs.getString("com.example.hiphopbeatz.kit4pad14file", "");

        kit5Pad4File = prefs.getString("com.example.hiphopbeatz.kit5pad4file", "");
        kit5Pad9File = prefs.getString("com.example.hiphopbeatz.kit5pad9file", "");
        kit5Pad14File = prefs.getString("com.example.hiphopbeatz.kit5pad14file", "");

        kit6Pad4File = prefs.getString("com.example.hiphopbeatz.kit6pad4file", "");
        kit6Pad9File = prefs.getString("com.example.hiphopbeatz.kit6pad9file", "");
        kit6Pad14File = prefs.getString("com.example.hiphopbeatz.kit6pad14file", "");

        // User pads default to non-empty names that start with K; because getPadFile filters such
        // names for kit 7, pads 4, 9 and 14 of that kit read back as an empty string until another
        // name is stored.
        userPad0File = prefs.getString("com.example.hiphopbeatz.kituserpad0file", "K610.ogg");
        userPad1File = prefs.getString("com.example.hiphopbeatz.kituserpad1file", "K611.ogg");
        userPad2File = prefs.getString("com.example.hiphopbeatz.kituserpad2file", "K612.ogg");
        userPad3File = prefs.getString("com.example.hiphopbeatz.kituserpad3file", "K613.ogg");
        userPad4File = prefs.getString("com.example.hiphopbeatz.kituserpad4file", "K614.ogg");
        userPad5File = prefs.getString("com.example.hiphopbeatz.kituserpad5file", "K55.ogg");
        userPad6File = prefs.getString("com.example.hiphopbeatz.kituserpad6file", "K56.ogg");
        userPad7File = prefs.getString("com.example.hiphopbeatz.kituserpad7file", "K57.ogg");
        userPad8File = prefs.getString("com.example.hiphopbeatz.kituserpad8file", "K58.ogg");
        userPad9File = prefs.getString("com.example.hiphopbeatz.kituserpad9file", "K59.ogg");
        userPad10File = prefs.getString("com.example.hiphopbeatz.kituserpad10file", "K40.ogg");
        userPad11File = prefs.getString("com.example.hiphopbeatz.kituserpad11file", "K41.ogg");
        userPad12File = prefs.getString("com.example.hiphopbeatz.kituserpad12file", "K42.ogg");
        userPad13File = prefs.getString("com.example.hiphopbeatz.kituserpad13file", "K43.ogg");
        userPad14File = prefs.getString("com.example.hiphopbeatz.kituserpad14file", "K44.ogg");
	}

    /**
     * Getters return the cached field without reading SharedPreferences, so a value changed in
     * storage by other code is seen only after load runs again.
     */
    public static boolean getRkAdl() {
        return rkAdl;
    }

    /**
     * Each setter updates the field first and then commits its key; commit writes synchronously on
     * the calling thread, and if the write fails the field keeps the new value while storage keeps
     * the old one until the next successful write.
     */
    public static void setRkAdl(boolean value) {
    	rkAdl = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.rkadl", value).commit();
    }

    public static boolean getVibrate() {
        return vibrate;
    }

    public static void setVibrate(boolean value) {
    	vibrate = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.vibrate", value).commit();
    }

    public static int getGroupAFundo() {
        return groupAFundo;
    }

    /**
     * No range check: any int is stored as given and returned unchanged by the getter.
     */
    public static void setGroupAFundo(int value) {
    	groupAFundo = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupafundo", value).commit();
    }

    public static int getGroupBFundo() {
        return groupBFundo;
    }

    public static void setGroupBFundo(int value) {
    	groupBFundo = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupbfundo", value).commit();
    }

    public static int getGroupCFundo() {
        return groupCFundo;
    }

    public static void setGroupCFundo(int value) {
    	groupCFundo = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupcfundo", value).commit();
    }

    public static boolean getRepeat() {
        return repeat;
    }

    public static void setRepeat(boolean value) {
    	repeat = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.repeat", value).commit();
    }

    public static boolean getExamplesCopied() {
        return examplesCopied;
    }

    /**
     * Persisted under its own key, so load restores the value on the next start instead of the
     * false default.
     */
    public static void setExamplesCopied(boolean value) {
    	examplesCopied = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.examplescopied", value).commit();
    }

    public static boolean getImmersiveMode() {
        return immersiveMode;
    }

    public static void setImmersiveMode(boolean value) {
    	immersiveMode = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.immersivemode", value).commit();
    }

    public static boolean getVerifyImmersiveMode() {
        return verifyImmersiveMode;
    }

    public static void setVerifyImmersiveMode(boolean value) {
        // Set independently of immersiveMode; the two flags live under separate keys and neither
        // setter changes the other.
        verifyImmersiveMode = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.verifyimmersivemode", value).commit();
    }

    public static int getLastRecordTab() {
        return lastRecordTab;
    }

    /**
     * Any int is accepted here; the value is saved as given and load restores it, falling back to
     * 0 only when the key is absent.
     */
    public static void setLastRecordTab(int value) {
        lastRecordTab = value;
        prefs.edit().putInt("com.example.hiphopbeatz.lastrecordtab", value).commit();
    }

    public static boolean getDeviceRotate() {
        return deviceRotate;
    }

    public static void setDeviceRotate(boolean value) {
        deviceRotate = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.devicerotate", value).commit();
    }

    public static int getGroupAKit() {
        return groupAKit;
    }

    /**
     * Any int is stored, but only kit numbers 1 to 7 match a case in getPadFile and setPadFile; a
     * kit such as 9 read through them yields an empty string or no write.
     */
    public static void setGroupAKit(int value) {
        groupAKit = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupakit", value).commit();
    }

    public static int getGroupBKit() {
        return groupBKit;
    }

    public static void setGroupBKit(int value) {
        groupBKit = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupbkit", value).commit();
    }

    public static int getGroupCKit() {
        return groupCKit;
    }

    public static void setGroupCKit(int value) {
        groupCKit = value;
        prefs.edit().putInt("com.example.hiphopbeatz.groupckit", value).commit();
    }

    public static boolean getNotifications() {
        return notifications;
    }

    /**
     * Like the other setters, this writes only its own key, leaving every other stored setting as
     * it was.
     */
    public static void setNotifications(boolean value) {
        notifications = value;
        prefs.edit().putBoolean("com.example.hiphopbeatz.notifications", value).commit();
    }

    /**
     * Looks up a stored file name with two nested switches, the outer on index (1 to 7) and the
     * inner on padId. Only pads 4, 9 and 14 have names here; any other index or padId leaves value
     * at its empty starting string. For example, getPadFile(3, 5) returns "" and getPadFile(2, 9)
     * returns kit2Pad9File.
     */
    public static String getPadFile(int index, int padId) {
        // Starting result kept for every unmatched case and for a kit 7 name filtered out below.
        String value = "";
        switch (index) {
            case 1:
                switch (padId) {
                    case 4:
                        value = kit1Pad4File;
                        break;
                    case 9:
                        value = kit1Pad9File;
                        break;
                    case 14:
                        value = kit1Pad14File;
                        break;
                }
                break;
            case 2:
                switch (padId) {
                    case 4:
                        value = kit2Pad4File;
                        break;
                    case 9:
                        value = kit2Pad9File;
                        break;
                    case 14:
                        value = kit2Pad14File;
                        break;
                }
                break;
            case 3:
                switch (padId) {
                    case 4:
                        value = kit3Pad4File;
                        break;
                    case 9:
                        value = kit3Pad9File;
                        break;
                    case 14:
                        value = kit3Pad14File;
                        break;
                }
                break;
            case 4:
                switch (padId) {
                    case 4:
                        value = kit4Pad4File;
                        break;
                    case 9:
                        value = kit4Pad9File;
                        break;
                    case 14:
                        value = kit4Pad14File;
                        break;
                }
                break;
            case 5:
                switch (padId) {
                    case 4:
                        value = kit5Pad4File;
                        break;
                    case 9:
                        value = kit5Pad9File;
                        break;
                    case 14:
                        value = kit5Pad14File;
                        break;
                }
                break;
            case 6:
                switch (padId) {
                    case 4:
                        value = kit6Pad4File;
                        break;
                    case 9:
                        value = kit6Pad9File;
                        break;
                    case 14:
                        value = kit6Pad14File;
                        break;
                }
                break;
            // Unlike kits 1 to 6, this case reads the user pad fields, so a change through
            // setUserPadFile is visible here at once.
            case 7:
                // user kit: built-in sample files (names starting with "K") are not reported
                switch (padId) {
                    case 4:
                        // The test reads charAt(0), so the user pad name must be non-null and
                        // non-empty, or the call throws. Example: with the default name for pad 4,
                        // which begins with K, the test fails and "" is returned; after
                        // setUserPadFile(4, "beat.ogg") that name is returned. The comparison is
                        // case-sensitive, so a name starting with a lowercase k is reported.
                        if (!String.valueOf(userPad4File.charAt(0)).equals("K")) {
                            value = userPad4File;
                        }
                        break;
                    case 9:
                        // The same K test for pad 9; user pads 0 to 3, 5 to 8 and 10 to 13 cannot
                        // be read through this method and need getUserPadFile.
                        if (!String.valueOf(userPad9File.charAt(0)).equals("K")) {
                            value = userPad9File;
                        }
                        break;
                    case 14:
                        if (!String.valueOf(userPad14File.charAt(0)).equals("K")) {
                            value = userPad14File;
                        }
                        break;
                }
                break;
        }
        // Callers get either a stored name or an empty string, never null, as long as load has
        // stored non-null values in the kit fields.
        return value;
    }

    /**
     * Writing counterpart of getPadFile: for kits 1 to 6 it updates the field for pad 4, 9 or 14
     * and commits the matching key, while any other kit or pad falls through both switches and
     * nothing is stored.
     */
    public static void setPadFile(int index, int padId, String value) {
        switch (index) {
            case 1:
                switch (padId) {
                    case 4:
                        kit1Pad4File = value;
                        // Each key names both kit and pad, so storing a name for one kit never
                        // changes another kit's pad.
                        prefs.edit().putString("com.example.hiphopbeatz.kit1pad4file", value).commit();
                        break;
                    case 9:
                        kit1Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit1pad9file", value).commit();
                        break;
                    case 14:
                        kit1Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit1pad14file", value).commit();
                        break;
                }
                break;
            case 2:
                switch (padId) {
                    case 4:
                        kit2Pad4File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit2pad4file", value).commit();
                        break;
                    case 9:
                        kit2Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit2pad9file", value).commit();
                        break;
                    case 14:
                        kit2Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit2pad14file", value).commit();
                        break;
                }
                break;
            case 3:
                switch (padId) {
                    case 4:
                        kit3Pad4File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit3pad4file", value).commit();
                        break;
                    case 9:
                        kit3Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit3pad9file", value).commit();
                        break;
                    case 14:
                        kit3Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit3pad14file", value).commit();
                        break;
                }
                break;
            case 4:
                switch (padId) {
                    case 4:
                        kit4Pad4File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit4pad4file", value).commit();
                        break;
                    case 9:
                        kit4Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit4pad9file", value).commit();
                        break;
                    case 14:
                        kit4Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit4pad14file", value).commit();
                        break;
                }
                break;
            case 5:
                switch (padId) {
                    case 4:
                        kit5Pad4File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit5pad4file", value).commit();
                        break;
                    case 9:
                        kit5Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit5pad9file", value).commit();
                        break;
                    case 14:
                        kit5Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit5pad14file", value).commit();
                        break;
                }
                break;
            case 6:
                switch (padId) {
                    case 4:
                        kit6Pad4File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit6pad4file", value).commit();
                        break;
                    case 9:
                        kit6Pad9File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit6pad9file", value).commit();
                        break;
                    case 14:
                        kit6Pad14File = value;
                        prefs.edit().putString("com.example.hiphopbeatz.kit6pad14file", value).commit();
                        break;
                }
                break;
            // Kit 7 is forwarded without the K filter, so any name is stored, including one
            // starting with K, and pads 0 to 14 are accepted here even though getPadFile reads
            // only 4, 9 and 14 for this kit.
            case 7:
                setUserPadFile(padId, value);
                break;
        }
    }

    /**
     * Returns the user pad name for padId 0 to 14 without filtering, so default names starting
     * with K come back as stored; any other padId returns an empty string.
     */
    public static String getUserPadFile(int padId) {
        String value = "";
        switch (padId) {
            case 0:
                value = userPad0File;
                break;
            case 1:
                value = userPad1File;
                break;
            case 2:
                value = userPad2File;
                break;
            case 3:
                value = userPad3File;
                break;
            case 4:
                value = userPad4File;
                break;
            case 5:
                value = userPad5File;
                break;
            case 6:
                value = userPad6File;
                break;
            case 7:
                value = userPad7File;
                break;
            case 8:
                value = userPad8File;
                break;
            case 9:
                value = userPad9File;
                break;
            case 10:
                value = userPad10File;
                break;
            case 11:
                value = userPad11File;
                break;
            case 12:
                value = userPad12File;
                break;
            case 13:
                value = userPad13File;
                break;
            case 14:
                value = userPad14File;
                break;
        }
        return value;
    }

    /**
     * Updates one of the fifteen user pad fields and commits its key, whose name uses kituserpad
     * rather than the field's userPad spelling; a padId outside 0 to 14 matches no case and is
     * ignored. The value is stored as given, with no check for null or empty input.
     */
    public static void setUserPadFile(int padId, String value) {
        switch (padId) {
            case 0:
                userPad0File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad0file", value).commit();
                break;
            case 1:
                userPad1File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad1file", value).commit();
                break;
            case 2:
                userPad2File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad2file", value).commit();
                break;
            case 3:
                userPad3File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad3file", value).commit();
                break;
            case 4:
                userPad4File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad4file", value).commit();
                break;
            case 5:
                userPad5File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad5file", value).commit();
                break;
            case 6:
                userPad6File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad6file", value).commit();
                break;
            case 7:
                userPad7File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad7file", value).commit();
                break;
            case 8:
                userPad8File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad8file", value).commit();
                break;
            case 9:
                userPad9File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad9file", value).commit();
                break;
            case 10:
                userPad10File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad10file", value).commit();
                break;
            case 11:
                userPad11File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad11file", value).commit();
                break;
            case 12:
                userPad12File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad12file", value).commit();
                break;
            case 13:
                userPad13File = value;
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad13file", value).commit();
                break;
            case 14:
                userPad14File = value;
                // Pad 14 is the highest user pad; its key matches the one load reads for
                // userPad14File, so the stored name is restored on the next start.
                prefs.edit().putString("com.example.hiphopbeatz.kituserpad14file", value).commit();
                break;
        }
    }

}
