@file:JvmName("UserPreferencesKt")

package com.pelterio.ambalabreakingnews.repository

internal const val PREFS_FILE_NAME = "AmbalaNews"


/**
 * These key strings are stored on disk; renaming one makes values saved earlier unreadable.
 */
internal const val TOKEN_SEND="is token"

internal const val ID="id"

internal const val NOTY="noty"

private const val TITLE="title"

private const val BODY="body"
