package zalnoza.com.note.utils;

import java.util.regex.Pattern;

/**
 * Format checks for the account and email inputs. A null text never matches.
 */
public class FormatUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,15}$");
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkEmail(String email) {
        return matches(EMAIL, email);
    }

    /**
     * Letters, digits and underscore, 6-16 characters, starting with a letter.
     */
    public static boolean isUserName(String userName) {
        return matches(USER_NAME, userName);
    }

    /**
     * Letters, digits and underscore, 6-16 characters.
     */
    public static boolean isValidPwd(String pwd) {
        return matches(PWD, pwd);
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return matches(MOBILE, mobile);
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}
