/*
 * Checks named fields of any object by reflection. Each public check returns null when every field
 * passes, otherwise the failing field's name joined to a Chinese message. A fixed message comes
 * back instead when the arguments themselves are unusable. Length checks go through the native
 * MT4ManagerImpl.isOverLength; password checks use a regular expression.
 */
package cn.melvoza.soa.api.mt4.jni.validator;

import cn.melvoza.soa.api.mt4.jni.MT4ManagerImpl;

import java.lang.reflect.Field;

public class Validator {
    /**
     * @param fieldNames
     *            需要校验的变量名数组
     * @return 返回第一个为空的变量名
     */
    public static String isFieldsEmpty(Object o, String[] fieldNames) {
        if (o == null || fieldNames == null || fieldNames.length < 1)
            return "传入参数不合要求";
        try {
            for (String name : fieldNames) {
                // getDeclaredField looks only at the object's own class, so a name that is
                // inherited or misspelled throws and is caught below.
                Field field = o.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(o);
                String msg = isEmpty(value);
                if (msg != null)
                    return name + msg;
            }
            return null;
        } catch (Exception e) {
            // Any reflection failure ends up here, and the method returns null, the same result as
            // "all fields valid".
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param fieldNames
     *            需要校验的变量名
     * @param length
     *            对应的最大长度
     * @return 返回第一个长度超过maxLength的字段名
     */
    public static String isFieldsOverLength(Object o, String[] fieldNames, int[] length) {
        // The lengths pair with the names by index, so both arrays must have the same size.
        if (o == null || fieldNames == null || fieldNames.length < 1 || length == null
                || length.length != fieldNames.length)
            return "传入参数不合要求";
        try {
            int i = 0;
            for (String name : fieldNames) {
                // With names {"name","pwd"} and lengths {16,32}, "name" is checked against 16 and
                // "pwd" against 32.
                int maxLength = length[i++];
                Field field = o.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(o);
                // Null fields are skipped here; catching them is left to isFieldsEmpty.
                if (value == null)
                    continue;
                // Non-String values are measured by their toString form, so an int 1234567 is
                // checked as "1234567".
                String msg = isOverLength(value.toString(), maxLength);
                if (msg != null)
                    return name + msg;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String isFieldsPassword(Object o, String[] fieldNames) {
        if (o == null || fieldNames == null || fieldNames.length < 1)
            return "传入参数不合要求";
        try {
            for (String name : fieldNames) {
                Field field = o.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(o);
                // A null field is reported as empty; a non-null one is converted with toString and
                // run through the password pattern.
                String msg = value == null ? isEmpty(value) : isPasswordValid(value.toString());
                if (msg != null)
                    return name + msg;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String isEmpty(Object o) {
        // Whitespace-only strings count as empty; a non-String value counts as empty only when it
        // is null.
        if (o == null || (o instanceof String && o.toString().trim().isEmpty()))
            return "值为空";
        else
            return null;
    }

    public static String isOverLength(String str, int maxLength) {
        try {
            if (str == null)
                return null;
            // A positive native result means the string is too long; zero or a negative result
            // means it fits.
            if (isOverLengthNative(str, maxLength) > 0)
                return "值长度超过" + maxLength;
            else
                return null;
        } catch (Exception e) {
            // An Exception thrown by the native check is printed and the string is treated as
            // within the limit.
            e.printStackTrace();
            return null;
        }
    }

    private static int isOverLengthNative(String str, int maxLength) {
        return MT4ManagerImpl.isOverLength(str, maxLength);
    }

    public static String isPasswordValid(String password) {
        // 密码校验规则：6至16位，不得纯数字或纯字母，不包含空白字符
        boolean ret = password.matches("^(?!\\d+$)(?![A-Za-z]+$)([\\S]{6,16})$");
        if (!ret) {
            return "值不符合密码格式要求，要求 6至16位，不得纯数字或纯字母";
        }
        return null;
    }
}
