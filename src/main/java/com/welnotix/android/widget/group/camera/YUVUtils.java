package com.welnotix.android.widget.group.camera;

/**
 * Turns an NV21 camera preview frame (a full-size Y plane followed by interleaved V/U pairs at
 * half resolution) into the orientation the preview shows. width and height are those of the
 * source frame; dst must be as large as src. For the 90 and 270 degree forms the result is
 * height x width.
 * <p>
 * Back camera: the frame is turned clockwise by the display orientation. Front camera: the
 * frame is mirrored left-right first and then turned, as the front camera preview is shown.
 */
public final class YUVUtils {

    private YUVUtils() {
    }

    public static void convertFront0(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 0, true);
    }

    public static void convertFront90(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 90, true);
    }

    public static void convertFront180(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 180, true);
    }

    public static void convertFront270(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 270, true);
    }

    public static void convertBack90(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 90, false);
    }

    public static void convertBack180(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 180, false);
    }

    public static void convertBack270(byte[] dst, byte[] src, int width, int height) {
        transform(dst, src, width, height, 270, false);
    }

    private static void transform(byte[] dst, byte[] src, int width, int height, int degrees, boolean mirror) {
        // Y plane: one byte per pixel.
        transformPlane(dst, src, 0, width, height, 1, degrees, mirror);
        // V/U plane: one V/U pair per 2x2 block, kept in V-then-U order.
        transformPlane(dst, src, width * height, width / 2, height / 2, 2, degrees, mirror);
    }

    private static void transformPlane(byte[] dst, byte[] src, int offset, int w, int h, int bytesPerPixel,
                                       int degrees, boolean mirror) {
        boolean swap = degrees == 90 || degrees == 270;
        int outWidth = swap ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = mirror ? w - 1 - x : x;
                int ox;
                int oy;
                switch (degrees) {
                    case 90:
                        ox = h - 1 - y;
                        oy = sx;
                        break;
                    case 180:
                        ox = w - 1 - sx;
                        oy = h - 1 - y;
                        break;
                    case 270:
                        ox = y;
                        oy = w - 1 - sx;
                        break;
                    default:
                        ox = sx;
                        oy = y;
                        break;
                }
                int from = offset + (y * w + x) * bytesPerPixel;
                int to = offset + (oy * outWidth + ox) * bytesPerPixel;
                for (int i = 0; i < bytesPerPixel; i++) {
                    dst[to + i] = src[from + i];
                }
            }
        }
    }
}
