// Path of the robot: ribbon and points, positions in GL map units.
uniform mat4 aMatrix;
uniform float aPointSize;
attribute vec3 aPosition;

void main() {
    gl_Position = aMatrix * vec4(aPosition, 1.0);
    gl_PointSize = aPointSize;
}
