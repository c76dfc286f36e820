@file:JvmName("GlideUtils")

package com.pelterio.ambalabreakingnews.utils

import com.bumptech.glide.request.RequestOptions
import com.pelterio.ambalabreakingnews.R

/**
 * The news rows' square images: cropped to fill, dark while loading or when the load fails.
 */
fun getSquareDarkRequestOptions(): RequestOptions {
    return RequestOptions()
        .centerCrop()
        .placeholder(R.color.black)
        .error(R.color.black)
}
