/*
 * Pairs a name string with a Fragment instance.
 */
package com.pelterio.ambalabreakingnews.models.retrofitModel.response

import androidx.fragment.app.Fragment

data class NewsObject
    (val name: String, val fragment: Fragment)
