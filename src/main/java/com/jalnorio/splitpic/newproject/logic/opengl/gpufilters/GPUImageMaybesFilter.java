/*
 * Boosts red and green by 1.2, adds 0.05 to every channel and caps each channel at 1.0. Only an
 * upper cap is needed, since the sampled values and the added constant are not negative. The
 * output alpha is always 1.0.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageMaybesFilter extends GPUImageFilter {
    /**
     * A red value of 0.9 becomes 1.08+0.05 and is capped at 1.0; a blue value of 0.5 becomes 0.55.
     */
    public static final String FRAGMENT_SHADER =
            "uniform sampler2D inputImageTexture;" +
            "const highp float red = 1.2;"+
            "const highp float green = 1.2;"+
            "const highp float blue = 1.0;"+
            "const lowp float brightness = 0.05;"+
            "varying highp vec2 textureCoordinate;" +
            "void main() {" +
            "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);"+
            "\thighp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);"+
            "\ttex.rgb = min((tex.rgb + vec3(brightness)), 1.0);"+
            "\tgl_FragColor = vec4(tex.r, tex.g, tex.b, tex.w);" +
            "}";


    public GPUImageMaybesFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
