package net.zenvanor.vortexprisoncore.utils;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats seconds like "1h 2m 3s", leaving out zero hours and minutes
     */
    public static String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        return (hours > 0 ? hours + "h " : "") + (hours > 0 || minutes > 0 ? minutes + "m " : "") + seconds % 60 + "s";
    }
}
