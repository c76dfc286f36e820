/*
 * Holds a status string and a message string from a response.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class PojoNotificationDelete(
    val status: String,
    val msg: String
)
