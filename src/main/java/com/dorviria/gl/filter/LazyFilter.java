/*
 * Draws one texture as a full-viewport quad with a small GLES 2 program. The constructor only
 * stores the texture kind (2D or external OES) and builds the vertex buffers, so no GL context is
 * needed to create the filter. The first draw compiles and links the program on the current
 * context, and later draws reuse it until destroy sets it back to 0. setSize decides whether draw
 * sets the viewport itself.
 */
package com.dorviria.gl.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dorviria.test.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport. The GL program is only built on the first draw, on
 * the thread whose context is current then, so the filter can be created anywhere.
 */
public class LazyFilter {

    /**
     * The texture matrix is applied to each texture coordinate, which lets a SurfaceTexture's crop
     * or flip transform be applied without changing COORD.
     */
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec2 aCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vCoord = (uTexMatrix * vec4(aCoord, 0.0, 1.0)).xy;\n"
            + "}\n";

    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vCoord);\n"
            + "}\n";

    /**
     * Sampling an external OES texture needs this extension line and the samplerExternalOES type.
     * This source is chosen only when external is true.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vCoord);\n"
            + "}\n";

    /**
     * Four 2D corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     * Together they cover clip space from -1 to 1.
     */
    private static final float[] POSITION = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates for the same corners in the same order, so (0,0) lands on the
     * bottom-left corner of the viewport.
     */
    private static final float[] COORD = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final boolean external;
    private final FloatBuffer positionBuffer = toBuffer(POSITION);
    private final FloatBuffer coordBuffer = toBuffer(COORD);
    /**
     * Used in place of a null texMatrix, so the texture is drawn untransformed.
     */
    private final float[] identity = new float[16];
    /**
     * 0 means the program has not been built yet. ensureProgram tests this value, and destroy sets
     * it back.
     */
    private int program = 0;
    private int positionHandle;
    private int coordHandle;
    private int matrixHandle;
    private int textureHandle;
    private int width;
    private int height;

    /**
     * Filter for a GL_TEXTURE_2D texture.
     */
    public LazyFilter() {
        this(false);
    }

    /**
     * @param external true to draw a GL_TEXTURE_EXTERNAL_OES texture (a SurfaceTexture's)
     */
    public LazyFilter(boolean external) {
        this.external = external;
        Matrix.setIdentityM(identity, 0);
    }

    private static FloatBuffer toBuffer(float[] data) {
        // Direct native-order storage is what glVertexAttribPointer reads from a client buffer. At
        // 4 bytes per float, the 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is rewound to 0 so that GL reads from the first float.
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Viewport the texture is drawn into; 0 keeps the current viewport.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means the compile failed. The shader is deleted and 0 is returned, which
        // ensureProgram treats as failure.
        if (status[0] == 0) {
            Logger.log("shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, external ? FRAGMENT_OES : FRAGMENT_2D);
        // If either shader fails, program stays 0, so draw skips this frame and tries to build the
        // program again on the next draw.
        if (vertex == 0 || fragment == 0) {
            return false;
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Once the shaders are attached and linked, deleting them only marks them. GL frees them
        // together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        matrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        return true;
    }

    public void draw(int texture) {
        draw(texture, null);
    }

    /**
     * @param texMatrix texture transform (e.g. from SurfaceTexture.getTransformMatrix), or null
     */
    public void draw(int texture, float[] texMatrix) {
        if (!ensureProgram()) {
            return;
        }
        // Any size of 0 or below leaves the viewport as the caller set it, for example the one set
        // by GLFrameBuffer.bind.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(program);
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // The sampler reads texture unit 0, which is the unit the texture was just bound to.
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, texMatrix == null ? identity : texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays are disabled and the texture is unbound so that later GL code does
        // not inherit this draw's state.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        GLES20.glBindTexture(target, 0);
    }

    /**
     * Deletes the program; must run on the GL thread. The filter can be drawn again afterwards and
     * then builds a new program.
     */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
