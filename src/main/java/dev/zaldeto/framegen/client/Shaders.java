/*
 * Holds the GLSL programs of a frame-generation pipeline as Java text blocks. The capture pass
 * copies a finished frame's color and depth into history textures. The background pass reprojects
 * that history for the new camera by rotation plus a short parallax correction, and the warp pass
 * draws a depth-displaced grid whose silhouette cells are discarded. Both reprojection passes map
 * stored depth d to clip z as d * uDepthToNdc.x + uDepthToNdc.y, treat d of 0 as sky, and use a
 * linearDepth that returns far at d = 0 and near at d = 1. Flag uniforms are floats compared
 * against 0.5.
 */
package dev.zaldeto.framegen.client;

/** GLSL 1.50 sources. */
public final class Shaders {
    /**
     * Private, so the class only serves as a holder for these source constants.
     */
    private Shaders() {
    }

    /**
     * Builds a fullscreen triangle from gl_VertexID alone, so it is drawn with three vertices and
     * no vertex data. IDs 0, 1 and 2 give p = (0,0), (2,0) and (0,2), and clip positions (-1,-1),
     * (3,-1) and (-1,3). That triangle covers the whole screen square, and vUv runs from 0 to 1
     * across the visible part while the rest is clipped. It pairs with the fragment shaders that
     * read only vUv.
     */
    public static final String FULLSCREEN_VS = """
            #version 150 core

            out vec2 vUv;

            void main() {
                vec2 p = vec2(gl_VertexID == 1 ? 2.0 : 0.0,
                              gl_VertexID == 2 ? 2.0 : 0.0);
                vUv = p;
                gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    /**
     * Declares two color outputs, one per history target. Depth lands in the red channel of the
     * second, which is why later passes read uHistDepth with .r. Alpha is forced to 1 in both.
     */
    public static final String CAPTURE_FS = """
            #version 150 core

            uniform sampler2D uSrcColor;
            uniform sampler2D uSrcDepth;

            in vec2 vUv;

            out vec4 outColor;
            out vec4 outDepth;

            void main() {
                outColor = vec4(texture(uSrcColor, vUv).rgb, 1.0);
                outDepth = vec4(texture(uSrcDepth, vUv).r, 0.0, 0.0, 1.0);
            }
            """;

    /**
     * Builds each pixel's view ray by un-projecting two depths through uNewInvVP, then projects
     * dir * 1024 through uPrevVP. If that lands with clip.w near zero or negative, the pixel falls
     * back to its own vUv. edgeSample folds coordinates once: x = 1.2 becomes 0.8, x = -0.3
     * becomes 0.3, and x = 2.5 folds to -0.5 and clamps to 0. Each refinement step shifts uv by
     * the screen error vUv - landed. In the debug view, pow(d, 0.15) lifts small depths, so d =
     * 0.01 shows as roughly 0.5 gray.
     */
    public static final String BACKGROUND_FS = """
            #version 150 core

            uniform sampler2D uHistColor;
            uniform sampler2D uHistDepth;
            uniform mat4 uNewInvVP;
            uniform mat4 uPrevVP;
            uniform mat4 uPrevInvVP;
            uniform mat4 uNewVP;
            uniform vec3 uDeltaPos;
            uniform float uDebugDepth;
            uniform float uNearLock;
            uniform vec3 uRideCenter;
            uniform float uRideRadius;
            uniform vec2 uNearFar;
            uniform vec2 uDepthToNdc;
            uniform float uPassthrough;

            in vec2 vUv;

            out vec4 outColor;

            // Turning the head exposes a strip of screen the captured frame never
            // covered. Clamping there stretches a single row of pixels across it,
            // which reads as long streaks from the border. Mirroring instead folds
            // the adjacent strip back, which is still wrong but looks like content.
            vec2 edgeSample(vec2 uv) {
                // Mirror exactly once, then clamp. A plain mod() is periodic: a
                // pixel whose reprojection lands far outside the frame wraps around
                // and pulls in unrelated content, which shows up as repeating bands
                // marching across the screen as the camera turns.
                vec2 m = abs(uv);
                m = mix(m, 2.0 - m, step(1.0, m));
                return clamp(m, 0.0, 1.0);
            }

            float linearDepth(float depth) {
                float n = uNearFar.x;
                float f = uNearFar.y;
                return (n * f) / (n + depth * (f - n));
            }

            void main() {
                if (uDebugDepth > 0.5) {
                    // Diagnostic view of the captured depth buffer.
                    // Red = nothing was ever written there (raw depth still at the
                    // far plane). A fully red screen means depth capture is dead,
                    // which is the one thing that would break the parallax pass.
                    float d = textureLod(uHistDepth, vUv, 0.0).r;
                    outColor = d <= 0.0
                            ? vec4(1.0, 0.0, 0.0, 1.0)
                            : vec4(vec3(pow(d, 0.15)), 1.0);
                    return;
                }

                if (uPassthrough > 0.5) {
                    // The camera did not move at all, so the previous frame is
                    // already the correct answer. Reprojecting it would resample
                    // between texels and come back very slightly softer than a real
                    // frame -- invisible at 400 fps, but with vsync the two frame
                    // types alternate slowly enough for that difference to read as
                    // a flicker. Hand the pixels back untouched instead.
                    outColor = vec4(texture(uHistColor, vUv).rgb, 1.0);
                    return;
                }

                vec2 ndc = vUv * 2.0 - 1.0;

                vec4 nearP = uNewInvVP * vec4(ndc, uDepthToNdc.x + uDepthToNdc.y, 1.0);
                vec4 midP = uNewInvVP * vec4(ndc, 0.5 * uDepthToNdc.x + uDepthToNdc.y, 1.0);
                vec3 dir = normalize(midP.xyz / midP.w - nearP.xyz / nearP.w);

                vec4 clip = uPrevVP * vec4(dir * 1024.0, 1.0);
                vec2 uv = clip.w > 0.0001 ? (clip.xy / clip.w) * 0.5 + 0.5 : vUv;
                uv = edgeSample(uv);

                // The rotation-only guess above treats the whole scene as infinitely
                // far away. That is exact while the camera only turns, but anything
                // close -- the player model in third person, four blocks out -- has
                // enormous parallax, and the guess lands a whole body-width off. The
                // grid pass then draws the correct copy while this layer shows the
                // displaced one through the discarded silhouette, which reads as the
                // character being duplicated.
                //
                // So refine the guess: un-project where we landed, shift it by the
                // camera translation, and see where that point actually belongs on
                // screen. The difference is the correction. Two steps converge on
                // any continuous surface.
                //
                // Except on whatever the player is riding. A boat carries the camera
                // with it, so relative to the eye it has not translated at all --
                // correcting for camera translation would drag it backwards by the
                // whole distance the boat travelled, once per generated frame, which
                // is the jitter. The plain rotation-only mapping above is already the
                // right answer there, so leave it alone.
                float dRide = textureLod(uHistDepth, uv, 0.0).r;
                vec4 pRide = uPrevInvVP * vec4(uv * 2.0 - 1.0, max(dRide, 1.0e-7) * uDepthToNdc.x + uDepthToNdc.y, 1.0);
                bool rideLocked = uRideRadius > 0.0
                        && distance(pRide.xyz / pRide.w, uRideCenter) < uRideRadius;

                for (int i = 0; i < 2 && !rideLocked; i++) {
                    float d = textureLod(uHistDepth, uv, 0.0).r;
                    if (d <= 0.0) break;   // sky has no parallax to correct for

                    vec4 p = uPrevInvVP * vec4(uv * 2.0 - 1.0, d * uDepthToNdc.x + uDepthToNdc.y, 1.0);
                    vec4 landedClip = uNewVP * vec4(p.xyz / p.w + uDeltaPos, 1.0);
                    if (landedClip.w <= 0.0001) break;

                    vec2 landed = (landedClip.xy / landedClip.w) * 0.5 + 0.5;
                    uv = edgeSample(uv + (vUv - landed));
                }

                // The held item is camera-locked, so rotating it with the world
                // drags a smeared copy of it across the screen -- a ghost hand
                // trailing the real one. Wherever this layer would pull in hand
                // pixels, take them from the same place on screen instead, which is
                // exactly where the warp pass pins them.
                if (uNearLock > 0.0 && linearDepth(textureLod(uHistDepth, uv, 0.0).r) < uNearLock) {
                    uv = vUv;
                }

                outColor = vec4(texture(uHistColor, uv).rgb, 1.0);
            }
            """;

    /**
     * Copies the HUD texture including its alpha, so the blend state at draw time decides whether
     * the HUD overlays the generated frame or replaces it.
     */
    public static final String HUD_COMPOSITE_FS = """
            #version 150 core

            uniform sampler2D uHud;

            in vec2 vUv;

            out vec4 outColor;

            void main() {
                outColor = texture(uHud, vUv);
            }
            """;

    /**
     * Drawn non-indexed with uGrid.x * 6 vertices per instance and uGrid.y instances. Each run of
     * six vertices makes two triangles, with corners (0,0), (1,0), (0,1) and (1,0), (1,1), (0,1).
     * With uGrid (160, 90), vertex 13 of instance 5 gives qx = 2 and corner 1, so uv = (3/160,
     * 5/90). The edge test compares linear depth with the right and upper neighbours relative to
     * its own: z = 4 beside a neighbour at 20 gives rel = 4, which is an edge whenever
     * uEdgeThreshold is below 4. On the last column or row the neighbour clamps to the sample
     * itself and adds nothing.
     */
    public static final String WARP_VS = """
            #version 150 core

            uniform sampler2D uHistDepth;
            uniform mat4 uPrevInvVP;
            uniform mat4 uNewVP;
            uniform vec3 uDeltaPos;
            uniform ivec2 uGrid;
            uniform float uEdgeThreshold;
            uniform float uNearLock;
            uniform vec3 uRideCenter;
            uniform float uRideRadius;
            uniform vec2 uNearFar;
            uniform vec2 uDepthToNdc;

            out vec2 vUv;
            out float vEdge;


            vec3 unproject(vec2 uv, float depth) {
                vec4 p = uPrevInvVP * vec4(uv * 2.0 - 1.0, max(depth, 1.0e-7) * uDepthToNdc.x + uDepthToNdc.y, 1.0);
                return p.xyz / p.w;
            }

            // Silhouette detection only needs relative distances, and a scalar
            // linearisation is a fraction of the cost of un-projecting every
            // neighbour through a full matrix.
            float linearDepth(float depth) {
                float n = uNearFar.x;
                float f = uNearFar.y;
                return (n * f) / (n + depth * (f - n));
            }

            void main() {
                // One grid row per instance. Deriving the whole grid from a single
                // gl_VertexID meant counts in the millions, and drivers are free to
                // split a draw that large into internal batches -- with the vertex
                // counter restarting in each one, which repeats rows of the grid as
                // horizontal bands marching down the screen. Per-row instancing keeps
                // both counters small enough that this cannot happen.
                int qx = gl_VertexID / 6;
                int corner = gl_VertexID - qx * 6;
                int qy = gl_InstanceID;

                vec2 c;
                if (corner == 0)      c = vec2(0.0, 0.0);
                else if (corner == 1) c = vec2(1.0, 0.0);
                else if (corner == 2) c = vec2(0.0, 1.0);
                else if (corner == 3) c = vec2(1.0, 0.0);
                else if (corner == 4) c = vec2(1.0, 1.0);
                else                  c = vec2(0.0, 1.0);

                vec2 uv = (vec2(float(qx), float(qy)) + c) / vec2(uGrid);
                vUv = uv;

                vec2 texStep = 1.0 / vec2(uGrid);
                vec2 uvR = min(uv + vec2(texStep.x, 0.0), vec2(1.0));
                vec2 uvU = min(uv + vec2(0.0, texStep.y), vec2(1.0));

                float d = textureLod(uHistDepth, uv, 0.0).r;
                float z = linearDepth(d);

                // Camera-locked geometry stays put. Under Iris the held item is
                // rendered inside renderLevel and is therefore baked into the
                // captured image; warping it as if it were world geometry makes it
                // slide across the screen. Anything this close to the eye is the
                // hand, not the world.
                if (uNearLock > 0.0 && z < uNearLock) {
                    vEdge = 0.0;
                    gl_Position = vec4(uv * 2.0 - 1.0, d * uDepthToNdc.x + uDepthToNdc.y, 1.0);
                    return;
                }

                vec3 pos = unproject(uv, d);

                // Whatever the player is riding is the opposite case. It travels
                // with the camera, so its translation relative to the eye is zero --
                // but the view still turns freely around it, so rotation must still
                // be applied. Re-projecting the captured position through the new
                // view-projection *without* the translation term does exactly that:
                // the boat turns with the camera and stops being dragged backwards.
                //
                // Selected as a sphere around the vehicle in world space, not by
                // distance from the eye. Depth cannot tell the two apart in third
                // person: the camera sits several blocks back, so the boat and the
                // water beside it are the same distance away, and a depth slab that
                // is tight enough to exclude the lake never reaches the boat at all.
                // That is why this did nothing except in first person.
                if (uRideRadius > 0.0 && distance(pos, uRideCenter) < uRideRadius) {
                    vEdge = 0.0;
                    gl_Position = uNewVP * vec4(pos, 1.0);
                    return;
                }

                float dR = textureLod(uHistDepth, uvR, 0.0).r;
                float dU = textureLod(uHistDepth, uvU, 0.0).r;

                float rel = max(abs(z - linearDepth(dR)), abs(z - linearDepth(dU)))
                          / max(z, 0.001);
                vEdge = rel > uEdgeThreshold ? 1.0 : 0.0;

                // Sky pixels carry no meaningful parallax; translating them
                // would only amplify float error at the far plane.
                vec3 world = d > 0.0 ? pos + uDeltaPos : pos;

                gl_Position = uNewVP * vec4(world, 1.0);
            }
            """;

    /**
     * Discarding on uDebugDepth leaves the background's depth view visible. Discarding where the
     * interpolated vEdge exceeds 0.02 removes nearly all of any triangle with an edge vertex, so
     * the background fills the silhouette. Sharpening compares against the average of the four
     * neighbours uTexel away: c = 0.6 with a neighbour average of 0.4 and uSharpen 0.5 gives 0.6 +
     * 0.2 * 0.5 = 0.7, clamped to 0 to 1. uTint blends toward a fixed red, where 0 leaves the
     * color unchanged and 1 replaces it.
     */
    public static final String WARP_FS = """
            #version 150 core

            uniform sampler2D uHistColor;
            uniform float uTint;
            uniform float uDebugDepth;
            uniform float uSharpen;
            uniform vec2 uTexel;

            in vec2 vUv;
            in float vEdge;

            out vec4 outColor;

            void main() {
                if (uDebugDepth > 0.5) discard;
                if (vEdge > 0.02) discard;

                vec3 c = texture(uHistColor, vUv).rgb;

                // Reprojection lands on fractional texels, so bilinear filtering
                // softens every synthesised frame. An unsharp mask puts the edges
                // back, which matters a lot on Minecraft's hard-edged textures.
                if (uSharpen > 0.0) {
                    vec3 blur = texture(uHistColor, vUv + vec2(uTexel.x, 0.0)).rgb
                              + texture(uHistColor, vUv - vec2(uTexel.x, 0.0)).rgb
                              + texture(uHistColor, vUv + vec2(0.0, uTexel.y)).rgb
                              + texture(uHistColor, vUv - vec2(0.0, uTexel.y)).rgb;
                    c = clamp(c + (c - blur * 0.25) * uSharpen, 0.0, 1.0);
                }

                outColor = vec4(mix(c, vec3(1.0, 0.35, 0.35), uTint), 1.0);
            }
            """;
}
