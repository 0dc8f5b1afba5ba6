@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.graphics

import androidx.compose.ui.graphics.colorspace.ColorModel

/**
 * A ColorSpace is used to identify a specific organization of colors. It is described by a
 * name, a color model and an id between -1 and 63.
 */
abstract class ColorSpace(
    name: String, model: Long, val id: Int) {

    val name: String
    val model: Long

    init {
        // An empty name throws IllegalArgumentException; a null name is already ruled out by the
        // non-nullable parameter type.
        require(name.isNotEmpty()) {
            "The name of a color space cannot be null and must contain " + "at least 1 character"
        }
        // The bounds are inclusive, so -1 and 63 are accepted and anything outside throws
        // IllegalArgumentException.
        require(id >= -1 && id <= 63) { "The id must be between -1 and 63" }
        this.name = name
        this.model = model
    }

    /**
     * Returns true if the data encoded in this color space can be represented on a device
     * that use a wide color gamut.
     */
    open val isWideGamut: Boolean
        get() = false

    /**
     * Returns the minimum valid value for the specified component of this color space's
     * color model.
     *
     * @param component The index of the component whose minimum must be returned.
     */
    abstract fun getMinValue(component: Int): Float

    /**
     * Returns the maximum valid value for the specified component of this color space's
     * color model.
     *
     * @param component The index of the component whose maximum must be returned.
     */
    abstract fun getMaxValue(component: Int): Float

    /**
     * Converts a single color given by three component values.
     *
     * @param r The red component value to convert
     * @param g The green component value to convert
     * @param b The blue component value to convert
     * @return The converted value
     */
    abstract fun toLinear(r: Float, g: Float, b: Float): Float

    /**
     * Converts a single color from this color space to another color space.
     *
     * @param r The red component value to convert
     * @param g The green component value to convert
     * @param b The blue component value to convert
     * @param a The alpha component value to convert
     * @param destination The color space to convert to
     * @return The converted color as a long
     */
    abstract fun transform(
        r: Float, g: Float, b: Float,
        a: Float,
        destination: ColorSpace
    ): Long

    /**
     * Packs the specified component values into a long.
     *
     * @param r The red component of the color to pack
     * @param g The green component of the color to pack
     * @param b The blue component of the color to pack
     * @return The packed value
     */
    abstract fun pack(
        r: Float, g: Float, b: Float
    ): Long

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        // This compares exact runtime classes, so a subclass instance never equals a parent-class
        // instance even when name, model and id match.
        if (obj == null || javaClass != obj.javaClass) return false
        val that = obj as ColorSpace
        if (id != that.id) return false
        // Models are compared through ColorMath.modelsEqual rather than with ==.
        return if (name != that.name) false else modelsEqual(
            model, that.model
        )
    }

    /**
     * Uses the same three fields as equals so that equal spaces hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + id
        return result
    }

    /**
     * This is final, so every subclass prints the same name, id and model form.
     */
    final override fun toString(): String {
        return "$name (id=$id, model=${ColorModel(model)})"
    }
}

/** Compares two packed color models the way Compose's ColorModel does. */
private fun modelsEqual(a: Long, b: Long): Boolean = ColorModel(a) == ColorModel(b)
