/*
 * Holds one news channel's title and its URL as plain strings.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class NewsChannelList(
    val title: String,
    val url: String
)
