/*
 * Both names denote one class, so catching either catches the other.
 */
package app.core

typealias AuthException = errors.AuthException
