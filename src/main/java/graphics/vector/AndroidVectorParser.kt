package graphics.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import app.core.MultiTypeHolder
import org.xmlpull.v1.XmlPullParser
import androidx.core.content.res.TypedArrayUtils

class AndroidVectorParser (xmlParser: XmlResourceParser) {

    val xmlParser: XmlPullParser = xmlParser

    /** Config changes flag */
    var config: Int = 0

    /**
     * Holder whose float buffer is preallocated with 64 entries.
     */
    val builder: MultiTypeHolder = MultiTypeHolder(0, false).also {
        // 64 floats (32 * 2) are allocated up front so the holder can be filled without growing at
        // first.
        it.data = FloatArray(32 * 2)
    }

    /**
     * Reads a float value for the attribute [attrName]. If the attribute exists in the XML, it is read from
     * the [TypedArray]; otherwise, [defaultValue] is returned. The array's changing configurations are
     * added to [config] in both cases.
     *
     * @param a The [TypedArray] from which the attribute value is fetched.
     * @param attrName The name of the attribute looked up in the XML.
     * @param resourceId The resource ID of the attribute.
     * @param defaultValue The default float value to return if the attribute is not found.
     *
     * @return The float value of the specified attribute if it exists; the [defaultValue] otherwise.
     */
    fun getNamedFloat(
        a: TypedArray,
        attrName: String,
        resourceId: Int,
        defaultValue: Float
    ): Float {

        // Presence is checked by name on the parser, so an attribute missing from the XML returns
        // defaultValue without reading the array.
        val hasAttrValue = TypedArrayUtils.hasAttribute(xmlParser, attrName)
        val value = if (hasAttrValue) a.getFloat(resourceId, defaultValue) else defaultValue

        // The array's flags are merged even when the default is returned.
        addChangingConfigurations(a.changingConfigurations)

        return value
    }

    /**
     * Associates parsed resource with a set of configuration flags
     *
     * @param configs The set of config changes flags associated with this resource
     */
    fun addChangingConfigurations(configs: Int) {
        // Flags only accumulate and are never cleared here; merging the same flag twice changes
        // nothing, e.g. 0b01 or 0b11 = 0b11.
        config = config or configs
    }

    /**
     * Two parsers are equal when they wrap the same [xmlParser] and have the same [config].
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is AndroidVectorParser) return false

        // config can still change, so equality and the hash shift as flags are added; don't use
        // this as a hash key while parsing.
        if (xmlParser != other.xmlParser) return false
        if (config != other.config) return false

        return true
    }

    /**
     * The hash code of [xmlParser] multiplied by 31, plus the hash code of [config].
     */
    override fun hashCode(): Int {
        var result = xmlParser.hashCode()
        result = 31 * result
        result += config.hashCode()
        return result
    }

    override fun toString(): String {
        return "AndroidVectorParser(xmlParser=$xmlParser, config=$config)"
    }

}
