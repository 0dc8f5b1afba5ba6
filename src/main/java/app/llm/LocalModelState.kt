/*
 * Holds what the on-device model screen shows, and formats byte counts as short decimal size
 * labels.
 */
package app.llm

/**
 * What the on-device model section shows: the server's catalog, the model ids on the device, the
 * downloads in progress by model id, the loaded model id ("" when none), the token for gated
 * downloads and the last error ("" when none).
 */
data class LocalModelState(
    val models: List<OnDeviceModel>,
    val localIds: Set<String>,
    val downloads: Map<String, DownloadProgress>,
    val loadedModelId: String,
    val token: String,
    val error: String,
)

/** A download in progress: bytes written so far and the model's full size as shown. */
data class DownloadProgress(val downloaded: Long, val sizeLabel: String) {
    /** For example "312 MB of 1.3 GB". */
    val label: String get() = "${bytesLabel(downloaded)} of $sizeLabel"
}

/** The model's download size as shown, for example "1.3 GB". */
val OnDeviceModel.sizeLabel: String get() = bytesLabel(sizeInBytes)

/**
 * Uses decimal units and the default locale's decimal mark: 1_300_000_000 gives "1.3 GB",
 * 312_400_000 gives "312 MB" because integer division drops the rest, and 999 gives "0 KB".
 */
private fun bytesLabel(bytes: Long): String = when {
    bytes >= 1_000_000_000 -> "%.1f GB".format(bytes / 1e9)
    bytes >= 1_000_000 -> "${bytes / 1_000_000} MB"
    else -> "${bytes / 1_000} KB"
}
