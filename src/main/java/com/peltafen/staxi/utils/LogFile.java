/*
 * Collects debug text into a shared in-memory buffer when logging is on, and appends that buffer
 * to a text file on external storage; it also has reflection helpers that turn objects into
 * one-line field dumps. Every public entry point checks isEnable first. The e and bb overloads
 * build a message and pass it to writeLog, which stamps it with the time and adds it to buffer;
 * saveTempFile or saveTempFileV2 then hand a snapshot of buffer to save. save creates the file on
 * first use through createFile, which builds a per-day folder with createFolder and prunes that
 * folder's parent with deleteFolder. Nothing reaches disk until initialize has turned logging on
 * and setPermission has granted storage access.
 */
package com.peltafen.staxi.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class LogFile {
    // Flush threshold for buffer: writeLog flushes once the buffer holds more than this, so the
    // 41st line triggers a write.
    private static final int QUEUE_SIZE = 40;
    // Day, hour and minute are not zero-padded, while seconds and milliseconds are, so times vary
    // in width from line to line.
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-d H:m:ss.SSS", Locale.getDefault());
    public static final SimpleDateFormat formatFolder = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
    // The characters from index 6 to 16 of a name in this format ("dd_MM_yyyy") match the
    // formatFolder pattern. createFile relies on this to tell whether fileName belongs to the
    // current day folder.
    public static final SimpleDateFormat formatFileName = new SimpleDateFormat("HH_mm_dd_MM_yyyy", Locale.getDefault());
    public static String folderName = "";
    public static String fileName = "";
    public static File folder;
    public static File file;
    public static boolean isPermission = false;
    public static boolean isEnable = false;
    // Pending log lines. writeLog, saveTempFile and saveTempFileV2 change it only while holding
    // the class lock, so a snapshot and the clear that follows it see the same contents.
    public static final List<String> buffer = new ArrayList<>();
    // Per-class cache shared by getFields and getAccessibleFields; whichever of them runs first
    // for a class decides the list the other gets back later.
    private static final HashMap<Class<?>, List<Field>> FIELD_LIST = new HashMap<>();

    // The enum name is used as the tag when no class is given; only DEBUG and BB are passed by the
    // methods in this class.
    private enum LogType {
        DEBUG, BB, MOBILE, MSG_TCP, MSG_BB
    }

    /**
     * KHỞI TẠO LOG FILE
     *
     * @param fileName   - Đường dẫn lưu file
     * @param folderName - Tên folder lưu file log
     */
    public static void initialize(Context context, String fileName, String folderName, boolean isDebugMode) {
        // Only stores the settings; no folder or file is created until the first save.
        LogFile.folderName = folderName;
        LogFile.fileName = fileName;
        LogFile.isEnable = isDebugMode;
    }

    public static void setPermission(boolean isPermission) {
        LogFile.isPermission = isPermission;
    }

    /**
     * Ghi chuỗi dạng nhị phân hệ 2, dùng cho một mảng kiểu byte[]
     */
    public static void logBinary(byte[] data) {
        // Bytes are printed unsigned, so {1, -1} becomes "{1, 255};".
        if (!isEnable()) return;

        if (data != null && data.length > 0) {
            StringBuilder builder = new StringBuilder("{" + (data[0] & 0xFF));
            int i = 1;
            while (i < data.length) {
                builder.append(", ").append(data[i] & 0xFF);
                i += 1;
            }
            e(builder.append("};").toString());
        } else
            e("logBinary dữ liệu null");
    }

    /**
     * Ghi chuỗi dạng hexa, dùng cho một mảng kiểu byte[]
     */
    public static void logHexa(byte[] data) {
        if (!isEnable()) return;

        if (data != null && data.length > 0) {
            // Hex digits are not zero-padded: the bytes {10, -1} give "{ 0xa, 0xff};".
            StringBuilder builder = new StringBuilder("{ 0x" + Integer.toHexString(data[0] & 0xFF));
            int i = 1;
            while (i < data.length) {
                builder.append(", 0x").append(Integer.toHexString(data[i] & 0xFF));
                i += 1;
            }
            e(builder.append("};").toString());
        } else
            e("logBinary dữ liệu null");
    }

    public static void logBitSet(int num) {
        if (!isEnable()) return;

        StringBuilder strBuilder = new StringBuilder();
        // Bits are collected lowest first, with a space after every eight, and then the whole
        // string is reversed. For num = 5 that gives " 00000000 00000000 00000000 00000101", where
        // the leading space is the trailing separator turned around.
        for (int i = 0; i < 32; i++, num >>= 1) {
            strBuilder.append(((num & 1) == 1) ? '1' : '0');
            if ((i + 1) % 8 == 0)
                strBuilder.append(" ");
        }
        e(strBuilder.reverse().toString());
    }

    /**
     * Ghi chuỗi logfile với tag mặc định là DEBUG
     *
     * @param msg - nội dung cần ghi
     */
    public static void e(Class<?> clazz, String msg, Exception e) {
        e(LogType.DEBUG, clazz, msg, e);
    }

    // Common path for all e and bb calls: the stack trace, if any, is appended to msg after a
    // CRLF, and the tag becomes the class's simple name when a class is given, otherwise the
    // LogType name.
    public static void e(LogType tag, Class<?> clazz, String msg, Exception e) {
        if (!isEnable()) return;

        String className = tag.name();
        if (clazz != null)
            className = clazz.getSimpleName();
        if (e != null)
            msg += "\r\n" + Log.getStackTraceString(e);

        writeLog(className, msg);
    }

    /**
     * In ra log với tag mặc định là DEBUG
     *
     * @param msg - nội dung cần ghi
     */
    public static void e(String msg) {
        e(LogType.DEBUG, null, msg, null);
    }

    /**
     * In ra log với tag mặc định là DEBUG
     *
     * @param msg - nội dung cần ghi
     */
    public static void d(String msg) {
        // Goes only to Logcat and is never buffered or written to the file.
        if (!isEnable()) return;

        Log.d(LogType.DEBUG.name(), String.format("[%1s]: %2s\r\n", Thread.currentThread().getName(), msg));
    }

    /**
     * Ghi chuỗi logfile với tag mặc định là DEBUG
     *
     * @param clazz - Tên class thực thi
     * @param msg   - nội dung cần ghi
     */
    public static void e(Class<?> clazz, String msg) {
        e(LogType.DEBUG, clazz, msg, null);
    }

    /**
     * Ghi chuỗi logfile với tag mặc định là DEBUG
     *
     * @param msg - nội dung cần ghi
     */
    public static void e(String msg, Exception e) {
        e(LogType.DEBUG, null, msg, e);
    }

    // Produces "SimpleName:field = value#field = value#…" from every declared and inherited field,
    // skipping final fields and fields typed as local classes. Values that are collections are
    // expanded by calling back into this method.
    private static StringBuilder parseObject(Object item) {
        if (item == null)
            return new StringBuilder("Giá trị truyền vào null");

        Class<?> itemClass = item.getClass();
        StringBuilder builder = new StringBuilder(itemClass.getSimpleName());
        builder.append(":");
        for (Field field : getFields(itemClass)) {
            Class<?> clazz = field.getType();
            if (clazz.isLocalClass() || Modifier.isFinal(field.getModifiers()))
                continue;

            // Fields from getFields are not made accessible when they are cached, so access is
            // granted here before each read.
            field.setAccessible(true);
            appendFields(builder, field, item, new Callback<Object, StringBuilder>() {
                @Override
                public StringBuilder call(Object object) {
                    return parseObject(object);
                }
            }, field.getName() + " = ");
        }
        return builder;
    }

    /**
     * In ra log bao gồm tên của Class và mô tả thông tin của lớp.
     *
     * @param obj - đối tượng kiểu Object cần in ra
     */
    public static <T> void e(T obj) {
        if (!isEnable()) return;

        // Strings, enums, numbers, booleans and characters are logged as plain text; any other
        // object is dumped field by field.
        if (obj == null) {
            e("Giá trị truyền vào = null: ");
        } else if (obj instanceof Exception) {
            e("Exception", (Exception) obj);
        } else if (obj instanceof String) {
            e(obj.toString());
        } else if (obj instanceof Enum) {
            e(((Enum) obj).name());
        } else if (obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            e(String.valueOf(obj));
        } else {
            try {
                StringBuilder msg = new StringBuilder();
                Class<?> clazz = obj.getClass();
                // List items are concatenated with no separator between their dumps.
                if (Utils.isSubclassOf(clazz, List.class)) {
                    for (Object item : (List<?>) obj) {
                        msg.append(parseObject(item));
                    }
                } else if (clazz.isArray()) {
                    // Each element of the array, of objects or of primitives, becomes an item.
                    for (int i = 0; i < Array.getLength(obj); i++) {
                        msg.append(parseObject(Array.get(obj, i)));
                    }
                } else if (obj instanceof SparseArray) {
                    appendSparseArray(msg, (SparseArray<?>) obj);
                } else if (obj instanceof ArrayMap) {
                    appendArrayMap(msg, (ArrayMap<?, ?>) obj);
                } else {
                    msg.append(parseObject(obj));
                }
                e(LogType.DEBUG, obj.getClass(), msg.toString(), null);
            } catch (Exception e) {
                // A failure while dumping is sent to Logcat only, and nothing is buffered for the
                // file.
                Log.e("", "", e);
            }
        }
    }

    /**
     * Mô tả thông tin của một lớp.
     *
     * @param obj - đối tượng kiểu Object cần mô tả
     */
    public static String toString(Object obj) {
        // Same dispatch as e(T), but returns the text instead of buffering it; returns null when
        // logging is off. For an Exception it also logs the stack trace and returns only the
        // message.
        if (!isEnable()) return null;

        if (obj == null) {
            return "Giá trị truyền vào = null: ";
        } else if (obj instanceof Exception) {
            Exception e = (Exception) obj;
            e("Exception", e);
            return e.getMessage();
        } else if (obj instanceof String) {
            return obj.toString();
        } else if (obj instanceof Enum) {
            return ((Enum) obj).name();
        } else if (obj instanceof Number || obj instanceof Boolean || obj instanceof Character) {
            return obj.toString();
        } else {
            try {
                StringBuilder msg = new StringBuilder();
                Class<?> clazz = obj.getClass();
                if (Utils.isSubclassOf(clazz, List.class)) {
                    for (Object item : (List<?>) obj) {
                        msg.append(parseObject(item));
                    }
                } else if (clazz.isArray()) {
                    for (int i = 0; i < Array.getLength(obj); i++) {
                        msg.append(parseObject(Array.get(obj, i)));
                    }
                } else if (obj instanceof SparseArray) {
                    appendSparseArray(msg, (SparseArray<?>) obj);
                } else if (obj instanceof ArrayMap) {
                    appendArrayMap(msg, (ArrayMap<?, ?>) obj);
                } else {
                    msg.append(parseObject(obj));
                }
                return msg.toString();
            } catch (Exception e) {
                Log.e("", "", e);
                return e.getMessage();
            }
        }
    }

    // Appends one field as prefix, value and a closing "#". Enums print their name and float or
    // double primitives are rounded: a double of 2.6 prints 3. Lists, SparseArrays and ArrayMaps
    // print "[key]=>(…)" per entry, with each value dumped by callback.
    private static void appendFields(StringBuilder msg, Field field, Object item, Callback<Object, StringBuilder> callback, String prefixString) {
        try {
            Class<?> propertyClass = field.getType();
            Object propertyValue = field.get(item);
            if (prefixString != null)
                msg.append(prefixString);
            if (propertyValue == null) {
                msg.append("NULL");
            } else if (propertyClass.isEnum()) {
                msg.append(((Enum) propertyValue).name());
            } else if (propertyClass.isAssignableFrom(String.class)) {
                msg.append(propertyValue.toString());
            } else if (propertyClass.isPrimitive()) {
                if (propertyClass == double.class
                        || propertyClass == Double.class) {
                    msg.append(Math.round((double) propertyValue));
                } else if (propertyClass == float.class
                        || propertyClass == Float.class) {
                    msg.append(Math.round((float) propertyValue));
                } else
                    msg.append(propertyValue);
            } else {
                if (Utils.isSubclassOf(propertyClass, List.class)) {
                    List<?> list = (List<?>) propertyValue;
                    for (int i = 0; i < list.size(); i++) {
                        msg.append("[");
                        msg.append(i);
                        msg.append("]=>(");
                        msg.append(callback.call(list.get(i)));
                        msg.append(")");
                    }
                } else if (propertyClass.isAssignableFrom(SparseArray.class)) {
                    SparseArray<?> sparseArray = (SparseArray<?>) propertyValue;
                    for (int i = 0; i < sparseArray.size(); i++) {
                        msg.append("[");
                        msg.append(sparseArray.keyAt(i));
                        msg.append("]=>(");
                        msg.append(callback.call(sparseArray.valueAt(i)));
                        msg.append(")");
                    }
                } else if (Utils.isSubclassOf(propertyClass, ArrayMap.class)) {
                    ArrayMap<?, ?> arrayMap = (ArrayMap<?, ?>) propertyValue;
                    for (int i = 0; i < arrayMap.size(); i++) {
                        msg.append("[");
                        msg.append(arrayMap.keyAt(i).toString());
                        msg.append("]=>(");
                        msg.append(callback.call(arrayMap.valueAt(i)));
                        msg.append(")");
                    }
                } else {
                    msg.append(propertyValue.toString());
                }
            }
            msg.append("#");
        } catch (Exception e) {
            // A field that cannot be read is reported to Logcat and left out of msg, apart from
            // any prefix already appended.
            Log.e("", "Trường không truy cập = " + field.getName());
        }
    }

    public static StringBuilder parseMessage(Object obj) {
        if (!isEnable())
            return null;
        return parseMessage(obj, null);
    }

    // Unlike parseObject, no field is skipped, and prefixString replaces the field name. With the
    // prefix "- ", two fields give "- v1#- v2#".
    public static StringBuilder parseMessage(Object obj, String prefixString) {
        if (!isEnable()) return null;

        if (obj == null) {
            return new StringBuilder("NULL");
        }
        StringBuilder msg = new StringBuilder();
        // These fields are made accessible as they are cached, so none are set here.
        List<Field> fields = getAccessibleFields(obj.getClass());
        for (Field field : fields) {
            appendFields(msg, field, obj, new Callback<Object, StringBuilder>() {
                @Override
                public StringBuilder call(Object object) {
                    return parseObject(object);
                }
            }, prefixString);
        }
        return msg;
    }

    // Writes each entry as "[key]=>{dump}" and ends with one "#"; an empty map yields just "#".
    private static void appendArrayMap(StringBuilder msg, ArrayMap<?, ?> arrayMap) {
        for (int i = 0; i < arrayMap.size(); i++) {
            msg.append("[");
            msg.append(arrayMap.keyAt(i).toString());
            msg.append("]=>{");
            msg.append(parseObject(arrayMap.valueAt(i)));
            msg.append("}");
        }
        msg.append("#");
    }

    private static void appendSparseArray(StringBuilder msg, SparseArray<?> sparseArray) {
        for (int i = 0; i < sparseArray.size(); i++) {
            msg.append("[");
            msg.append(sparseArray.keyAt(i));
            msg.append("]=>{");
            msg.append(parseObject(sparseArray.valueAt(i)));
            msg.append("}");
        }
        msg.append("#");
    }

    /**
     * Ghi thông tin logfile vào bộ đệm <br/>
     * bao gồm tên(tag) và nội dung (msg) <br/>
     * thực thi ghi file nếu bộ đệm đầy (hơn 40 dòng)
     *
     * @param tag - tên TAG
     * @param msg - nội dung
     */
    private static synchronized void writeLog(String tag, String msg) {
        if (!isEnable()) return;

        String time = mDateFormat.format(System.currentTimeMillis());
        // The line stored in buffer holds the timestamp and the message, ending in CRLF.
        msg = String.format("[%1s] %2s \r\n", time, msg);
        buffer.add(msg);

        // While no file exists yet, each new line is flushed at once, which is when save gets its
        // first chance to create the file.
        if (file == null || buffer.size() > QUEUE_SIZE) {
            saveTempFile();
        }
    }

    public static synchronized void saveTempFile() {
        if (!isEnable()) return;
        if (buffer.isEmpty()) return;

        // The lines are taken out under the lock that writeLog also holds, so no line is added
        // between the copy and the clear. Writing happens on this snapshot.
        List<String> data = new ArrayList<>(buffer);
        buffer.clear();
        save(data);
    }

    // Lines handed over while isPermission is false are not written; saveTempFile has already
    // cleared them from buffer.
    private static synchronized void save(List<String> data) {
        if (!isPermission) {
            Log.e("", "Chưa có quyền ghi logfile");
            return;
        }
        try {
            if (file == null) {
                file = createFile();
            }
            // FileWriter is opened in append mode, so earlier flushes stay in the file;
            // try-with-resources closes it even when a write fails.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                // write content of buffer into file
                for (String line : data) {
                    writer.append(line);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(LogType.DEBUG.name(), "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e(LogType.DEBUG.name(), "Không tạo được Log file", e);
        }
    }

    // Appends the text straight to the file without going through buffer, and without the
    // isPermission check or the class lock used by the list overload.
    public static void save(String data) {
        if (!isEnable()) return;

        try {
            if (file == null) {
                file = createFile();
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                writer.append(data);
            }
        } catch (FileNotFoundException e) {
            Log.e(LogType.DEBUG.name(), "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e(LogType.DEBUG.name(), "Không tạo được Log file", e);
        }
    }

    public static synchronized void saveTempFileV2() {
        if (!isEnable()) return;
        if (buffer.isEmpty()) return;

        // The snapshot is taken under the class lock, and the caller returns before the write
        // finishes.
        final List<String> strings = new ArrayList<>(buffer);
        buffer.clear();
        // Each call starts its own writer thread. save takes the same lock, so the threads write
        // one after another.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                save(strings);
            }
        });
        thread.start();
    }

    public static void bb(String msg) {
        e(LogType.BB, null, msg, null);
    }

    public static void bb(String msg, Exception e) {
        e(LogType.BB, null, msg, e);
    }

    // Walks the class and its superclasses through getDeclaredFields, grants access to each field,
    // then caches the list.
    private static List<Field> getAccessibleFields(Class<?> clazz) {
        List<Field> fieldList = FIELD_LIST.get(clazz);
        if (fieldList != null)
            return fieldList;

        List<Field> fieldListTmp = getDeclaredFields(clazz);
        fieldList = new ArrayList<>();
        for (Field field : fieldListTmp) {
            field.setAccessible(true);
            fieldList.add(field);
        }
        FIELD_LIST.put(clazz, fieldList);
        return fieldList;
    }

    private static List<Field> getFields(Class<?> clazz) {
        List<Field> fieldList = FIELD_LIST.get(clazz);
        if (fieldList != null)
            return fieldList;

        fieldList = getDeclaredFields(clazz);
        FIELD_LIST.put(clazz, fieldList);
        return fieldList;
    }

    // Subclass fields come first, then each superclass's fields, including static ones. The walk
    // stops at Object, the only class for which isAssignableFrom(Object.class) holds.
    private static List<Field> getDeclaredFields(Class<?> clazz) {
        if (clazz == null) return null;
        List<Field> fields = new ArrayList<>(Arrays.asList(clazz.getDeclaredFields()));

        Class<?> superClazz = clazz;
        while ((superClazz = superClazz.getSuperclass()) != null) {
            if (superClazz.isInterface() || superClazz.isAssignableFrom(Object.class))
                break;
            fields.addAll(Arrays.asList(superClazz.getDeclaredFields()));
        }
        return fields;
    }

    // Lets appendFields dump nested values without knowing which dumper calls it; both callers
    // pass parseObject.
    private interface Callback<T, R> {
        R call(T object);
    }

    public static void delete() {
        if (!isEnable()) return;

        // Clearing fileName makes the next createFile pick a fresh time-stamped name.
        file.delete();
        file = null;
        fileName = null;
    }

    // Reuses fileName when characters 6 to 16 of it match the current day folder's name. For a
    // name in the "HH_mm_dd_MM_yyyy.txt" form that is its "dd_MM_yyyy" part; otherwise, or when
    // the name is shorter than 16 characters and substring throws, a new name is built from the
    // current time.
    public static File createFile() throws Exception {
        if (!isEnable()) return null;

        folder = createFolder();
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(fileName)) {
            try {
                if (!fileName.substring(6, 16).equalsIgnoreCase(folder.getName())) {
                    fileName = formatFileName.format(calendar.getTime()) + ".txt";
                }
            } catch (Exception e) {
                fileName = formatFileName.format(calendar.getTime()) + ".txt";
            }
        } else {
            fileName = formatFileName.format(calendar.getTime()) + ".txt";
        }

        String dir = folder.getAbsolutePath() + "/" + fileName;
        File file = new File(dir);
        // An existing file is returned as it is, so later writes append to it.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static void setFileName(String name) {
        LogFile.fileName = name;
    }

    public static void setFolderName(String folderName) {
        LogFile.folderName = folderName;
    }

    /**
     * Tạo mới một thư mục với tên folder hiện tại và lưu trong phần bộ nhớ có thể ghi được.
     *
     * @return Thông tin của thư mục mới tạo
     */
    private static File createFolder() {
        // Builds <external storage>/<folderName, or "LogFile" when blank>/<dd_MM_yyyy>, creating
        // each level that is missing. It then prunes the parent folder through deleteFolder and
        // returns the day folder.
        File folder = null;
        String[] paths = new String[2];
        paths[0] = "/LogFile";
        if (LogFile.folderName != null && !LogFile.folderName.isEmpty())
            paths[0] = "/" + LogFile.folderName;
        paths[1] = "/" + formatFolder.format(System.currentTimeMillis());

        StringBuilder dir = new StringBuilder(Environment.getExternalStorageDirectory().toString());
        for (int i = 0; i < paths.length; i++) {
            dir.append(paths[i]);
            folder = new File(dir.toString());
            if (isExternalStorageWritable() && !folder.exists()) {
                // Folders are only created when isExternalStorageWritable() returns true.
                folder.mkdir();
            }
        }
        deleteFolder(folder);
        return folder;
    }

    public static String getDateString() {
        // Needs folder to have been set by createFile; the first ten characters cover the whole
        // dd_MM_yyyy name.
        return folder.getName().substring(0, 10);
    }

    // Works on the parent of directory, not on directory itself: every plain file in that parent
    // is deleted whatever its age, and only subfolders are checked against the age limit.
    public static void deleteFolder(File directory) {
        if (!isEnable())
            return;

        try {
            File rootFolder = new File(directory.getParentFile().getAbsolutePath());
            long currentMillis = System.currentTimeMillis();
            File[] files = rootFolder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    // delete folder that is not modified for over 3 days
                    if ((currentMillis - file.lastModified() > 259200000L))
                        Utils.deleteFile(file);
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing parent or a null listing, is reported at debug level
            // and the pruning stops.
            Log.d("", "", e);
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; read-only mounts and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;

        return false;
    }

    public static boolean isEnable() {
        return isEnable;
    }
}
