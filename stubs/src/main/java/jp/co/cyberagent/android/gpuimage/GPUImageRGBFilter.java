// Stand-in for GPUImageRGBFilter of the GPUImage GL library: multiplies each colour channel.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageRGBFilter extends GPUImageFilter {
    public static final String RGB_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform highp vec3 gain;" +
            "void main() {" +
            "   highp vec4 color = texture2D(inputImageTexture, textureCoordinate);" +
            "   gl_FragColor = vec4(color.rgb * gain, color.a);" +
            "}";

    /**
     * Gains are fixed at construction here; the library's filter also has setters to change each
     * channel later.
     */
    private final float mRed, mGreen, mBlue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        super(NO_FILTER_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

    @Override
    public void onInitialized() {
        GLES20.glUseProgram(mGLProgId);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(mGLProgId, "gain"), mRed, mGreen, mBlue);
    }
}
