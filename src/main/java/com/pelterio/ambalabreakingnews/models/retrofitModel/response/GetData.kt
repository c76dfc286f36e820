package com.pelterio.ambalabreakingnews.models.retrofitModel.response

/**
 * The single news item that news_details returns.
 */
data class GetData(
    val news_title: String,
    val news_type: String,
    val news_video_url: String,
    val news_image_url: String,
    val news_full_description: String,
    val news_short_description: String,
    val news_url: String
)
