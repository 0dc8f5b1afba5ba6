/*
 * Lists the AI continuation states; declaration order gives each constant its ordinal.
 */
package core.model

/** Where the AI continuation of the current book stands. */
enum class AiStatus {
    Idle,
    Generating,
    Ready,
    Error,
}
