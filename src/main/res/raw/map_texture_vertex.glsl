// Textured quads: the grid, wall texture and markers.
uniform mat4 aMatrix;
attribute vec2 aPosition;
attribute vec2 aCoordinate;
varying vec2 vCoordinate;

void main() {
    gl_Position = aMatrix * vec4(aPosition, 0.0, 1.0);
    vCoordinate = aCoordinate;
}
