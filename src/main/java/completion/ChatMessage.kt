/*
 * Holds one message as a role string paired with its text content.
 */
package completion

data class ChatMessage(val role: String, val content: String)
