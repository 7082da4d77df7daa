package com.garvatec.convert;

import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Converts between an entity and its frame bytes, field by field, as each field's RkField places
 * it (fields of superclasses included).
 */
public class RkFieldConverter {

    /**
     * Fills the entity's RkField fields from the bytes and returns the same entity. Every field
     * must end within the bytes, otherwise FieldConvertException.
     */
    public static <T> T bytes2entity(T entity, byte[] bytes)
            throws IllegalAccessException, RkFieldException, FieldConvertException {
        for (Field field : fields(entity)) {
            RkField rkField = field.getAnnotation(RkField.class);
            int end = rkField.position() + rkField.length();
            if (bytes == null || bytes.length < end) {
                throw new FieldConvertException(field.getName() + " needs " + end + " bytes");
            }
            byte[] part = Arrays.copyOfRange(bytes, rkField.position(), end);
            if (field.getType() == int.class) {
                int value = 0;
                for (byte b : part) {
                    // Big-endian: {0x01, 0x02} gives 258. A 4-byte field with the top bit set
                    // comes out negative.
                    value = (value << 8) | (b & 0xFF);
                }
                field.setInt(entity, value);
            } else if (field.getType() == byte[].class) {
                field.set(entity, part);
            } else {
                StringBuilder text = new StringBuilder();
                for (byte b : part) {
                    // Each byte is read unsigned, so 0xF1 gives "F1" and 0x0F gives "F", which is
                    // padded to "0F" below.
                    String number = Integer.toString(b & 0xFF, rkField.radix()).toUpperCase(Locale.US);
                    // The separator goes between numbers only, never before the first one.
                    text.append(text.length() > 0 ? rkField.separator() : "")
                            .append(number.length() < 2 ? "0" : "").append(number);
                }
                field.set(entity, text.toString());
            }
        }
        return entity;
    }

    /**
     * The frame is as long as the furthest field end. Bytes that no field covers stay 0. Where
     * fields overlap, the one written later wins.
     */
    public static byte[] entity2bytes(Object entity)
            throws IllegalAccessException, RkFieldException, FieldConvertException {
        List<Field> fields = fields(entity);
        int size = 0;
        for (Field field : fields) {
            RkField rkField = field.getAnnotation(RkField.class);
            size = Math.max(size, rkField.position() + rkField.length());
        }
        byte[] bytes = new byte[size];
        for (Field field : fields) {
            RkField rkField = field.getAnnotation(RkField.class);
            byte[] part = new byte[rkField.length()];
            Object value = field.get(entity);
            if (value instanceof Integer) {
                for (int i = 0; i < part.length; i++) {
                    // Low byte last: 258 in a 2-byte field gives {0x01, 0x02}. Bytes above the
                    // field's length are dropped.
                    part[part.length - 1 - i] = (byte) ((Integer) value >> (8 * i));
                }
            } else if (value instanceof byte[]) {
                if (((byte[]) value).length > part.length) {
                    throw new FieldConvertException(field.getName() + " is longer than " + part.length);
                }
                // A shorter array is padded with zeros at the end.
                part = Arrays.copyOf((byte[]) value, part.length);
            } else if (value != null) {
                part = parse(field.getName(), (String) value, rkField);
            }
            System.arraycopy(part, 0, bytes, rkField.position(), part.length);
        }
        return bytes;
    }

    /** Text to bytes: split by the separator, or into two-digit groups from the right. */
    private static byte[] parse(String name, String text, RkField rkField) throws FieldConvertException {
        String[] numbers;
        // Pads on the left to two digits per byte, so "FF" in a 2-byte field becomes "00FF", which
        // gives {0x00, 0xFF}.
        if (rkField.separator().isEmpty()) {
            StringBuilder padded = new StringBuilder(text);
            while (padded.length() < rkField.length() * 2) {
                padded.insert(0, '0');
            }
            // \G.. splits after every second character.
            numbers = padded.toString().split("(?<=\\G..)");
        } else {
            numbers = text.split(java.util.regex.Pattern.quote(rkField.separator()));
        }
        // Text giving too many or too few numbers is refused, not cut or padded.
        if (numbers.length != rkField.length()) {
            throw new FieldConvertException(name + " \"" + text + "\" doesn't fill " + rkField.length() + " bytes");
        }
        byte[] part = new byte[numbers.length];
        try {
            for (int i = 0; i < numbers.length; i++) {
                // The cast keeps the low 8 bits of each number.
                part[i] = (byte) Integer.parseInt(numbers[i], rkField.radix());
            }
        } catch (NumberFormatException e) {
            throw new FieldConvertException(name + " \"" + text + "\" is not in radix " + rkField.radix());
        }
        return part;
    }

    /**
     * Walks from the entity's class up to Object, so subclass fields come before superclass ones.
     * Rejects unusable declarations and opens private fields.
     */
    private static List<Field> fields(Object entity) throws RkFieldException {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RkField rkField = field.getAnnotation(RkField.class);
                if (rkField == null) {
                    continue;
                }
                Class<?> type = field.getType();
                if (rkField.position() < 0 || rkField.length() <= 0
                        || (type == int.class && rkField.length() > 4)
                        || (type != int.class && type != byte[].class && type != String.class)) {
                    throw new RkFieldException("unusable RkField on " + c.getSimpleName() + "." + field.getName());
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
