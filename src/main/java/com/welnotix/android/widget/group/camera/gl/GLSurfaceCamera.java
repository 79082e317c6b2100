/*
 * Renders only on demand. Each camera frame arriving in the SurfaceTexture triggers
 * onFrameAvailable, which requests a render. onDrawFrame latches that frame into the external
 * texture, reads its transform matrix and draws one full-view quad through a two-shader program.
 * The texture, program and SurfaceTexture are built in onSurfaceCreated on the GL thread and are
 * read by onDrawFrame. On detach the camera is released and the SurfaceTexture is torn down, after
 * which onDrawFrame only clears the screen.
 */
package com.welnotix.android.widget.group.camera.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.welnotix.android.widget.group.camera.CameraInterface;
import com.welnotix.android.widget.group.camera.CameraPreView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview drawn with OpenGL: the camera writes into a {@link SurfaceTexture} bound to an
 * external OES texture, and every new frame is drawn over the whole view. The camera itself is
 * run by the shared {@link CameraInterface}; this view hands it the texture and, once the
 * surface exists, opens the camera and starts the preview. Crop size follows the view size.
 */
public class GLSurfaceCamera extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * Passes the quad corners through unchanged and runs the texture coordinates through
     * uTexMatrix, so the SurfaceTexture's transform for the current frame is applied here.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    /**
     * An external OES texture can only be sampled through samplerExternalOES, which needs this
     * extension line.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * covering the whole viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order, so each frame corner lands on the matching view corner
     * before uTexMatrix is applied.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = toBuffer(TEX_COORDS);
    /**
     * Refilled from the SurfaceTexture on every frame.
     */
    private final float[] texMatrix = new float[16];

    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;

    public GLSurfaceCamera(Context context) {
        this(context, null);
    }

    public GLSurfaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer. With WHEN_DIRTY, onDrawFrame runs
        // only after requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void startPreview() {
        CameraInterface.getInstance().openCamera();
        CameraInterface.getInstance().startPreview();
    }

    public void releaseCamera() {
        CameraInterface.getInstance().releaseCamera();
    }

    public void switchCamera() {
        CameraInterface.getInstance().switchCamera();
    }

    public void takePhoto(String path, CameraPreView.OnPhotoTakeListener l) {
        CameraInterface.getInstance().takePhoto(path, l);
    }

    /**
     * Runs on the GL thread with the context current, which the texture and program calls need.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures accept only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = buildProgram();

        // The texture is handed to CameraInterface before the camera is opened and its preview
        // started.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        CameraInterface.getInstance().setSurfaceTexture(surfaceTexture);
        startPreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The crop size is updated on every surface size change, not just the first.
        CameraInterface.getInstance().setCropSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears to opaque black first, so a frame with no SurfaceTexture shows black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture. The matrix read next belongs to that
        // frame, so these two calls must stay in this order.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);

        GLES20.glUseProgram(program);
        // Attribute and uniform locations are looked up by name on every frame.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // Four vertices as a triangle strip make two triangles that fill the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May come on any thread; requestRender can be called from any thread.
        requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The camera is released first. The listener is then cleared so no further frame requests
        // a render, and the SurfaceTexture is released and set to null so onDrawFrame stops using
        // it.
        CameraInterface.getInstance().releaseCamera();
        super.onDetachedFromWindow();
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private static int buildProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vertex);
        GLES20.glAttachShader(prog, fragment);
        GLES20.glLinkProgram(prog);
        return prog;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Four bytes per float in a direct, native-order buffer, rewound to position 0 so GL reads
     * from the first value.
     */
    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
