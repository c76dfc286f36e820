package com.pelterio.ambalabreakingnews.models.appModels

/**
 * Reply to submit_contact_form; SentNewsFragment shows msg.
 */
data class GetFormDataResponse(
    val status: String,
    val msg: String
)
