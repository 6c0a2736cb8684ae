// Stand-in for GPUImageEmbossFilter of the GPUImage GL library: raises edges along the diagonal.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageEmbossFilter extends GPUImageFilter {
    /**
     * A two-sample diagonal difference; the library's emboss filter is a 3x3 convolution whose
     * kernel scales with intensity.
     */
    public static final String EMBOSS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform highp float intensity;" +
            "uniform highp vec2 texel;" +
            "void main() {" +
            "   highp vec4 color = texture2D(inputImageTexture, textureCoordinate);" +
            "   highp vec4 before = texture2D(inputImageTexture, textureCoordinate - texel);" +
            "   highp vec4 after = texture2D(inputImageTexture, textureCoordinate + texel);" +
            "   gl_FragColor = vec4(color.rgb + (after.rgb - before.rgb) * intensity, color.a);" +
            "}";

    private final float mIntensity;

    public GPUImageEmbossFilter(float intensity) {
        super(NO_FILTER_VERTEX_SHADER, EMBOSS_FRAGMENT_SHADER);
        mIntensity = intensity;
    }

    @Override
    public void onInitialized() {
        GLES20.glUseProgram(mGLProgId);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mGLProgId, "intensity"), mIntensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GLES20.glUseProgram(mGLProgId);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mGLProgId, "texel"), 1f / width, 1f / height);
    }
}
