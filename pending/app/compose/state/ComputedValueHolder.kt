package app.compose.state

import ba.b_2

/**
 * Two holders compare equal, and hash alike, exactly when their a functions are equal.
 */
class ComputedValueHolder(@JvmField val a: b_2) : o3_2
{
	override fun a(localMap : z1_2): Any? = a.invoke(localMap)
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
