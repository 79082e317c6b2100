// Stand-in for the SenseTime demo module classes (com.sensetime.data / com.sensetime.model; they come with the
// SenseTime SDK sample, not with this project, and are not served).
// The beautify settings the panel can change. KEY.getIndex() is the slot in the manager's 32-slot value cache;
// KEY.getParamType() is the beautify parameter type handed to STBeautifyNative.setParam. The type numbers are
// the ones the app's own default list (BeautyDataHelper) uses for the same settings; the one setting that list
// lacks (cheekbone) takes 19.
package com.sensetime.model.config;

public final class BluedBeautifyKey {
    private BluedBeautifyKey() {
    }

    public enum KEY {
        ST_BEAUTIFY_REDDEN_STRENGTH(1),
        ST_BEAUTIFY_SMOOTH_STRENGTH(3),
        ST_BEAUTIFY_WHITEN_STRENGTH(4),
        ST_BEAUTIFY_ENLARGE_EYE_RATIO(5),
        ST_BEAUTIFY_SHRINK_FACE_RATIO(6),
        ST_BEAUTIFY_SHRINK_JAW_RATIO(7),
        ST_BEAUTIFY_CONSTRACT_STRENGTH(8),
        ST_BEAUTIFY_SATURATION_STRENGTH(9),
        ST_BEAUTIFY_NARROW_FACE_STRENGTH(11),
        ST_BEAUTIFY_SHARPEN_STRENGTH(14),
        ST_BEAUTIFY_SHRINK_CHEEKBONE_RATIO(19),
        ST_BEAUTIFY_3D_NARROW_NOSE_RATIO(20),
        ST_BEAUTIFY_3D_NOSE_LENGTH_RATIO(21),
        ST_BEAUTIFY_3D_CHIN_LENGTH_RATIO(22),
        ST_BEAUTIFY_3D_MOUTH_SIZE_RATIO(23),
        ST_BEAUTIFY_3D_PHILTRUM_LENGTH_RATIO(24),
        ST_BEAUTIFY_3D_HAIRLINE_HEIGHT_RATIO(25),
        ST_BEAUTIFY_3D_THIN_FACE_SHAPE_RATIO(26),
        ST_BEAUTIFY_3D_EYE_DISTANCE_RATIO(27),
        ST_BEAUTIFY_3D_EYE_ANGLE_RATIO(28),
        ST_BEAUTIFY_3D_OPEN_CANTHUS_RATIO(29),
        ST_BEAUTIFY_3D_PROFILE_RHINOPLASTY_RATIO(30),
        ST_BEAUTIFY_3D_BRIGHT_EYE_RATIO(31),
        ST_BEAUTIFY_3D_REMOVE_DARK_CIRCLES_RATIO(32),
        ST_BEAUTIFY_3D_REMOVE_NASOLABIAL_FOLDS_RATIO(33),
        ST_BEAUTIFY_3D_WHITE_TEETH_RATIO(34),
        ST_BEAUTIFY_3D_APPLE_MUSLE_RATIO(35);

        private final int paramType;

        KEY(int paramType) {
            this.paramType = paramType;
        }

        public int getIndex() {
            return ordinal();
        }

        public int getParamType() {
            return paramType;
        }
    }
}
