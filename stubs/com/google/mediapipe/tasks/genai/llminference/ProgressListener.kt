// Stand-in for MediaPipe tasks-genai's ProgressListener (see LlmInference.kt).
package com.google.mediapipe.tasks.genai.llminference

fun interface ProgressListener<T> {
    fun run(partialResult: T?, done: Boolean)
}
