package com.caldabex.utils;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.mivevo.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Every method issues GL calls and needs a current GL context on the calling thread. Failures are
 * reported by returning 0 rather than throwing.
 */
public class ShaderUtils {

    private static final String TAG = "ShaderUtils";

    private ShaderUtils() {
    }

    /**
     * Creates an OpenGL ES program from the supplied vertex and fragment shader
     * code strings.更加本地资源文件生成OpenGL ES程序
     *
     * @param r                        资源工具
     * @param vertexShaderCodeResource 顶点着色器文件
     * @param fragmentShaderCodeRes    片段着色器文件
     * @return OpenGL ES程序为整型
     */
    public static int createProgram(Resources r, int vertexShaderCodeResource, int fragmentShaderCodeRes) {
        // If reading fails, the text may be partial or empty. Compilation then fails and 0 is
        // returned.
        final String vertexShaderCode = readStringFromInputStream(r.openRawResource(vertexShaderCodeResource));
        final String fragmentShaderCode = readStringFromInputStream(r.openRawResource(fragmentShaderCodeRes));
        return createProgram(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * 读取输入流中的消息
     *
     * @param is 输入流
     * @return 读取到的字符串数据
     */
    private static String readStringFromInputStream(InputStream is) {
        StringBuilder sb = new StringBuilder("");
        String line = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                // readLine strips line ends. Without the newline, a GLSL // comment would swallow
                // the following lines, and preprocessor directives would share a line.
                sb.append("\n");
            }
        } catch (IOException e) {
            LogUtils.e("readStringFromInputStream : ", e);
        } finally {
            // Closing either reader also closes the underlying resource stream. A failure while
            // closing is only logged.
            try {
                if (isr != null) {
                    isr.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LogUtils.e("readStringFromInputStream close : ", e);
            }
        }

        return sb.toString();
    }

    /**
     * Creates an OpenGL ES program from the supplied vertex and fragment shader
     * code strings.将顶点着色器代码和片段着色器代码加在OpenGL ES渲染管线的相应位置
     *
     * @param vertexShaderCode   vertex shader code
     * @param fragmentShaderCode fragment shader code
     * @return program object
     */
    private static int createProgram(String vertexShaderCode, String fragmentShaderCode) {

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        // Any failure returns 0, so callers must treat 0 as "no program".
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        if (fragmentShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        // checkGLError does nothing, so attach errors go unreported. Only the link status below is
        // checked.
        checkGLError("Attach Vertex Shader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGLError("Attach Fragment Shader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure, the program is deleted and 0 is returned, matching the earlier failure
        // paths.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            LogUtils.e(TAG, "Could not link program:"
                    + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * Loads the shader code of the given type from the shader code string.加载着色器分为顶点着色器和片段着色器
     *
     * @param shaderType       The type of shader (GLES20.GL_VERTEX_SHADER / GLES20.GL_FRAGMENT_SHADER).
     * @param shaderSourceCode The shader source code.
     * @return The handle for the shader program.
     */
    private static int loadShader(int shaderType, String shaderSourceCode) {
        // Create a shader object.创建一个着色器对象
        int shader = GLES20.glCreateShader(shaderType);
        // glCreateShader returns 0 on failure, and that 0 is passed straight back.
        if (shader != 0) {
            // Pass in the shader source code.传递着色器源码
            GLES20.glShaderSource(shader, shaderSourceCode);
            // Compile the shader.编译着色器源码
            GLES20.glCompileShader(shader);
            // Get the compilation status.获得编译状态
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            // If the compilation failed, delete the shader.编译失败进行删除
            if (compileStatus[0] == 0) {
                LogUtils.e(TAG, "Could not compile shader:" + shaderType);
                LogUtils.e(TAG, "GLES20 Error:" + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * OpenGL ES错误检查，当前不做任何处理
     *
     * @param label Label to report in case of error.
     */
    private static void checkGLError(String label) {
    }
}
