package com.pelterio.ambalabreakingnews.models.appModels

/**
 * Element type of API.getOTP's reply; nothing reads its fields.
 */
class PojoOTPResponse
