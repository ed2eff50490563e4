// Stand-in for the library's StringUtil.
package me.solrovo.api.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Digits grouped by threes: 1234567 gives "1 234 567". */
    public static String getNumberFormat(int number) {
        return String.format("%,d", number).replace(',', ' ');
    }

    /** A readable duration, such as "1 ч. 5 мин. 3 сек.". */
    public static String getTimeLeft(long seconds) {
        long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = {"дн.", "ч.", "мин.", "сек."};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0 || (i == 3 && text.length() == 0)) text.append(values[i]).append(' ').append(units[i]).append(' ');
        }
        return text.toString().trim();
    }
}
