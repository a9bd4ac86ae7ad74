precision mediump float;
uniform sampler2D uTexture;
// (1, 1) for a normal draw; (0, alpha) for a shadow: colour times x, alpha times y
uniform vec2 uShadow;
varying vec2 vTexCoord;

void main() {
    vec4 color = texture2D(uTexture, vTexCoord);
    gl_FragColor = vec4(color.rgb * uShadow.x, color.a * uShadow.y);
}
