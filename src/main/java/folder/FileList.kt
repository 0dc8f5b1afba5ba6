package folder

import kotlinx.serialization.Serializable

/** A Drive file listing. */
@Serializable
internal data class FileList(val files: List<DriveFileDto> = emptyList())
