/*
 * Static helpers that turn loosely typed strings and objects into numbers, lists, dates and
 * time-of-day text and back, plus phone and email format checks, phone masking and JSON string
 * escaping. Most parsers catch their exceptions and report failure through null, -1, 0.0 or the
 * unchanged input rather than throwing, so callers must check the result. A time of day is carried
 * as a count of seconds since midnight: IntegerToTime and TimetoInteger convert in opposite
 * directions, and StringToTime chains StringToInteger into IntegerToTime. Every date method builds
 * a new SimpleDateFormat on each call.
 */
package cloud.melvono.util;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertUtil {

    /**
     * Parses value.toString(), so any object whose text is an integer works. Null, "" or text that
     * parseInt rejects all give null, e.g. "42" gives 42 and "4.2" gives null.
     */
    public static Integer StringToInteger(Object value) {

        Integer n = null;

        if (value != null && !value.equals("")) {
            try {
                n = Integer.parseInt(value.toString());
            } catch (Exception e) {
            }
        }

        return n;
    }

    public static boolean isPhone(String phone) {
        // The whole string must be digits, '-' or '+' only, with at least one character. "+86-10"
        // passes and "123 456" fails on the space; a null argument throws NullPointerException.
        return phone.matches("^[0-9\\-\\+]+");
    }

    public static boolean isEmail(String email) {
        if (null == email || "".equals(email))
            return false;
        Pattern p = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);

        return m.matches();
    }


    public static List<String> StringToList(String value) {
        // No trimming is done and empty pieces are dropped, so "a,,b," gives [a, b] and " a" keeps
        // its leading space.
        String[] values = value.split(",");
        List<String> list = new ArrayList<String>();
        for (String v : values) {
            if (!v.equals(""))
                list.add(v);
        }

        return list;
    }

    /**
     * Joins non-blank values with commas, and join=true also wraps the result in a leading and
     * trailing comma: ["1","2"] gives ",1,2,". Whether a comma follows depends only on the index,
     * so ["1",""] with join=false gives "1,". A null array gives "" whatever join is.
     */
    public static String StringArrayToString(Object[] values, Boolean join) {

        if (values == null) return "";

        StringBuffer buffer = new StringBuffer();
        if (join)
            buffer.append(",");

        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null || value.toString().equals("")) continue;
            buffer.append(value);
            if (i < values.length - 1)
                buffer.append(",");
        }

        if (join)
            buffer.append(",");

        return buffer.toString();
    }

    public static String StringArrayToString(Object[] values) {
        return StringArrayToString(values, true);
    }

    /**
     * Each comma-separated piece that parseInt rejects is skipped without notice, including blanks
     * and pieces with spaces. For example, "1,x, 2,3" gives [1, 3]. A null input gives an empty
     * list, never null.
     */
    public static List<Integer> StringToIntegerList(String value) {

        List<Integer> list = new ArrayList<Integer>();
        if (value == null) return list;

        String[] strIds = value.split(",");
        if (strIds == null || strIds.length == 0) return list;

        for (int i = 0; i < strIds.length; i++) {
            try {
                list.add(Integer.parseInt(strIds[i]));
            } catch (Exception e) {
            }
        }

        return list;

    }

    /**
     * Numeric input is read as seconds and formatted, and any other text is returned unchanged.
     * With a null fmt, "3661" gives "01:01:01" and "09:30" gives "09:30".
     */
    public static String StringToTime(String value, String fmt) {

        String v = value;
        Integer val = StringToInteger(value);

        if (val != null)
            v = IntegerToTime(val, fmt);

        return v;
    }

    /**
     * Starts from the current date and sets hours, minutes and seconds from the second count. For
     * 3725 that is 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "01:02:05". Counts of 86400 or
     * more roll into the next day, so 90000 shows "01:00:00". Date fields in fmt print today's
     * date.
     */
    public static String IntegerToTime(Integer value, String fmt) {

        if (value == null) value = 0;
        String result = value.toString();

        do {

            if (value == null) break;

            String s = fmt;
            if (s == null || s.equals(""))
                s = "HH:mm:ss";

            Date d = new Date();
            d.setHours(value / 3600);
            d.setMinutes(value / 60 % 60);
            d.setSeconds(value % 60);
            result = new SimpleDateFormat(s).format(d);

        } while (false);

        return result;

    }

    /**
     * Reads "H:m:s" left to right as hours, minutes and seconds: "01:02:05" gives 3600 + 120 + 5 =
     * 3725, and "2:30" gives 9000. A non-numeric part makes StringToInteger return null, and
     * unboxing that null in the arithmetic throws NullPointerException.
     */
    public static Integer TimetoInteger(String value) {

        String[] vals = value.split(":");
        Integer result = 0;
        if (vals.length > 0)
            result = StringToInteger(vals[0]) * 60 * 60;

        if (vals.length > 1)
            result += StringToInteger(vals[1]) * 60;

        if (vals.length > 2)
            result += StringToInteger(vals[2]);

        return result;
    }

    public static Date StringToDateTime(String value) {
        return StringToDateTime(value, null);
    }

    /**
     * An explicit fmt wins. Otherwise length picks the pattern: more than 10 characters is parsed
     * as date plus time, and a ten-character yyyy-MM-dd value as a date only. Null input or a
     * parse failure gives null.
     */
    public static Date StringToDateTime(String value, String fmt) {

        Date date = null;

        do {

            if (value == null) break;

            try {

                if (fmt != null) {
                    date = new SimpleDateFormat(fmt).parse(value);
                } else if (value.length() > 10) {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(value);
                }

            } catch (Exception e) {
            }

        } while (false);

        return date;

    }

    /**
     * Behaves like StringToDateTime(value) and picks the pattern by length only.
     */
    public static Date StringToDate(String value) {

        Date date = null;

        do {

            if (value == null) break;

            try {
                if (value.length() > 10) {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(value);
                }

            } catch (Exception e) {
            }

        } while (false);

        return date;

    }

    public static String DataToString(Date date) {
        return DataToString(date, "yyyy-MM-dd");
    }

    /**
     * A null date gives "" instead of throwing, which suits display fields.
     */
    public static String DataToString(Date date, String format) {

        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);

    }

    /**
     * Null stays null, "" becomes null, and any other value is trimmed. The empty check runs
     * before the trim, so "  " comes back as "" rather than null.
     */
    public static String StringToString(String value) {

        do {

            if (value == null) break;
            if (value != null && value.equals("")) {
                value = null;
                break;
            }

            if (value != null)
                value = value.trim();

        } while (false);

        return value;

    }

    public static String UricodeToString(String value) {
        try {
            // Turns percent escapes into UTF-8 characters and '+' into a space. If decode throws,
            // the input is returned unchanged.
            value = URLDecoder.decode(value, "utf8");
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns -1 for null, blank or unparsable text, so a real "-1" can't be told apart from a
     * failure. The blank check trims but parseInt does not, so " 5" gives -1.
     */
    public static int StringToInt(String value) {

        int result = -1;

        do {

            if (value == null || value.trim().equals("")) break;

            try {

                result = Integer.parseInt(value);

            } catch (Exception e) {
            }

        } while (false);

        return result;

    }

    public static Double StringToDouble(Object value) {

        Double result = 0.0;
        // Null and blank input give 0.0, but text that doesn't parse gives null: "" gives 0.0,
        // "abc" gives null and "1.5" gives 1.5.
        if (value == null || value.toString().trim().equals("")) return result;

        result = null;
        try {
            result = Double.parseDouble(value.toString());
        } catch (Exception e) {
        }

        return result;

    }

    public static String HideTelephone(String telephone) {
        if (telephone == null || telephone.equals("")) return "";
        // Keeps everything except the last four characters, adds "***", then adds the final
        // character. "13812345678" becomes "1381234***8". Numbers of four characters or fewer
        // become "****".
        return telephone.length() > 4 ? telephone.substring(0, telephone.length() - 4) + "***" + telephone.substring(telephone.length() - 1) : "****";
    }

    public static String ParseMobileOrEmail(String value) {

        do {

            if (value == null) {
                value = "";
                break;
            }

            StringBuffer buffer = new StringBuffer();
            String[] val = value.split(";");
            for (String item : val) {

                int start = item.indexOf("<");
                if (start == -1) {
                    buffer.append(item + ",");
                    continue;
                }

                int end = item.indexOf(">");
                buffer.append(item.substring(start + 1, end) + ",");

            }

            return buffer.toString();

        } while (false);

        return value;

    }

    /**
     * Escapes obj.toString() so it can be placed inside a JSON string literal; no surrounding
     * quotes are added. Quote, backslash, slash and the listed control characters are escaped, and
     * all other characters pass through. Null gives "".
     */
    public static String ObjectToJson(Object obj) {

        do {

            if (obj == null) {
                break;
            }

            String value = obj.toString();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {

                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '/':
                        sb.append("\\/");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        sb.append(c);

                }
            }

            return sb.toString();

        } while (false);

        return "";

    }

}
