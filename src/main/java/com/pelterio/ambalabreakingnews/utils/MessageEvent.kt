package com.pelterio.ambalabreakingnews.utils

/**
 * EventBus event posted on back and when a phone number is verified.
 */
data class MessageEvent(val status: Boolean)
