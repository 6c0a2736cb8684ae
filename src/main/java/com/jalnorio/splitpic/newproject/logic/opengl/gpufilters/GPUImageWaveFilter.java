/*
 * Cools and brightens an image. It scales red by 0.8, green by 0.9 and blue by 1.5, then adds 0.22
 * to each channel. Contrast is raised by 1.15 around 0.5, and saturation is reduced to 72% of each
 * channel's distance from its luminance. Finally a levels step maps 0..240/255 onto 0..1 and
 * squares the result (1/0.5), which darkens midtones strongly. Alpha is written as a fixed 1.0.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageWaveFilter extends GPUImageFilter {
    /**
     * In the levels step, a channel at 0.6 becomes 0.6/0.941≈0.638 and then 0.638²≈0.41; anything
     * at or above 240/255 clamps to 1.0 before squaring.
     */
    public static final String FRAGMENT_SHADER =
               "uniform sampler2D inputImageTexture;" +

               "const highp float red = 0.8;" +
               "const highp float green = 0.9;" +
               "const highp float blue = 1.5;" +
               "const lowp float brightness = 0.22;" +
               "const lowp float contrast = 1.15;" +
               "const lowp float saturation = 0.72;" +

               "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
               "const lowp vec3 min = vec3(0.0);" +
               "const lowp vec3 mid = vec3(0.5);" +
               "const lowp vec3 max = vec3(240.0/255.0);" +
               "const lowp vec3 minOutput = vec3(0.0);" +
               "const lowp vec3 maxOutput = vec3(1.0);" +

               "varying highp vec2 textureCoordinate;" +

               "void main() {" +
               "\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +

               "\thighp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +

               "   " +

               "   tex = vec4((tex.rgb + vec3(brightness)), tex.w);" +
	
			   "   tex = vec4(((tex.rgb - vec3(0.5)) * contrast + vec3(0.5)), tex.w);" +

               "   " +

               "   lowp float luminance = dot(tex.rgb, luminanceWeighting);" +
               "   lowp vec3 greyScaleColor = vec3(luminance);" +

               "   tex = vec4(mix(greyScaleColor, tex.rgb, saturation), tex.w);" +

		        "\thighp vec3 color = min(max(tex.rgb - min, vec3(0.0)) / (max - min), vec3(1.0));" +
		        "\thighp vec3 gamma = pow(color, 1.0 / mid);" +

               "   highp vec3 levelsControl = mix(minOutput, maxOutput, gamma);" +
               "   gl_FragColor = vec4(levelsControl.rgb, 1.0);" +
               "}";

    /**
     * The shader relies on the pass-through vertex shader to supply textureCoordinate.
     */
    public GPUImageWaveFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
