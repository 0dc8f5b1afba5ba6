package app.graphics

    class ScaleMapper(
        val owner: ColorCurves,
        val mode: Int
    ) : (Any?) -> Any {

        override fun invoke(sample: Any?): Any {
            // Mode 0 clamps before warping, so the result can leave the min..max range. Other
            // modes clamp after warping, so the result always stays inside it.
            return when (mode) {
                0 -> {
                    val value = (sample as Number).toDouble()
                    val normalized = owner.warpAfterClamp.warp(
                        value.coerceIn(owner.min.toDouble(), owner.max.toDouble())
                    )
                    normalized
                }
                else -> {
                    val value = (sample as Number).toDouble()
                    val normalized = owner.warpBeforeClamp.warp(value)
                        .coerceIn(owner.min.toDouble(), owner.max.toDouble())
                    normalized
                }
            }
        }
    }
