/*
 * Supplies a composition local whose value a function computes from the local map on each read,
 * and treats two holders as equal when their functions are equal; the suppressed visibility errors
 * let it use Compose runtime types it could not otherwise reach.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE")

package app.compose.state

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalAccessorScope
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.ValueHolder

class ComputedValueHolder(@JvmField val a: (CompositionLocalAccessorScope) -> Any?) : ValueHolder<Any?>
{
	/**
	 * The map itself is passed as the accessor scope, so the function can read other locals from
	 * it.
	 */
	override fun readValue(localMap : PersistentCompositionLocalMap): Any? = a.invoke(localMap)
	/** Provides the computed value for [local], computed again wherever it is read. */
	override fun toProvided(local: CompositionLocal<Any?>): ProvidedValue<Any?> =
		ProvidedValue(local, null, false, null, null, a, false)
	/**
	 * Equality and hashCode both rest only on the function, which keeps them consistent.
	 */
	override fun equals(other: Any?): Boolean
	{
		if(this === other) return true
		if(other !is ComputedValueHolder) return false

		if(a != other.a) return false

		return true
	}
	override fun hashCode(): Int
	{
		return a.hashCode()
	}
	override fun toString(): String
	{
		return "ComputedValueHolder(compute=$a)"
	}
}
