/*
 * Keeps the beauty and body-slim settings as static state shared by every caller, keyed by Android
 * view ids from R.id. setParamValue and setBodySlimStrength each write a value into a static field
 * here and mirror it into the object returned by BeautyParameterData.getInstance(). getParamValue
 * reads the value back from these statics, falling back to the body-slim array. Two private maps
 * are filled once when the class loads and hold the starting face and skin values. The
 * hasFaceParamChanged/hasSkinParamChanged methods compare the live fields against those maps, and
 * the restore methods copy them back.
 */
package com.faceunity.ui.entity;

import android.util.SparseArray;

import com.faceunity.R;
import com.sensetime.BaseSenseTimeManager;
import com.sensetime.model.FilterItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * DESC：美顔、美体参数
 */

public class BeautyParameterModel {
    public static final String TAG = "BeautyParameterModel";

    /**
     * Starting level copied into every slot of sDefaultLevels by the static block below.
     */
    public static final float DEFAULT_LEVEL = 0.6f;

    /**
     * The capacity of 16 only sizes the HashMap at creation; it grows past that if more names are
     * added.
     */
    public static Map<String, Float> sParamByName = new HashMap<>(16);
    public static final String FILTER_LEVEL_PREFIX = "FilterLevel_";
    public static FilterItem sFilterItem = null;
    public static Map<String, Float> sFilterParams = new HashMap<>(8);
    /**
     * Fourteen slots, all set to DEFAULT_LEVEL (0.6) when the class loads, so each entry reads 0.6
     * until something overwrites it.
     */
    public static float[] sDefaultLevels = new float[14];

    static {
        Arrays.fill(sDefaultLevels, DEFAULT_LEVEL);
    }

    /**
     * Returns true at the first face-shape field whose value differs from the value captured in
     * sFaceParamMap at class load, otherwise false. Only these nine fields are tested; for
     * example, changing sAppleMuscle through setParamValue leaves the result false. Example:
     * sCheekV starts at 0.4 and the map holds 0.4; after setParamValue(R.id.beauty_box_cheek_v,
     * 0.5f) the compare on sCheekV is non-zero and this returns true.
     */
    public static boolean hasFaceParamChanged() {
        // Float.compare is used rather than ==, so NaN counts as equal to NaN while 0.0f and -0.0f
        // count as different. The map value is unboxed, which needs the key to be present; the
        // static block puts all nine.
        if (Float.compare(sCheekNarrow, sFaceParamMap.get(R.id.beauty_box_cheek_narrow)) != 0) {
            return true;
        }
        if (Float.compare(sCheekSmall, sFaceParamMap.get(R.id.beauty_box_cheek_small)) != 0) {
            return true;
        }
        if (Float.compare(sCheekV, sFaceParamMap.get(R.id.beauty_box_cheek_v)) != 0) {
            return true;
        }
        if (Float.compare(sCheekThinning, sFaceParamMap.get(R.id.beauty_box_cheek_thinning)) != 0) {
            return true;
        }
        if (Float.compare(sEyeEnlarge, sFaceParamMap.get(R.id.beauty_box_eye_enlarge)) != 0) {
            return true;
        }
        if (Float.compare(sIntensityNose, sFaceParamMap.get(R.id.beauty_box_intensity_nose)) != 0) {
            return true;
        }
        if (Float.compare(sIntensityChin, sFaceParamMap.get(R.id.beauty_box_intensity_chin)) != 0) {
            return true;
        }
        if (Float.compare(sIntensityMouth, sFaceParamMap.get(R.id.beauty_box_intensity_mouth)) != 0) {
            return true;
        }
        if (Float.compare(sIntensityForehead, sFaceParamMap.get(R.id.beauty_box_intensity_forehead)) != 0) {
            return true;
        }
        // Reached only when all nine fields still match their captured starting values.
        return false;
    }

    /**
     * Same first-difference test for skin settings, against the values captured in sSkinParamMap.
     * Only the five comparisons below count, so edits to contrast or saturation alone leave the
     * result false.
     */
    public static boolean hasSkinParamChanged() {
        if (Float.compare(sBlurLevel, sSkinParamMap.get(R.id.beauty_box_skin_sharpen)) != 0) {
            return true;
        }
        if (Float.compare(sColorLevel, sSkinParamMap.get(R.id.beauty_box_color_level)) != 0) {
            return true;
        }
        if (Float.compare(sRedLevel, sSkinParamMap.get(R.id.beauty_box_red_level)) != 0) {
            return true;
        }
        if (Float.compare(sEyeBright, sSkinParamMap.get(R.id.beauty_box_eye_bright)) != 0) {
            return true;
        }
        if (Float.compare(sToothWhiten, sSkinParamMap.get(R.id.beauty_box_tooth_whiten)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Per-instance body strengths whose starting values match the body-slim defaults below, with
     * shoulder at 0.5 and the rest at 0. setBodySlimStrength writes the BeautyParameterData
     * instance, not these fields.
     */
    public float mBodySlimStrength = 0f;
    public float mLegSlimStrength = 0f;
    public float mWaistSlimStrength = 0f;
    public float mShoulderSlimStrength = 0.5f;
    public float mHipSlimStrength = 0f;

    /**
     * 设置合适的默认值
     */
    public static float sBlurLevel = 0f;
    public static float sColorLevel = 0f;
    public static float sRedLevel = 0f;
    public static float sEyeBright = 0f;
    public static float sToothWhiten = 0f;
    public static float sSkinSharpen = 0f;
    public static float sContrast = 0f;
    public static float sSaturation = 0f;
    public static float sAppleMuscle = 0f;
    public static float sProboscis = 0f;
    public static float sRhinoplasty = 0f;
    public static float sShrinking = 0f;
    public static float sAdjustEyeDistance = 0f;
    public static float sEyeAngle = 0f;
    public static float sOpenEyes = 0f;
    public static float sDarkCircles = 0f;
    public static float sDecreePattern = 0f;
    public static float sCheekbones = 0f;
    /**
     * Snapshot of each face field's starting value, keyed by its view id. It is private, and in
     * this class it is written only by the static block below, so it keeps the starting values for
     * the whole run.
     */
    private static final Map<Integer, Float> sFaceParamMap = new HashMap<>(16);
    public static float sCheekThinning = 0.40f;// 美型：瘦脸
    public static float sCheekV = 0.4f;// 美型：V脸
    public static float sCheekNarrow = 0f;// 美型：窄脸
    public static float sCheekSmall = 0.3f;// 美型：小脸
    public static float sEyeEnlarge = 0.2f;// 美型：大眼
    public static float sIntensityChin = 0f;//美型：下巴
    /**
     * The only setting here that starts below zero, so its range must allow negatives.
     */
    public static float sIntensityForehead = -.5f;//美型：额头
    public static float sIntensityNose = 0f;//美型：鼻子
    public static float sIntensityMouth = 0.2f;//美型：嘴型
    static {
        // Static initializers run in the order they appear, so this block sees the values assigned
        // on the lines above. If it were moved above those field declarations, it would capture 0f
        // for every entry instead.
        sFaceParamMap.put(R.id.beauty_box_cheek_thinning, sCheekThinning);
        sFaceParamMap.put(R.id.beauty_box_cheek_v, sCheekV);
        sFaceParamMap.put(R.id.beauty_box_cheek_narrow, sCheekNarrow);
        sFaceParamMap.put(R.id.beauty_box_cheek_small, sCheekSmall);
        sFaceParamMap.put(R.id.beauty_box_eye_enlarge, sEyeEnlarge);
        sFaceParamMap.put(R.id.beauty_box_intensity_chin, sIntensityChin);
        sFaceParamMap.put(R.id.beauty_box_intensity_forehead, sIntensityForehead);
        sFaceParamMap.put(R.id.beauty_box_intensity_nose, sIntensityNose);
        sFaceParamMap.put(R.id.beauty_box_intensity_mouth, sIntensityMouth);
        sFaceParamMap.put(R.id.beauty_box_apple_muscle, sAppleMuscle);
        sFaceParamMap.put(R.id.beauty_box_proboscis, sProboscis);
        sFaceParamMap.put(R.id.beauty_box_rhinoplasty, sRhinoplasty);
        sFaceParamMap.put(R.id.beauty_box_shrinking, sShrinking);
        sFaceParamMap.put(R.id.beauty_box_adjust_eye_distance, sAdjustEyeDistance);
        sFaceParamMap.put(R.id.beauty_box_eye_angle, sEyeAngle);
        sFaceParamMap.put(R.id.beauty_box_open_eyes, sOpenEyes);
        sFaceParamMap.put(R.id.beauty_box_dark_circles, sDarkCircles);
        sFaceParamMap.put(R.id.beauty_box_decree_pattern, sDecreePattern);
        sFaceParamMap.put(R.id.beauty_box_cheekbones, sCheekbones);
    }

    /**
     * Snapshot of the starting skin values, filled once by the next block and read by
     * hasSkinParamChanged and restoreSkinParams.
     */
    private static final Map<Integer, Float> sSkinParamMap = new HashMap<>(16);
    static {
        // All eight skin fields start at 0, so every entry here is 0f.
        sSkinParamMap.put(R.id.beauty_box_skin_sharpen, sSkinSharpen);
        sSkinParamMap.put(R.id.beauty_box_blur_level, sBlurLevel);
        sSkinParamMap.put(R.id.beauty_box_color_level, sColorLevel);
        sSkinParamMap.put(R.id.beauty_box_red_level, sRedLevel);
        sSkinParamMap.put(R.id.beauty_box_eye_bright, sEyeBright);
        sSkinParamMap.put(R.id.beauty_box_tooth_whiten, sToothWhiten);
        sSkinParamMap.put(R.id.beauty_box_contrast, sContrast);
        sSkinParamMap.put(R.id.beauty_box_saturation, sSaturation);
    }

    /**
     * Current body-slim strength per view id. getParamValue reads it and setBodySlimStrength
     * writes it.
     */
    public static SparseArray<Float> sBodySlimValues = new SparseArray<Float>();

    /**
     * Starting strength per body-slim id, with the same five keys and values as the other two
     * arrays.
     */
    public static SparseArray<Float> sBodySlimDefaults = new SparseArray<Float>();

    /**
     * A third copy of the same five starting values. The code here fills it only once, at class
     * load.
     */
    public static SparseArray<Float> sBodySlimBackup = new SparseArray<Float>();

    static {
        // Runs when the class loads, after the three SparseArrays above have been created, so put
        // has non-null targets.
        initBodySlimDefaults();
    }

    /**
     * Puts the same five entries into all three arrays: shoulder at 0.5 and every other body id at
     * 0. A key missing from any of them would make SparseArray.get return null.
     */
    private static void initBodySlimDefaults() {
        sBodySlimDefaults.put(R.id.beauty_box_body_slim, 0f);
        sBodySlimDefaults.put(R.id.beauty_box_long_leg, 0f);
        sBodySlimDefaults.put(R.id.beauty_box_thin_waist, 0f);
        sBodySlimDefaults.put(R.id.beauty_box_beauty_shoulder, 0.5f);
        sBodySlimDefaults.put(R.id.beauty_box_hip_slim, 0f);

        sBodySlimValues.put(R.id.beauty_box_body_slim, 0f);
        sBodySlimValues.put(R.id.beauty_box_long_leg, 0f);
        sBodySlimValues.put(R.id.beauty_box_thin_waist, 0f);
        sBodySlimValues.put(R.id.beauty_box_beauty_shoulder, 0.5f);
        sBodySlimValues.put(R.id.beauty_box_hip_slim, 0f);

        sBodySlimBackup.put(R.id.beauty_box_body_slim, 0f);
        sBodySlimBackup.put(R.id.beauty_box_long_leg, 0f);
        sBodySlimBackup.put(R.id.beauty_box_thin_waist, 0f);
        sBodySlimBackup.put(R.id.beauty_box_beauty_shoulder, 0.5f);
        sBodySlimBackup.put(R.id.beauty_box_hip_slim, 0f);
    }

    /**
     * Stores the strength for any id, known or not, then mirrors it into the shared
     * BeautyParameterData object for the five body ids. An unknown id still lands in
     * sBodySlimValues, and getParamValue will return it for that id.
     */
    public static void setBodySlimStrength(int id, float strength) {
        // Written before the branch so getParamValue sees the new strength even when no mirror
        // field matches.
        sBodySlimValues.put(id, strength);
        // The id is compared with if/else rather than switch because R.id values may not be
        // compile-time constants in library modules.
        if (id == R.id.beauty_box_body_slim) {
            BeautyParameterData.getInstance().mBodySlimStrength = strength;
        } else if (id == R.id.beauty_box_long_leg) {
            BeautyParameterData.getInstance().mLegSlimStrength = strength;
        } else if (id == R.id.beauty_box_thin_waist) {
            BeautyParameterData.getInstance().mWaistSlimStrength = strength;
        } else if (id == R.id.beauty_box_beauty_shoulder) {
            BeautyParameterData.getInstance().mShoulderSlimStrength = strength;
        } else if (id == R.id.beauty_box_hip_slim) {
            BeautyParameterData.getInstance().mHipSlimStrength = strength;
        }
    }

    /**
     * Resets each face field to its value captured in sFaceParamMap at class load. This undoes
     * every setParamValue change to these nineteen fields, but does not update the mirrored values
     * in BeautyParameterData.
     */
    public static void restoreFaceParams() {
        // Each get is unboxed into a float, so the key must exist in the map; the static block
        // puts all nineteen used here.
        sCheekNarrow = sFaceParamMap.get(R.id.beauty_box_cheek_narrow);
        sCheekSmall = sFaceParamMap.get(R.id.beauty_box_cheek_small);
        sCheekV = sFaceParamMap.get(R.id.beauty_box_cheek_v);
        sCheekThinning = sFaceParamMap.get(R.id.beauty_box_cheek_thinning);
        sEyeEnlarge = sFaceParamMap.get(R.id.beauty_box_eye_enlarge);
        sIntensityNose = sFaceParamMap.get(R.id.beauty_box_intensity_nose);
        sIntensityMouth = sFaceParamMap.get(R.id.beauty_box_intensity_mouth);
        sIntensityForehead = sFaceParamMap.get(R.id.beauty_box_intensity_forehead);
        sIntensityChin = sFaceParamMap.get(R.id.beauty_box_intensity_chin);
        sAppleMuscle = sFaceParamMap.get(R.id.beauty_box_apple_muscle);
        sProboscis = sFaceParamMap.get(R.id.beauty_box_proboscis);
        sRhinoplasty = sFaceParamMap.get(R.id.beauty_box_rhinoplasty);
        sShrinking = sFaceParamMap.get(R.id.beauty_box_shrinking);
        sAdjustEyeDistance = sFaceParamMap.get(R.id.beauty_box_adjust_eye_distance);
        sEyeAngle = sFaceParamMap.get(R.id.beauty_box_eye_angle);
        sOpenEyes = sFaceParamMap.get(R.id.beauty_box_open_eyes);
        sDarkCircles = sFaceParamMap.get(R.id.beauty_box_dark_circles);
        sDecreePattern = sFaceParamMap.get(R.id.beauty_box_decree_pattern);
        sCheekbones = sFaceParamMap.get(R.id.beauty_box_cheekbones);
    }

    /**
     * Resets all eight skin fields to their captured starting values, which are all 0f. As with
     * the face restore, the mirrored BeautyParameterData fields are left as they were.
     */
    public static void restoreSkinParams() {
        sBlurLevel = sSkinParamMap.get(R.id.beauty_box_blur_level);
        sSkinSharpen = sSkinParamMap.get(R.id.beauty_box_skin_sharpen);
        sColorLevel = sSkinParamMap.get(R.id.beauty_box_color_level);
        sRedLevel = sSkinParamMap.get(R.id.beauty_box_red_level);
        sEyeBright = sSkinParamMap.get(R.id.beauty_box_eye_bright);
        sToothWhiten = sSkinParamMap.get(R.id.beauty_box_tooth_whiten);
        sContrast = sSkinParamMap.get(R.id.beauty_box_contrast);
        sSaturation = sSkinParamMap.get(R.id.beauty_box_saturation);
    }

    /**
     * Updates the static field that matches the view id and copies the same value into the
     * matching field of the shared BeautyParameterData object, so both stay in step. An id not
     * listed here, including the body-slim ids, changes nothing and raises no error. Values are
     * stored as given, with no range check.
     */
    public static void setParamValue(int id, float value) {
        if (id == R.id.beauty_box_skin_sharpen) {
            sSkinSharpen = value;
            BeautyParameterData.getInstance().sSharpen = value;
        } else if (id == R.id.beauty_box_blur_level) {
            sBlurLevel = value;
            // The blur id feeds a mirror field named sSkinDetect, so the names on the two sides do
            // not always match.
            BeautyParameterData.getInstance().sSkinDetect = value;
        } else if (id == R.id.beauty_box_color_level) {
            sColorLevel = value;
            BeautyParameterData.getInstance().sColorLevel = value;
        } else if (id == R.id.beauty_box_red_level) {
            sRedLevel = value;
            BeautyParameterData.getInstance().sRedLevel = value;
        } else if (id == R.id.beauty_box_eye_bright) {
            sEyeBright = value;
            BeautyParameterData.getInstance().sEyeBright = value;
        } else if (id == R.id.beauty_box_tooth_whiten) {
            sToothWhiten = value;
            BeautyParameterData.getInstance().sToothWhiten = value;
        } else if (id == R.id.beauty_box_eye_enlarge) {
            sEyeEnlarge = value;
            // Eye enlarge maps to sEyeEnlarging on the mirror object.
            BeautyParameterData.getInstance().sEyeEnlarging = value;
        } else if (id == R.id.beauty_box_cheek_thinning) {
            sCheekThinning = value;
            BeautyParameterData.getInstance().sCheekThinning = value;
        } else if (id == R.id.beauty_box_cheek_v) {
            sCheekV = value;
            BeautyParameterData.getInstance().sCheekV = value;
        } else if (id == R.id.beauty_box_cheek_narrow) {
            sCheekNarrow = value;
            BeautyParameterData.getInstance().sCheekNarrow = value;
        } else if (id == R.id.beauty_box_cheek_small) {
            sCheekSmall = value;
            BeautyParameterData.getInstance().sCheekSmall = value;
        } else if (id == R.id.beauty_box_intensity_chin) {
            sIntensityChin = value;
            BeautyParameterData.getInstance().sIntensityChin = value;
        } else if (id == R.id.beauty_box_intensity_forehead) {
            sIntensityForehead = value;
            BeautyParameterData.getInstance().sIntensityForehead = value;
        } else if (id == R.id.beauty_box_intensity_nose) {
            sIntensityNose = value;
            BeautyParameterData.getInstance().sIntensityNose = value;
        } else if (id == R.id.beauty_box_intensity_mouth) {
            sIntensityMouth = value;
            BeautyParameterData.getInstance().sIntensityMouth = value;
        } else if (id == R.id.beauty_box_contrast) {
            sContrast = value;
            BeautyParameterData.getInstance().sContrast = value;
        } else if (id == R.id.beauty_box_apple_muscle) {
            sAppleMuscle = value;
            BeautyParameterData.getInstance().sAppleMuscle = value;
        } else if (id == R.id.beauty_box_proboscis) {
            sProboscis = value;
            BeautyParameterData.getInstance().sProboscis = value;
        } else if (id == R.id.beauty_box_rhinoplasty) {
            sRhinoplasty = value;
            BeautyParameterData.getInstance().sRhinoplasty = value;
        } else if (id == R.id.beauty_box_shrinking) {
            sShrinking = value;
            BeautyParameterData.getInstance().sShrinking = value;
        } else if (id == R.id.beauty_box_adjust_eye_distance) {
            sAdjustEyeDistance = value;
            // Eye-distance values go to the mirror's sEyeDistance field.
            BeautyParameterData.getInstance().sEyeDistance = value;
        } else if (id == R.id.beauty_box_eye_angle) {
            sEyeAngle = value;
            BeautyParameterData.getInstance().sEyeAngle = value;
        } else if (id == R.id.beauty_box_open_eyes) {
            sOpenEyes = value;
            BeautyParameterData.getInstance().sOpenEyes = value;
        } else if (id == R.id.beauty_box_dark_circles) {
            sDarkCircles = value;
            BeautyParameterData.getInstance().sDarkCircles = value;
        } else if (id == R.id.beauty_box_decree_pattern) {
            sDecreePattern = value;
            BeautyParameterData.getInstance().sDecreePattern = value;
        } else if (id == R.id.beauty_box_cheekbones) {
            sCheekbones = value;
            BeautyParameterData.getInstance().sCheekbones = value;
        } else if (id == R.id.beauty_box_saturation) {
            sSaturation = value;
            BeautyParameterData.getInstance().sSaturation = value;
        }
    }

    /**
     * Returns the static field for a face or skin id. For any other id it looks in
     * sBodySlimValues, and if nothing is found there it returns 0f. Example: before any change,
     * getParamValue(R.id.beauty_box_beauty_shoulder) matches no field branch, finds 0.5 in the
     * body array and returns 0.5; an id never stored returns 0f.
     */
    public static float getParamValue(int id) {
        if (id == R.id.beauty_box_skin_sharpen) {
            return sSkinSharpen;
        } else if (id == R.id.beauty_box_contrast) {
            return sContrast;
        } else if (id == R.id.beauty_box_saturation) {
            return sSaturation;
        }  else if (id == R.id.beauty_box_color_level) {
            return sColorLevel;
        } else if (id == R.id.beauty_box_red_level) {
            return sRedLevel;
        } else if (id == R.id.beauty_box_eye_bright) {
            return sEyeBright;
        } else if (id == R.id.beauty_box_tooth_whiten) {
            return sToothWhiten;
        } else if (id == R.id.beauty_box_eye_enlarge) {
            return sEyeEnlarge;
        } else if (id == R.id.beauty_box_cheek_thinning) {
            return sCheekThinning;
        } else if (id == R.id.beauty_box_cheek_narrow) {
            return sCheekNarrow;
        } else if (id == R.id.beauty_box_cheek_v) {
            return sCheekV;
        } else if (id == R.id.beauty_box_cheek_small) {
            return sCheekSmall;
        } else if (id == R.id.beauty_box_intensity_chin) {
            return sIntensityChin;
        } else if (id == R.id.beauty_box_intensity_forehead) {
            return sIntensityForehead;
        } else if (id == R.id.beauty_box_intensity_nose) {
            return sIntensityNose;
        } else if (id == R.id.beauty_box_intensity_mouth) {
            return sIntensityMouth;
        } else if (id == R.id.beauty_box_blur_level) {
            return sBlurLevel;
        } else if (id == R.id.beauty_box_apple_muscle) {
            return sAppleMuscle;
        } else if (id == R.id.beauty_box_proboscis) {
            return sProboscis;
        } else if (id == R.id.beauty_box_rhinoplasty) {
            return sRhinoplasty;
        } else if (id == R.id.beauty_box_shrinking) {
            return sShrinking;
        } else if (id == R.id.beauty_box_adjust_eye_distance) {
            return sAdjustEyeDistance;
        } else if (id == R.id.beauty_box_eye_angle) {
            return sEyeAngle;
        } else if (id == R.id.beauty_box_open_eyes) {
            return sOpenEyes;
        } else if (id == R.id.beauty_box_dark_circles) {
            return sDarkCircles;
        } else if (id == R.id.beauty_box_decree_pattern) {
            return sDecreePattern;
        } else if (id == R.id.beauty_box_cheekbones) {
            return sCheekbones;
        } if (sBodySlimValues.get(id) != null) {
            return sBodySlimValues.get(id);
        }
        // Fallback for ids that are neither face, skin nor stored body-slim keys.
        return 0f;
    }

    public static void bindManager(BaseSenseTimeManager manager) {
    }

}
