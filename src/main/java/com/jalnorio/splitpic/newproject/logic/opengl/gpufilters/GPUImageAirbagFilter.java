/*
 * Warms an image, dims it a little and stretches its tones. Red and green are scaled by 1.2 and
 * 0.1 is subtracted from all three channels. A levels step then maps 40/255..220/255 onto 0..1,
 * clamps the result, and brightens midtones with the exponent 1/1.8. Input alpha is dropped,
 * because tex is built with an alpha of 1.0.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageAirbagFilter extends GPUImageFilter {
    /**
     * A red value of 0.5 becomes 0.6-0.1=0.5, then (0.5-0.157)/0.706≈0.486 after levels, then
     * 0.486^0.556≈0.67.
     */
    private static final String FRAGMENT_SHADER =
               "uniform sampler2D inputImageTexture;" +

               "const highp float red = 1.2;" +
               "const highp float green = 1.2;" +
               "const highp float blue = 1.0;" +
               "const lowp float brightness = -0.1; " +

               "const lowp vec3 min = vec3(40.0/255.0);" +
               "const lowp vec3 mid = vec3(1.8);" +
               "const lowp vec3 max = vec3(220.0/255.0);" +

               "const lowp vec3 minOutput = vec3(0.0);" +
               "const lowp vec3 maxOutput = vec3(1.0);" +

               "varying highp vec2 textureCoordinate;" +

               "void main() {" +
               "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +

               "   highp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +
               "   " +

               "   tex = vec4((tex.rgb + vec3(brightness)), tex.w);" +

		        "\t\thighp vec3 color = min(max(tex.rgb - min, vec3(0.0)) / (max - min), vec3(1.0));" +
		        "\thighp vec3 gamma = pow(color, 1.0 / mid);" +

               "   highp vec3 levelsControl = mix(minOutput, maxOutput, gamma);" +
               "   gl_FragColor = vec4(levelsControl.rgb, tex.a);" +
               "}";

    /**
     * The fragment shader is paired with the library's pass-through vertex shader, which supplies
     * textureCoordinate.
     */
    public GPUImageAirbagFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
