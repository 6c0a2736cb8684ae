// Stand-in for OpenGlUtils of the GPUImage GL library: compiles and links a GL program.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class OpenGlUtils {

    /**
     * Compile and link status go unchecked here; the library returns 0 on failure.
     */
    public static int loadProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
