package com.pelterio.ambalabreakingnews.models.appModels

/**
 * A picked picture or video: its path and whether it is an image.
 */
data class UploadObject(
    val path: String,
    val isImage: Boolean
)
