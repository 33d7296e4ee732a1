package com.zenvinix

/**
 * Log tag used when an avatar image download fails.
 */
const val TAG = "Alvovio Avatar"
