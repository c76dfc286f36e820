/*
 * Holds the status and message the server returns after sendToken.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

data class TokenSender(val status: String,
                       val msg: String)
