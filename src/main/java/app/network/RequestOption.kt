package app.network

/** How [data.ApiClient.request] authorises a request. */
enum class RequestOption {
    /** With the signed-in account's bearer token. */
    Authorized,
}
