uniform mat4 uViewProjMatrix;
uniform mat4 uModelMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;

void main() {
    vTexCoord = aTexCoord;
    gl_Position = uViewProjMatrix * uModelMatrix * aPosition;
}
