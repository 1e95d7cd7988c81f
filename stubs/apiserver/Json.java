// Part of the stand-in for the app's own backend (see ApiServer): a tiny JSON reader and writer,
// because org.json is only there on Android. Objects are Maps, arrays Lists, numbers BigDecimals.
package apiserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    /** Parses one JSON value; throws IllegalArgumentException on bad text. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        if (p.peek() != 0) {
            throw p.error();
        }
        return value;
    }

    static String write(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey())))
                        .append(':').append(write(e.getValue()));
            }
            return sb.append('}').toString();
        } else if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(write(item));
            }
            return sb.append(']').toString();
        } else if (value instanceof Number || value instanceof Boolean || value == null) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c
                    : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private Object value() {
        char c = peek();
        if (c == '{' || c == '[') {
            mPos++;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            List<Object> list = new ArrayList<Object>();
            char end = c == '{' ? '}' : ']';
            if (!take(end)) {
                do {
                    if (c == '{') {
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                } while (take(','));
                expect(end);
            }
            return c == '{' ? map : list;
        } else if (c == '"') {
            return string();
        }
        int start = mPos;
        // The word runs over letters, digits and + - . and is then given to BigDecimal, which also
        // takes forms such as +1, .5 or 1. that the JSON standard rejects.
        while (mPos < mText.length() && (Character.isLetterOrDigit(mText.charAt(mPos))
                || "+-.".indexOf(mText.charAt(mPos)) >= 0)) {
            mPos++;
        }
        String word = mText.substring(start, mPos);
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        // A bad word throws NumberFormatException, an IllegalArgumentException.
        return word.equals("null") ? null : new BigDecimal(word);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos++);
            if (c == '"') {
                return sb.toString();
            } else if (c == '\\' && mPos < mText.length()) {
                char e = mText.charAt(mPos++);
                if (e == 'u') {
                    String hex = mText.substring(mPos, Math.min(mPos + 4, mText.length()));
                    sb.append((char) Integer.parseInt(hex, 16));
                    mPos += 4;
                } else {
                    int k = "bfnrt".indexOf(e);
                    // An escape other than b, f, n, r, t or u gives the escaped character itself,
                    // so \x reads as x, where the JSON standard rejects it.
                    sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
                }
            } else {
                // A raw control character inside a string is kept as it stands, where the JSON
                // standard requires it to be escaped.
                sb.append(c);
            }
        }
        throw error();
    }

    /** The next character after blanks, or 0 at the end. */
    private char peek() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
        return mPos < mText.length() ? mText.charAt(mPos) : 0;
    }

    private boolean take(char c) {
        if (peek() != c) {
            return false;
        }
        mPos++;
        return true;
    }

    private void expect(char c) {
        if (!take(c)) {
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + mPos);
    }
}
