// Stand-in for GPUImageGrayscaleFilter of the GPUImage GL library: luminance only.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    public static final String GRAYSCALE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main() {" +
            "   highp vec4 color = texture2D(inputImageTexture, textureCoordinate);" +
            "   highp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));" +
            "   gl_FragColor = vec4(vec3(luminance), color.a);" +
            "}";

    public GPUImageGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, GRAYSCALE_FRAGMENT_SHADER);
    }
}
