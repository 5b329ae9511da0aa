package com.torrozo.app.update

/**
 * Reasons carried by AppUpdateState.Error when an update step fails.
 */
enum class AppUpdateError {
    NOT_CONFIGURED,
    NETWORK,
    INVALID_MANIFEST,
    DOWNLOAD_FAILED,
    CHECKSUM_MISMATCH,
    PACKAGE_MISMATCH,
    FILE_MISSING,
}
