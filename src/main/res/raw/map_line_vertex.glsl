// Outlines of walls and clean areas, one colour per vertex.
uniform mat4 aMatrix;
uniform float aWidth;
attribute vec3 aPosition;
attribute vec4 aColor;
varying vec4 vColor;

void main() {
    gl_Position = aMatrix * vec4(aPosition, 1.0);
    gl_PointSize = aWidth * 4.0;
    vColor = aColor;
}
