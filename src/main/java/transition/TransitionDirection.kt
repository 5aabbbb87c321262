/*
 * Lists five transition directions: four edge-to-edge moves and a fade.
 */
package transition

enum class TransitionDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    BOTTOM_TO_TOP,
    TOP_TO_BOTTOM,
    FADE_IN_OUT
}
