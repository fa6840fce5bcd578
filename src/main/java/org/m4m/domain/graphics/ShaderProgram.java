package org.m4m.domain.graphics;

/**
 * Interface ShaderProgram.
 */
public interface ShaderProgram {

    /**
     * Method gets the location.
     * @param name Name of uniform.
     * @return Returns an integer.
     */
    int getUniformLocation(String name);

    /**
     * Method for updating shaderProgram.
     */
    void link();

    /**
     * Method binds attribute.
     * @param vPosition Position in vertex Shader.
     * @param cameraViewMatrix Matrix Shaders for camera.
     */
    void bindAttribute(String vPosition, String cameraViewMatrix);

    /**
     * Method releases the program.
     */
    void release();
}
