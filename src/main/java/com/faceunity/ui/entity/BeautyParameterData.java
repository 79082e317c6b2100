/*
 * Holds the current beauty, face-shape, body and filter settings in one shared, lazily created,
 * serializable object whose public fields are read and written directly. getInstance creates it on
 * first use with double-checked locking, setInstance swaps in another object, and resetInstance
 * swaps in a fresh one with the default values. toJsonObject exports only part of the fields under
 * their own JSON keys; the body-slimming values, filter path and index, last effect and control
 * ids are left out.
 */
package com.faceunity.ui.entity;

import com.faceunity.R;
import com.faceunity.entity.Effect;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyParameterData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable for as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 5683242838758537197L;
    /**
     * The field is volatile so that the unlocked first check in getInstance never sees a reference
     * to an object that is not fully constructed.
     */
    private static volatile BeautyParameterData instance;
    public float sSkinDetect = 0.0F;             //光滑程度
    public float sColorLevel = 0.0F;              //美白程度
    public float sRedLevel = 0.0F;               //红润程度
    public float sEyeBright = 0.0F;              //亮眼程度
    public float sToothWhiten = 0.0F;              //美牙程度
    public float sSharpen = 0.0F;            //锐化
    public float sContrast = 0.0F;           //对比
    public float sSaturation = 0.0F;            //饱和度
    public float sAppleMuscle = 0.0F;            //苹果肌

    public float sProboscis = 0.0F;              //鼻子长度
    public float sRhinoplasty = 0.0F;            //鼻子
    public float sShrinking = 0.0F;              //鼻头

    public float sEyeDistance = 0.0F;            //眼距
    public float sEyeAngle = 0.0F;             //眼角旋转
    public float sOpenEyes = 0.0F;              //开眼角
    public float sDarkCircles = 0.0F;
    public float sDecreePattern = 0.0F;   //黑眼圈 皱纹

    public float sCheekbones = 0.0F;            //颧骨旋转
    /**
     * These nonzero values are the starting face-shape settings that a new or reset instance has.
     */
    public float sCheekThinning = 0.4F;           //瘦脸指数
    public float sCheekV = 0.4F;                 //v脸指数
    public float sCheekNarrow = 0.0F;           //窄脸指数
    public float sCheekSmall = 0.3F;             //小脸指数

    public float sEyeEnlarging = 0.2F;            //大眼指数

    public float sIntensityChin = 0.0F;         //下巴指数
    public float sIntensityForehead = -0.5F;    //额头指数
    public float sIntensityNose = 0.0F;       //鼻子指数
    public float sIntensityMouth = 0.2F;         //嘴巴指数

    public float mBodySlimStrength = 0.0f;      //全局美体瘦身指数
    public float mLegSlimStrength = 0.0f;       //长腿瘦身指数
    public float mWaistSlimStrength = 0.0f;     //瘦腰瘦身指数
    public float mShoulderSlimStrength = 0.0f;  //瘦肩瘦身指数
    public float mHipSlimStrength = 0.0f;       //瘦髋瘦身指数

    public String sFilterPath = null;      //滤镜路径和名称
    public String sFilterName = null;      //滤镜路径和名称
    public int sFilterIndex = 0;       //滤镜索引

    public float mFilterLevel = 0.0f;            //滤镜程度

    public Effect mDefaultEffect = null; //记录上次选择的美颜类型

    /**
     * These hold view ids of controls in the beauty panel and default to one control per group.
     */
    public int beauty_radio_skin_beauty_id = R.id.beauty_box_skin_sharpen;
    public int beauty_radio_face_shape = R.id.beauty_box_cheek_thinning;
    public int beauty_radio_beauty_body = R.id.beauty_box_body_slim;


    public static BeautyParameterData getInstance() {
        if (null == instance) {
            synchronized (BeautyParameterData.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (null == instance) {
                    instance = new BeautyParameterData();
                }
            }
        }
        return instance;
    }


    /**
     * The swap happens without the lock; code that already holds the previous instance keeps using
     * that object.
     */
    public static void setInstance(BeautyParameterData beauty_parameter_data) {
        instance = beauty_parameter_data;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thin_face", sCheekThinning);
            jsonObject.put("thin_cheekbones", sCheekbones);
            jsonObject.put("narrow_face", sCheekNarrow);
            jsonObject.put("little_face", sCheekSmall);

            jsonObject.put("big_eye", sEyeEnlarging);

            jsonObject.put("chin", sIntensityChin);
            jsonObject.put("forehead", sIntensityForehead);
            jsonObject.put("thin_nasal", sIntensityNose);
            jsonObject.put("mouth", sIntensityMouth);

            jsonObject.put("long_nose", sProboscis);
            jsonObject.put("shrinkage", sShrinking);

            // Putting the same key twice only overwrites the value, so the JSON holds one entry
            // per key.
            jsonObject.put("thin_facetype", sCheekV);
            jsonObject.put("thin_facetype", sCheekV);

            jsonObject.put("eye_distance", sEyeDistance);
            jsonObject.put("eye_distance", sEyeDistance);

            jsonObject.put("angle_eye", sEyeAngle);
            jsonObject.put("open_eyes", sOpenEyes);

            jsonObject.put("sideface_edges", sRhinoplasty);

            jsonObject.put("remove_blackrimeye", sDarkCircles);//去黑眼圈
            jsonObject.put("remove_wrinkles", sDecreePattern);//去法令纹

            jsonObject.put("apple_muscle", sAppleMuscle);//苹果肌

            jsonObject.put("exfoliating", sSkinDetect);//精细磨皮
            jsonObject.put("whitening", sColorLevel);
            jsonObject.put("ruddy", sRedLevel);//红润度
            jsonObject.put("bright_eye", sEyeBright);//亮眼度
            jsonObject.put("beauty_tooth", sToothWhiten);//美牙度

            jsonObject.put("sharpen", sSharpen);//锐化
            jsonObject.put("contrast", sContrast);//对比度
            jsonObject.put("saturation", sSaturation);//饱和度

            // Under Android's org.json, putting a null value removes the key, so while sFilterName
            // is null the JSON has no filter_type entry.
            jsonObject.put("filter_type", sFilterName);//美颜滤镜
            jsonObject.put("filter_set", mFilterLevel);//美颜滤镜强度
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * This replaces the shared static instance, not the object it is called on, which keeps its
     * values; it also runs without the lock that getInstance uses.
     */
    public void resetInstance(){
            instance = new BeautyParameterData();
    }
}
