/*
 * Tells whether audio rooms are on by reading the org's "audioRooms" setting on each call.
 */
package k7;

import com.galridex.applicationlevel.ApplicationLevel;

import util.SessionUtility;

public final class AudioRoomsConfig {
    private AudioRoomsConfig() { }

    public static boolean isEnabled() {
        return SessionUtility.getInstance(ApplicationLevel.getInstance()).isOrgSettingEnabled("audioRooms");
    }
}
