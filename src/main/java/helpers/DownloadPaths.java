package helpers;

import com.galridex.applicationlevel.ApplicationLevel;

import util.SessionUtility;
import utils.UserSession;

/** Where course downloads stand on this device. */
public final class DownloadPaths {
    private DownloadPaths() { }

    /** A download is running (the downloader counts them under "activeDownloads"). */
    public static boolean hasActiveDownloads(UserSession session) {
        return SessionUtility.getInstance(ApplicationLevel.getInstance()).getPrefs().getInt("activeDownloads", 0) > 0;
    }
}
