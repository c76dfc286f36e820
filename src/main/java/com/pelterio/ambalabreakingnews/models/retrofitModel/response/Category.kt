package com.pelterio.ambalabreakingnews.models.retrofitModel.response

/**
 * One category of a news item; NewNewsAdapter shows the first one's name.
 */
data class Category(
    val category_name: String
)
