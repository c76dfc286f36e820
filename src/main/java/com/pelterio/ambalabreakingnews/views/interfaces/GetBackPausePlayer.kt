/*
 * Declares an interface with one method that takes no arguments and returns nothing.
 */
package com.pelterio.ambalabreakingnews.views.interfaces

interface GetBackPausePlayer {
    fun getBack()
}
