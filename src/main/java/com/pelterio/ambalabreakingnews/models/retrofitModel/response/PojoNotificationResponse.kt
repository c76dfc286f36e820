/*
 * Holds a response status, message, a count as text, and a DataList list.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class PojoNotificationResponse(
    val status: String,
    val data: List<DataList>,
    val msg: String,
    val count: String,
)
