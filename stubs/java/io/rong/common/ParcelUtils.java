// Stand-in for RongCloud's io.rong.common.ParcelUtils: null-safe Parcel helpers that message classes use
// in writeToParcel / their Parcel constructors. Each value is preceded by a presence flag (1 or 0).
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelUtils {
    public static final int EXIST_SEPARATOR = 1;
    public static final int NON_SEPARATOR = 0;

    public static void writeToParcel(Parcel out, String model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeString(model);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Long model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeLong(model);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Integer model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeInt(model);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Parcelable model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeParcelable(model, 0);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, List<T> model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeList(model);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST_SEPARATOR ? in.readString() : null;
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == EXIST_SEPARATOR ? Integer.valueOf(in.readInt()) : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == EXIST_SEPARATOR ? Long.valueOf(in.readLong()) : null;
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        return in.readInt() == EXIST_SEPARATOR ? in.<T>readParcelable(cls.getClassLoader()) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> List<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST_SEPARATOR) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        in.readList(list, cls.getClassLoader());
        return list;
    }
}
