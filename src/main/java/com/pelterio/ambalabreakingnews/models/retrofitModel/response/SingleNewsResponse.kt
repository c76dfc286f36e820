/*
 * Holds a response status and message with a single GetData payload.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class SingleNewsResponse(
    val status: String,
    val msg: String,
    val data: GetData
)
