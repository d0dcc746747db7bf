/*
 * Collects static helpers and small holder types used across the app. File helpers use
 * RandomAccessFile with big-endian numbers, and writers report "ok" or "fail: " plus the exception
 * instead of throwing. Number helpers pass text through normalize and then BigDecimal. ItemList
 * carries values: ActionItem, DelayedTask, TaskRunner and RepeatingTimer hand one to listeners,
 * and ListPopup fills one with the tapped row. PriceText, ListPopup and SeekBarController create
 * views inside a RelativeLayout and position them with place; nearly every method catches all
 * exceptions, prints them and returns null, -1, false, "" or its input.
 */
package com.jalbevex.coincalc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 파일, 문자열, 숫자를 다루는 공용 도구와 작은 자료형들.
 * 파일 쓰기 함수는 결과 문자열을 돌려준다: 성공이면 "ok", 실패면 "fail: ..." (isOk / isError 로 검사).
 */
public class Util {

    public static final String OK = "ok";

    public static boolean animationsEnabled = true;

    // ----------------------------------------------------------------
    // 결과 문자열
    // ----------------------------------------------------------------

    public static boolean isOk(String _result) {
        // Compares with equals, so null and any other string count as an error, including every
        // "fail: " text.
        return OK.equals(_result);
    }

    public static boolean isError(String _result) {
        return !isOk(_result);
    }

    static String fail(Exception _e) {
        // Uses the exception's toString, so the text carries both its class name and its message.
        return "fail: " + _e;
    }

    // ----------------------------------------------------------------
    // 파일
    // ----------------------------------------------------------------

    public static boolean fileExists(String _path) {
        try {
            // A null path returns false without constructing a File.
            return _path != null && new File(_path).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 파일이 없으면 -1
    public static long fileLength(String _path) {
        try {
            File f = new File(_path);
            // -1 marks a missing path, so an existing empty file, with length 0, stays
            // distinguishable. A null path throws inside and also gives -1.
            if (f.exists()) {
                return f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean deleteFile(String _path) {
        try {
            // false covers both a missing file and a failed delete.
            return new File(_path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // _pos 부터 최대 _size 바이트를 big-endian 정수로 읽는다. 1 바이트짜리 플래그 파일은 그 바이트 값이 된다.
    static long readNumber(String _path, long _pos, int _size) {
        RandomAccessFile raf = null;
        try {
            if (!fileExists(_path)) {
                return -1;
            }
            raf = new RandomAccessFile(_path, "r");
            raf.seek(_pos);
            long value = 0;
            int count = 0;
            int b;
            // read returns 0..255, so bytes shift in without sign extension: 00 00 01 02 with
            // _size 4 gives 258. A file shorter than _size yields only the bytes present, so a
            // 1-byte file read with _size 4 gives that byte.
            while (count < _size && (b = raf.read()) != -1) {
                value = (value << 8) | b;
                count++;
            }
            // No byte read, with the position at or past the end, gives -1. That is the same value
            // a missing file gives, and the same as an 8-byte value with every bit set.
            if (count > 0) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int readInt(String _path, long _pos) {
        // The 4-byte value is cast down, so a set high bit turns negative: FF FF FF FE reads as
        // -2. The -1 error value stays -1.
        return (int) readNumber(_path, _pos, 4);
    }

    public static long readLong(String _path, long _pos) {
        return readNumber(_path, _pos, 8);
    }

    // _len 이 0 이면 _pos 부터 파일 끝까지 읽는다. 모자라게 읽히면 null.
    public static byte[] readBytes(String _path, int _pos, int _len) {
        RandomAccessFile raf = null;
        try {
            if (!fileExists(_path)) {
                return null;
            }
            raf = new RandomAccessFile(_path, "r");
            long length = raf.length();
            // _pos equal to the file length is allowed; with _len 0 it returns an empty array.
            if (_pos < 0 || _len < 0 || _pos > length) {
                return null;
            }
            // For a 10-byte file, _pos 4 with _len 0 reads 6 bytes. _pos 4 with _len 7 fails the
            // next check and returns null.
            int size = _len == 0 ? (int) (length - _pos) : _len;
            if (_pos + (long) size > length) {
                return null;
            }
            byte[] b = new byte[size];
            raf.seek(_pos);
            raf.readFully(b);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 제자리 쓰기: 파일의 나머지 내용은 그대로 둔다. _truncate 이면 먼저 파일을 비운다.
    static String writeAt(byte[] _b, String _dir, String _name, long _pos, boolean _truncate) {
        RandomAccessFile raf = null;
        try {
            // The path is _dir and _name joined directly, so _dir must end with a separator. Mode
            // "rw" creates the file when it is missing.
            raf = new RandomAccessFile(_dir + _name, "rw");
            if (_truncate) {
                // Without truncation, bytes outside the written range keep their old values, and
                // writing past the end extends the file.
                raf.setLength(0);
            }
            raf.seek(_pos);
            raf.write(_b);
            return OK;
        } catch (Exception e) {
            e.printStackTrace();
            return fail(e);
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String writeInt(int _value, String _dir, String _name, long _pos) {
        // Big-endian, matching readInt: 258 is written as 00 00 01 02, and the rest of the file is
        // kept.
        return writeAt(new byte[] {(byte) (_value >>> 24), (byte) (_value >>> 16), (byte) (_value >>> 8), (byte) _value}, _dir, _name, _pos, false);
    }

    public static String writeLong(long _value, String _dir, String _name, long _pos) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // i = 0 takes bits 63..56, so the byte order matches readLong.
            b[i] = (byte) (_value >>> (56 - i * 8));
        }
        return writeAt(b, _dir, _name, _pos, false);
    }

    public static String writeBytesAt(byte[] _b, String _dir, String _name, long _pos) {
        return writeAt(_b, _dir, _name, _pos, false);
    }

    // 파일 전체를 새로 쓴다.
    public static String writeFile(byte[] _b, String _dir, String _name, long _pos) {
        // The file is emptied first and then written at _pos, so with _pos 0 the file ends up
        // exactly _b.
        return writeAt(_b, _dir, _name, _pos, true);
    }

    // 1 바이트 플래그 파일을 새로 쓴다.
    public static String writeByteFile(byte _b, String _dir, String _name, long _pos) {
        // Pairs with readNumber on a 1-byte file, which reads the byte back as 0..255: (byte) -1
        // written here reads back as 255.
        return writeAt(new byte[] {_b}, _dir, _name, _pos, true);
    }

    // _pos 부터 _len 바이트를 잘라내고 뒤의 내용을 앞으로 당긴다.
    public static String removeBytesAt(String _path, int _pos, int _len) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(_path, "rw");
            long length = raf.length();
            // The range check uses long arithmetic, so _pos + _len cannot overflow int.
            if (_pos < 0 || _len < 0 || _pos + (long) _len > length) {
                return "fail: out of range";
            }
            // For a 10-byte file, _pos 2 and _len 3 reads bytes 5..9 into a buffer, writes them at
            // 2..6, then cuts the file to 7 bytes.
            byte[] rest = new byte[(int) (length - _pos - _len)];
            raf.seek(_pos + (long) _len);
            raf.readFully(rest);
            raf.seek(_pos);
            raf.write(rest);
            raf.setLength(length - _len);
            return OK;
        } catch (Exception e) {
            e.printStackTrace();
            return fail(e);
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getMimeType(String _name) {
        try {
            String ext = MimeTypeMap.getFileExtensionFromUrl(_name);
            // When the platform call yields no extension, the text after the last dot is used
            // instead. The lookup is done in lowercase, and an unknown extension gives null.
            if (isEmpty(ext) && _name != null && _name.lastIndexOf('.') >= 0) {
                ext = _name.substring(_name.lastIndexOf('.') + 1);
            }
            if (hasText(ext)) {
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------------------------------------------------
    // 바이트 / 문자열 (UTF-8)
    // ----------------------------------------------------------------

    public static String bytesToString(byte[] _b) {
        try {
            if (_b != null) {
                // Invalid UTF-8 sequences become replacement characters rather than an error.
                return new String(_b, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] stringToBytes(String _s) {
        try {
            if (_s != null) {
                return _s.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 올리기 전 바이트: 평문 그대로 쓴다.
    public static byte[] encodeBytes(byte[] _b) {
        // Returns the same array, not a copy, so later changes the caller makes to it also show in
        // the returned bytes.
        return _b;
    }

    public static String[] copyStrings(String[] _s) {
        try {
            if (_s != null) {
                // A new array holding the same strings.
                return _s.clone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------------------------------------------------
    // 문자열 검사
    // ----------------------------------------------------------------

    public static boolean isEmpty(String _s) {
        return _s == null || _s.length() == 0;
    }

    public static boolean isNotEmpty(String _s) {
        return !isEmpty(_s);
    }

    public static boolean isBlank(String _s) {
        // Unlike isEmpty, whitespace alone counts: " " is not empty but is blank.
        return _s == null || _s.trim().length() == 0;
    }

    public static boolean hasText(String _s) {
        return !isBlank(_s);
    }

    public static boolean isSame(String _a, String _b) {
        // Two nulls are the same; null and "" are not.
        if (_a == null) {
            return _b == null;
        }
        return _a.equals(_b);
    }

    public static boolean contains(String _s, char _c) {
        return _s != null && _s.indexOf(_c) >= 0;
    }

    public static boolean contains(String _s, String _part) {
        return _s != null && _part != null && _s.contains(_part);
    }

    public static boolean matchesAt(String _s, int _pos, String _value) {
        try {
            // startsWith returns false for a _pos past the end, so only the negative case needs
            // its own test.
            return _s != null && _value != null && _pos >= 0 && _s.startsWith(_value, _pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDigit(char _c) {
        return _c >= '0' && _c <= '9';
    }

    // 숫자의 일부인 문자: 숫자와 소수점
    public static boolean isNumberChar(char _c) {
        // No sign: '-' is not a number character here.
        return isDigit(_c) || _c == '.';
    }

    // 앞뒤 공백을 뺀 글이 하나의 수 (부호, 소수점, 지수 표기 포함) 인지
    public static boolean isNumber(String _s) {
        try {
            if (hasText(_s)) {
                // BigDecimal accepts "+5", "-.5", "5." and "1e3". It rejects "NaN", "Infinity" and
                // grouped text such as "1,000", which is why callers run normalize first.
                new BigDecimal(_s.trim());
                return true;
            }
        } catch (Exception e) {
            // 수가 아님
        }
        return false;
    }

    // ----------------------------------------------------------------
    // 문자열 변환
    // ----------------------------------------------------------------

    public static String trim(String _s) {
        return _s == null ? null : _s.trim();
    }

    // 자릿수 쉼표, 공백, 통화 기호(￦ $ 원)를 없애 평범한 수 글로 만든다.
    public static String normalize(String _s) {
        try {
            if (_s != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < _s.length(); i++) {
                    char c = _s.charAt(i);
                    // Characters are dropped wherever they occur, not only at the ends: "$
                    // 1,350.50" becomes "1350.50". Letters stay, so "1350USD" remains as is and
                    // then fails isNumber.
                    if (c == ',' || c == '\uffe6' || c == '\u20a9' || c == '$' || c == '\uc6d0' || Character.isWhitespace(c)) {
                        continue;
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null input reaches this return and comes back as null.
        return _s;
    }

    // 자릿수 쉼표 (_keepGrouping 이 아니면) 와 공백 (_keepBlanks 가 아니면) 을 없앤다.
    public static String stripFormatting(String _s, boolean _keepGrouping, boolean _keepBlanks) {
        try {
            if (_s != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < _s.length(); i++) {
                    char c = _s.charAt(i);
                    // strip calls this with (true, false), dropping only whitespace and keeping
                    // commas.
                    if ((!_keepGrouping && c == ',') || (!_keepBlanks && Character.isWhitespace(c))) {
                        continue;
                    }
                    sb.append(c);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // 자연수 입력: _pos 의 글자가 정수부의 자리 채움 0 ("0", "-0") 이면 _c 로 바꾸고, 아니면 _pos 뒤에 _c 를 넣는다.
    public static String replaceCharAt(String _s, char _c, int _pos) {
        try {
            if (_s == null || _pos < 0 || _pos >= _s.length()) {
                // Out-of-range or null input appends _c: ("12", '3', 5) gives "123" and (null,
                // '3', 0) gives "3".
                return (_s == null ? "" : _s) + _c;
            }
            // Only a 0 at the start or right after '-' is a placeholder: ("0", '5', 0) gives "5"
            // and ("-0", '5', 1) gives "-5". ("10", '3', 1) inserts after the 0 and gives "103".
            boolean placeholder = _s.charAt(_pos) == '0' && (_pos == 0 || _s.charAt(_pos - 1) == '-');
            if (placeholder) {
                return _s.substring(0, _pos) + _c + _s.substring(_pos + 1);
            }
            // Otherwise _c goes after _pos: ("12", '3', 1) gives "123".
            return _s.substring(0, _pos + 1) + _c + _s.substring(_pos + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // _leadingZeros: 앞쪽 0 을 없앤다. _blanks: 공백을 없앤다.
    public static String strip(String _s, boolean _leadingZeros, boolean _blanks) {
        try {
            if (_s != null) {
                String s = _blanks ? stripFormatting(_s, true, false) : _s;
                if (_leadingZeros) {
                    int i = 0;
                    // Every leading zero goes, including one before a dot or the only digit: "007"
                    // gives "7", "0.5" gives ".5" and "000" gives "".
                    while (i < s.length() && s.charAt(i) == '0') {
                        i++;
                    }
                    s = s.substring(i);
                }
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // 소수 입력: _s 를 왼쪽에 0 을 채워 _len 자리로 만든 뒤 끝에 _c 를 붙인다. ("1", '2', 7) -> "00000012"
    public static String padLeft(String _s, char _c, int _len) {
        try {
            StringBuilder sb = new StringBuilder(_s == null ? "" : _s);
            // _len counts the characters before _c, so the result has max(length, _len) + 1
            // characters; a null _s is padded starting from empty.
            while (sb.length() < _len) {
                sb.insert(0, '0');
            }
            sb.append(_c);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // 소수부를 _places 자리까지만 남긴다 (반올림 없음).
    public static String truncate(String _s, int _places) {
        try {
            if (_s != null) {
                int dot = _s.indexOf('.');
                // ("3.14159", 2) gives "3.14", ("3.9", 0) gives "3" with the dot dropped, and
                // ("3.1", 2) is returned as is.
                if (dot >= 0 && _s.length() - dot - 1 > _places) {
                    return _places > 0 ? _s.substring(0, dot + 1 + _places) : _s.substring(0, dot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // 정수부에 세 자리마다 쉼표를 넣는다. _wonSign 이면 앞에 ￦ 를 붙인다. "100000000" -> "￦100,000,000"
    public static String groupDigits(String _s, boolean _wonSign) {
        try {
            // normalize first strips existing commas and currency signs, so text that is already
            // grouped gets regrouped rather than gaining extra commas.
            String s = normalize(_s);
            if (isEmpty(s)) {
                return _s;
            }
            String sign = "";
            // A leading '+' is dropped, and a '-' is kept in front of the won sign.
            if (s.charAt(0) == '-' || s.charAt(0) == '+') {
                sign = s.charAt(0) == '-' ? "-" : "";
                s = s.substring(1);
            }
            int dot = s.indexOf('.');
            String integer = dot >= 0 ? s.substring(0, dot) : s;
            String fraction = dot >= 0 ? s.substring(dot) : "";
            // Text such as ".5" gets a 0 integer part and formats as "0.5".
            if (integer.length() == 0) {
                integer = "0";
            }
            for (int i = 0; i < integer.length(); i++) {
                // Any other character left in the integer part, such as a second sign, a letter or
                // the 'e' of "1e3", makes the method return _s unchanged.
                if (!isDigit(integer.charAt(i))) {
                    return _s;
                }
            }
            StringBuilder sb = new StringBuilder();
            int len = integer.length();
            for (int i = 0; i < len; i++) {
                // A comma goes before each index whose remaining digit count is a multiple of 3.
                // "1234567" has length 7, so commas precede indexes 1 and 4, giving "1,234,567".
                if (i > 0 && (len - i) % 3 == 0) {
                    sb.append(',');
                }
                sb.append(integer.charAt(i));
            }
            return sign + (_wonSign ? "\uffe6" : "") + sb + fraction;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    // 소수 _places 자리로 반올림한 평범한 수 글. 수가 아니면 받은 글을 그대로 돌려준다.
    public static String formatDecimal(String _s, int _places) {
        try {
            String s = normalize(_s);
            if (isNumber(s)) {
                // Rounds HALF_UP on the exact decimal text: "1,234.565" with 2 places gives
                // "1234.57". Missing digits are padded, so "5" gives "5.00".
                return new BigDecimal(s).setScale(_places, RoundingMode.HALF_UP).toPlainString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _s;
    }

    public static String formatDecimal(double _value, int _places) {
        try {
            // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds
            // to "2.68" rather than following its binary value.
            return BigDecimal.valueOf(_value).setScale(_places, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 쉼표와 통화 기호를 뺀 뒤 정수로 읽는다 (소수부는 버림). 수가 아니면 NumberFormatException.
    public static int parseInt(String _s) {
        // The fraction is cut toward zero: "1,350.9" gives 1350 and "-1.9" gives -1. A value
        // beyond int range keeps only its low 32 bits instead of failing, and null text throws.
        return new BigDecimal(normalize(_s)).intValue();
    }

    public static long parseLong(String _s) {
        return new BigDecimal(normalize(_s)).longValue();
    }

    public static double parseNumber(String _s) {
        return new BigDecimal(normalize(_s)).doubleValue();
    }

    // 읽지 못하면 0
    public static float parseFloat(String _s) {
        try {
            // Any text that is not a number, including null, gives 0, which cannot be told apart
            // from a real 0.
            if (isNumber(normalize(_s))) {
                return new BigDecimal(normalize(_s)).floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 글 안의 _index 번째 수 (0 부터). "1USD=￦1,350.50원" 의 1 번째 수는 "1350.50". 없으면 null.
    public static String fieldAt(String _s, int _index) {
        try {
            if (_s != null) {
                int count = 0;
                int i = 0;
                int len = _s.length();
                while (i < len) {
                    char c = _s.charAt(i);
                    // A '-' starts a number only when a digit follows, and '.' never starts one,
                    // so ".5" yields "5".
                    boolean start = isDigit(c) || (c == '-' && i + 1 < len && isDigit(_s.charAt(i + 1)));
                    if (!start) {
                        i++;
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(c);
                    i++;
                    while (i < len) {
                        c = _s.charAt(i);
                        // Commas inside a number are skipped and dots are kept, so "12,345.6"
                        // yields "12345.6". Any other character ends the number.
                        if (isDigit(c) || c == '.') {
                            sb.append(c);
                        } else if (c != ',') {
                            break;
                        }
                        i++;
                    }
                    // Example: "x -2.5 and 7" gives "-2.5" for index 0 and "7" for index 1; index
                    // 2 gives null.
                    if (count == _index) {
                        return sb.toString();
                    }
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 줄 단위로 나눈다. 빈 글이면 null.
    public static String[] splitPrice(String _s) {
        try {
            if (isNotEmpty(_s)) {
                // split drops trailing empty strings, so "a\r\nb\n" gives ["a", "b"].
                return _s.split("\r?\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] splitString(String _s, char _c) {
        try {
            if (_s != null) {
                ArrayList<String> parts = new ArrayList<>();
                int from = 0;
                int at;
                // Unlike splitPrice, empty parts are kept: "a,,b," split on ',' gives ["a", "",
                // "b", ""]. Text without _c gives one part.
                while ((at = _s.indexOf(_c, from)) >= 0) {
                    parts.add(_s.substring(from, at));
                    from = at + 1;
                }
                parts.add(_s.substring(from));
                return parts.toArray(new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 하나라도 정수가 아니면 null
    public static int[] toIntArray(String[] _s) {
        try {
            if (_s != null) {
                int[] values = new int[_s.length];
                for (int i = 0; i < _s.length; i++) {
                    // Each part is trimmed. A null part, or one like "1.5", throws and makes the
                    // whole result null.
                    values[i] = Integer.parseInt(_s[i].trim());
                }
                return values;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // _pos 뒤 처음 나오는 _start 와 그 뒤 처음 나오는 _end 사이의 글. 없으면 null.
    public static String substringBetween(String _s, int _pos, String _start, String _end) {
        try {
            if (_s != null && _start != null && _end != null) {
                // indexOf treats a negative _pos as 0 and finds nothing past the end. ("<a><b>",
                // 0, "<", ">") gives "a", and starting from 1 gives "b".
                int i = _s.indexOf(_start, _pos);
                if (i >= 0) {
                    i += _start.length();
                    int j = _s.indexOf(_end, i);
                    if (j >= 0) {
                        return _s.substring(i, j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // _start 와 _end 사이마다 한 조각씩
    public static String[] splitBetween(String _s, int _pos, String _start, String _end) {
        try {
            if (_s != null && _start != null && _end != null) {
                ArrayList<String> parts = new ArrayList<>();
                int pos = _pos;
                while (true) {
                    int i = _s.indexOf(_start, pos);
                    if (i < 0) {
                        break;
                    }
                    i += _start.length();
                    int j = _s.indexOf(_end, i);
                    if (j < 0) {
                        break;
                    }
                    parts.add(_s.substring(i, j));
                    // The search resumes after each _end, and an unclosed last _start ends the
                    // loop: "[1][2][3" gives ["1", "2"].
                    pos = j + _end.length();
                }
                // No match gives null, never an empty array.
                if (parts.size() > 0) {
                    return parts.toArray(new String[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 저장된 메모 글에서 표시 _start 와 _end 사이의 금액 글을 꺼낸다. 예: ("... = $ 37,037 USD", 0, "$", "USD") -> "37,037"
    public static String extractCurrencyValue(String _s, int _pos, String _start, String _end) {
        // The piece is trimmed, and the result stays null when either mark is missing.
        return trim(substringBetween(_s, _pos, _start, _end));
    }

    // ----------------------------------------------------------------
    // 화면 글, 시간, 기기
    // ----------------------------------------------------------------

    public static String getText(TextView _v) {
        try {
            if (_v != null && _v.getText() != null) {
                return _v.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setText(TextView _v, String _s) {
        try {
            if (_v != null) {
                _v.setText(_s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // _withTime 이면 "yyyy-MM-dd HH:mm:ss", 아니면 "yyyy-MM-dd"
    public static String currentDate(boolean _withTime) {
        try {
            // Locale.US keeps the digits ASCII on any device locale. The time uses the device's
            // default zone, and a new formatter is made on every call.
            return new SimpleDateFormat(_withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 계산 실행 때 넘겨진 마지막 항목을 로그에 남긴다.
    public static void recordValue(String _s) {
        try {
            Log.i("coincalc", "value: " + _s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isOnline(Context _context) {
        try {
            if (_context != null) {
                ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // Only the active network is checked; no active network, or one that is not
                    // connected, gives false.
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    return info != null && info.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // "Samsung SM-G935S" 꼴
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model == null) {
                return null;
            }
            // A model that already starts with the maker's name, ignoring case, is used alone.
            // Otherwise the maker is prefixed: maker "abc" with model "ABC 10" gives "ABC 10", and
            // with model "X10" gives "Abc X10".
            if (manufacturer == null || model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
                return capitalize(model);
            }
            return capitalize(manufacturer) + " " + model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static String capitalize(String _s) {
        if (isEmpty(_s)) {
            return _s;
        }
        // Only the first character is uppercased; the rest is kept.
        return Character.toUpperCase(_s.charAt(0)) + _s.substring(1);
    }

    public static String getExceptionTraceString(Throwable _e) {
        try {
            if (_e != null) {
                StringWriter sw = new StringWriter();
                // The full printed trace, including any causes, collected into a string.
                _e.printStackTrace(new PrintWriter(sw));
                return sw.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------------------------------------------------
    // 자료형
    // ----------------------------------------------------------------

    public interface ActionListener {
        void onTouchEvent(ItemList<Object> items);
    }

    public interface DataListener {
        void onResult(ItemList<Object> data);
    }

    // 목록 순회 위치
    public static class ListCursor {
        /**
         * Index of the next slot that next will read; after a call it sits one past the returned
         * item.
         */
        public int index;
    }

    // 늘어나는 목록. 범위 밖 get 은 null.
    public static class ItemList<T> {
        /**
         * Every method locks the ItemList instance, so reads and writes from the main thread and
         * TaskRunner threads do not interleave.
         */
        private final ArrayList<T> list = new ArrayList<>();

        public synchronized void add(T _v) {
            list.add(_v);
        }

        // _i 에 넣는다. 목록이 짧으면 null 로 늘린다.
        public synchronized void put(int _i, T _v) {
            // put(3, x) on an empty list gives [null, null, null, x]; a negative index throws from
            // set.
            while (list.size() <= _i) {
                list.add(null);
            }
            list.set(_i, _v);
        }

        public synchronized void addAll(ItemList<? extends T> _other) {
            if (_other != null) {
                // The other list is copied under its own lock first, which also makes a.addAll(a)
                // double the list.
                list.addAll(_other.copy());
            }
        }

        synchronized ArrayList<T> copy() {
            return new ArrayList<>(list);
        }

        public synchronized T get(int _i) {
            if (_i < 0 || _i >= list.size()) {
                return null;
            }
            return list.get(_i);
        }

        public synchronized int size() {
            return list.size();
        }

        public synchronized void clear() {
            list.clear();
        }

        public synchronized boolean remove(T _v) {
            // Removes the first element equal to _v. Since T erases to Object this is always
            // removal by value, never by index, even for Integer items.
            return list.remove(_v);
        }

        // 커서 위치부터 다음 항목을 주고 커서를 넘긴다 (빈 칸은 건너뛴다). 끝이면 null.
        public synchronized T next(ListCursor _c) {
            if (_c == null || _c.index < 0) {
                return null;
            }
            while (_c.index < list.size()) {
                // Nulls are skipped: over [a, null, b] starting at index 0, calls return a (index
                // then 1), b (index then 3), and then null.
                T v = list.get(_c.index++);
                if (v != null) {
                    return v;
                }
            }
            return null;
        }

        public synchronized ItemList<T> snapshot() {
            ItemList<T> s = new ItemList<>();
            // A shallow copy: the new list shares the elements, but adding to or removing from
            // either list does not affect the other.
            s.list.addAll(list);
            return s;
        }
    }

    // 번호 붙은 글 줄들
    public static class StoredValues {
        /**
         * Stays null until set, insert or add creates it; null entries are allowed.
         */
        public String[] lines;

        public StoredValues() {
        }

        public StoredValues(int _count) {
            lines = new String[_count];
        }

        public StoredValues(String _first) {
            lines = new String[] {_first};
        }

        public synchronized String get(int _i) {
            if (lines == null || _i < 0 || _i >= lines.length) {
                return null;
            }
            return lines[_i];
        }

        public synchronized void set(int _i, String _s) {
            try {
                // set(3, s) on two lines grows the array to four, leaving index 2 null.
                grow(_i + 1);
                lines[_i] = _s;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // _i 에 끼워 넣고 뒤의 줄들을 하나씩 민다.
        public synchronized void insert(int _i, String _s) {
            try {
                int size = lines == null ? 0 : lines.length;
                // Inserting past the end leaves a gap: two lines with insert(4, x) give [l0, l1,
                // null, null, x]. Inside the range, later lines move up: [a, b] with insert(1, x)
                // gives [a, x, b]. A negative _i throws at n[_i] before lines is replaced, so
                // nothing changes.
                String[] n = new String[Math.max(size, _i) + 1];
                for (int k = 0; k < size; k++) {
                    n[k < _i ? k : k + 1] = lines[k];
                }
                n[_i] = _s;
                lines = n;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // _atEnd 이면 끝에, 아니면 맨 앞에 더한다.
        public synchronized void add(String _s, boolean _atEnd) {
            // Calls the synchronized insert while holding the same lock, which Java's reentrant
            // monitors allow.
            insert(_atEnd ? (lines == null ? 0 : lines.length) : 0, _s);
        }

        /**
         * Not synchronized itself; only set calls it, and set already holds the lock.
         */
        void grow(int _size) {
            if (lines == null) {
                lines = new String[_size];
            } else if (lines.length < _size) {
                String[] n = new String[_size];
                System.arraycopy(lines, 0, n, 0, lines.length);
                lines = n;
            }
        }
    }

    // 목록(items)을 들고 있다가 실행되면 listener 에 넘긴다.
    public static class ActionItem {
        public ItemList<Object> items;
        public ActionListener listener;

        public void execute() {
            try {
                if (listener != null) {
                    // The listener gets this object's list itself, not a copy, so any changes it
                    // makes stay in items.
                    listener.onTouchEvent(items);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void clear() {
            try {
                if (items != null) {
                    items.clear();
                }
                // Dropping the listener makes later execute calls do nothing.
                listener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 정해진 시간 뒤 메인 스레드에서 listener 에 items 를 넘긴다.
    public static class DelayedTask {
        public ItemList<Object> items;
        public DataListener listener;

        public void run(long _delayMillis) {
            try {
                // Each call posts a new callback and keeps no handle to it, so a scheduled run
                // cannot be cancelled and repeated calls all fire. listener and items are read
                // when the delay ends, not when run is called.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.onResult(items);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, _delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // action 을 작업 스레드에서 실행한다.
    public static class TaskRunner {
        public ActionItem action;

        public TaskRunner() {
            this(null);
        }

        public TaskRunner(ActionItem _action) {
            // A null action is replaced with an empty ActionItem, whose execute does nothing until
            // a listener is set.
            action = _action != null ? _action : new ActionItem();
        }

        public void run() {
            try {
                // Each run starts a new thread. action is read when that thread runs, and the
                // listener is called on that thread, not on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (action != null) {
                                action.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 남은 시간 (밀리초) 을 시, 분, 초로 나눠 글로 만든다.
    public static class CooldownTimer {
        public long remaining;
        public int hours, minutes, seconds;

        public void start() {
            try {
                // Rounds up to whole seconds and treats negatives as 0: 1500 ms gives 2 s, and
                // 3,903,000 ms gives 3903 s, which is 1 h 5 min 3 s.
                long total = (Math.max(remaining, 0) + 999) / 1000;
                hours = (int) (total / 3600);
                minutes = (int) (total % 3600 / 60);
                seconds = (int) (total % 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // "1시간 5분 3초"
        public String formatRemaining() {
            StringBuilder sb = new StringBuilder();
            if (hours > 0) sb.append(hours).append("시간 ");
            // Minutes show whenever hours do, even at 0, so 3600 s shows hours, 0 minutes and 0
            // seconds, while 59 s shows only seconds.
            if (hours > 0 || minutes > 0) sb.append(minutes).append("분 ");
            sb.append(seconds).append("초");
            return sb.toString();
        }

        // "1 hour 5 minutes 3 seconds"
        public String formatRemainingEn() {
            StringBuilder sb = new StringBuilder();
            // The singular form is used only for exactly 1, so 0 gets the plural.
            if (hours > 0) sb.append(hours).append(hours == 1 ? " hour " : " hours ");
            if (hours > 0 || minutes > 0) sb.append(minutes).append(minutes == 1 ? " minute " : " minutes ");
            sb.append(seconds).append(seconds == 1 ? " second" : " seconds");
            return sb.toString();
        }
    }

    // 메인 스레드에서 되풀이되는 타이머. id 는 그 타이머를 가리키는 값 (자동 갱신 주기 등).
    public static class RepeatingTimer {
        public int id;
        Handler handler;
        Runnable tick;

        public void schedule(final long _periodMillis, final ActionItem _action) {
            try {
                // release runs first, so scheduling again replaces the old timer instead of
                // running two side by side.
                release();
                handler = new Handler(Looper.getMainLooper());
                tick = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After release or a new schedule, tick no longer points to this
                            // runnable, so a run that was already queued stops here instead of
                            // posting itself again.
                            if (tick != this) {
                                return;
                            }
                            // The next tick is posted before the action runs. An action that calls
                            // release therefore removes it, and an action that throws still leaves
                            // the timer running.
                            handler.postDelayed(this, _periodMillis);
                            if (_action != null) {
                                _action.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The first run comes one period after schedule, not immediately.
                handler.postDelayed(tick, _periodMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void release() {
            try {
                if (handler != null && tick != null) {
                    handler.removeCallbacks(tick);
                }
                tick = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 고른 파일
    public static class PickedFile {
        public String name;
        public String mimeType;
        public InputStream stream;
    }


    /**
     * Replaces the view's layout params with RelativeLayout ones, so the view must sit in a
     * RelativeLayout. Offsets and sizes are in pixels.
     */
    static void place(View _view, int _x, int _y, int _width, int _height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_width, _height);
        params.leftMargin = _x;
        params.topMargin = _y;
        _view.setLayoutParams(params);
    }

    /**
     * The calculator's display: a TextView over the board cell that setImage makes. Its text
     * size follows the seek bar (setProgress) or is set in pixels (setTextSizePx).
     */
    public static class PriceText {
        public TextView textView;
        /**
         * Null until setImage; setPosition aligns the text to it when present.
         */
        public CalcLayout.PriceCell board;
        /**
         * Run on every tap of the text view.
         */
        public Util.ActionItem action;
        String placeholder = "";

        public PriceText(Context _context, RelativeLayout _layout) {
            try {
                textView = new TextView(_context);
                textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(Color.BLACK);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action != null) {
                            action.execute();
                        }
                    }
                });
                // Added with a 0 by 0 size, so the text stays invisible until setPosition places
                // it.
                _layout.addView(textView, new RelativeLayout.LayoutParams(0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 표시창 밑판 칸을 만든다
        public CalcLayout.PriceCell setImage(int _width, int _height, int _resId) {
            try {
                // Each call makes a new cell and replaces the one setPosition uses.
                board = new CalcLayout.PriceCell(_resId, _width, _height);
                return board;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // 밑판은 (_x, _y) 에 두되 화면 폭을 넘으면 가운데로, 글은 _x 부터 밑판 오른쪽 끝까지
        public void setPosition(int _x, int _y) {
            try {
                int screenWidth = AppState.getInstance().screenWidth;
                int left = _x;
                int right = _x;
                // Without a board, the width is max(0, _x - _x) = 0 and the current height is
                // reused.
                int height = textView.getLayoutParams() != null ? textView.getLayoutParams().height : 0;
                if (board != null) {
                    // Example: screenWidth 1080, _x 100, frame width 1000. 1100 exceeds 1080, so
                    // the board moves to (1080 - 1000) / 2 = 40, while the text still starts at _x
                    // 100.
                    if (_x + board.getFrameWidth() > screenWidth) {
                        left = Math.max(0, (screenWidth - board.getFrameWidth()) / 2);
                    }
                    board.setPosition(left, _y);
                    right = board.getWidth();
                    height = board.getHeight();
                }
                // The text's width is board.getWidth() - _x, clamped to 0, so it ends where that
                // value points.
                place(textView, _x, _y, Math.max(0, right - _x), height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 글 크기(스크롤바 값)와 안쪽 여백
        public void setBounds(float _progress, int _left, int _top, int _right, int _bottom) {
            try {
                textView.setPadding(_left, _top, _right, _bottom);
                // Padding is set first, then the text size.
                setProgress(_progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 스크롤바 값 20 이면 화면 폭의 5%
        public void setProgress(float _progress) {
            // 20 / 5% = 400: with screenWidth 1080, progress 20 gives 54 px. Progress 0 gives 0,
            // which setTextSizePx ignores, leaving the old size.
            setTextSizePx(AppState.getInstance().screenWidth * _progress / 400.0F);
        }

        // 픽셀 단위 글 크기
        public void setTextSizePx(float _pixels) {
            try {
                // Zero or negative sizes are ignored.
                if (_pixels > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _pixels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setText(String _s) {
            try {
                textView.setText(_s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setValue(String _s) {
            setText(_s);
        }

        public void appendText(String _s) {
            try {
                // getString returns "" when reading fails, so the appended text then starts from
                // empty.
                textView.setText(getString() + _s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 마지막 한 글자를 지운다
        public void backspace() {
            try {
                String s = textView.getText().toString();
                // Empty text is left as is; otherwise one char is taken off the end.
                if (s.length() > 0) {
                    textView.setText(s.substring(0, s.length() - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getString() {
            try {
                return textView.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        public void setPlaceholder(String _s, int _color) {
            try {
                placeholder = _s != null ? _s : "";
                // The hint shows only while the text is empty, in its own color, separate from
                // setValueColor.
                textView.setHint(placeholder);
                textView.setHintTextColor(_color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setValueColor(int _color) {
            try {
                textView.setTextColor(_color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The memo list: a ListView placed in the layout over the surface. A tapped row's index goes
     * to itemClickAction as item 0.
     */
    public static class ListPopup {
        public ListView listView;
        public CalcLayout.PriceCell anchor;
        /**
         * Gets a fresh list on every tap, holding the tapped row's position as an Integer in item
         * 0.
         */
        public Util.ActionItem itemClickAction;
        RelativeLayout layout;
        int width, height;
        /**
         * -1 means no row. The value survives dismiss and is reapplied by the next showAt.
         */
        int selectedIndex = -1;

        public ListPopup(RelativeLayout _layout, CalcLayout.PriceCell _anchor, int _width, int _height) {
            layout = _layout;
            anchor = _anchor;
            width = _width;
            height = _height;
        }

        public void setSelectedIndex(int _index) {
            try {
                selectedIndex = _index;
                if (listView != null) {
                    // Before showAt only the index is stored. With a list on screen, a negative
                    // index clears the check mark.
                    if (_index < 0) {
                        listView.clearChoices();
                    } else {
                        listView.setItemChecked(_index, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // _focusable: 목록이 포커스를 가져간다, _resId: 배경 그림
        public void showAt(float _x, int _y, String[] _items, boolean _focusable, int _resId) {
            try {
                // Any earlier list is removed first, so at most one is in the layout.
                dismiss();
                Context context = layout.getContext();
                listView = new ListView(context);
                listView.setBackgroundResource(_resId);
                // Single choice mode lets setItemChecked in setSelectedIndex mark a row.
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1,
                        _items != null ? _items : new String[0]) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextColor(Color.BLACK);
                        return v;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            selectedIndex = position;
                            if (itemClickAction != null) {
                                // A new ItemList per tap, so a listener still holding the previous
                                // one does not see it change.
                                itemClickAction.items = new Util.ItemList<Object>();
                                itemClickAction.items.put(0, position);
                                itemClickAction.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // _x is truncated to int, and the size comes from the constructor.
                place(listView, (int) _x, _y, width, height);
                layout.addView(listView);
                // Reapplied once the adapter and view exist, so the previous choice shows again.
                setSelectedIndex(selectedIndex);
                listView.setFocusable(_focusable);
                if (_focusable) {
                    listView.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void dismiss() {
            try {
                if (listView != null) {
                    layout.removeView(listView);
                    listView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface SeekListener {
        // _data[0]: 스크롤바 값
        void onProgress(int[] _data);
    }

    /**
     * A SeekBar in the layout. Moves made by the code report to the listener too, also when the
     * value does not change, so a caller's skip flag is always used up.
     */
    public static class SeekBarController {
        SeekBar seekBar;
        SeekListener listener;

        public SeekBarController(Context _context, RelativeLayout _layout, int _width, int _height, int _max) {
            try {
                seekBar = new SeekBar(_context);
                seekBar.setMax(_max);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Called for user drags and code changes alike. fromUser is not passed on,
                        // so listeners cannot tell them apart.
                        notifyListener(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // place gives the bar RelativeLayout params before addView, and setPosition later
                // reuses their width and height.
                place(seekBar, 0, 0, _width, _height);
                _layout.addView(seekBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void notifyListener(int _progress) {
            try {
                if (listener != null) {
                    // A new array on every call carries the value in slot 0.
                    listener.onProgress(new int[] {_progress});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setSeekListener(SeekListener _listener) {
            listener = _listener;
        }

        public SeekBar getSeekBar() {
            return seekBar;
        }

        public void setPosition(int _x, int _y) {
            try {
                ViewGroup.LayoutParams old = seekBar.getLayoutParams();
                // Only the offset changes; the size set in the constructor is kept.
                place(seekBar, _x, _y, old.width, old.height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setMax(int _max) {
            try {
                seekBar.setMax(_max);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setProgress(int _progress) {
            try {
                // SeekBar skips onProgressChanged when the value is unchanged, so this branch
                // reports it directly. At 20, setProgress(20) notifies once here, while
                // setProgress(30) notifies once through the change listener.
                if (seekBar.getProgress() == _progress) {
                    notifyListener(_progress);
                } else {
                    seekBar.setProgress(_progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
