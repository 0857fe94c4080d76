/*
 * Holds an API key that Gson fills from the JSON field api_key.
 */
package com.cyvedex.YoutubeVideoPlayerProject.models

import com.google.gson.annotations.SerializedName

class User {

    @SerializedName("api_key")
    var apiKey: String? = null
        /**
         * Only code in the same module can set the key.
         */
        internal set
}
