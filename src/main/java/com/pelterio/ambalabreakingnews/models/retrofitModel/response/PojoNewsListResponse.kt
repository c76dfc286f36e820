/*
 * Holds a news list reply: status, message, items, and the next page number as text.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class PojoNewsListResponse(
    val status: String,
    val msg: String,
    val data: MutableList<NewsListData>,
    val next_page_no: String
)
